package com.raldebex.android.modules.contacts.controllers;

import static org.junit.Assert.assertEquals;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.raldebex.android.R;
import com.raldebex.android.modules.add_friend.controllers.AddFriendFragment;
import com.raldebex.android.modules.contacts.ContactsManager;
import com.raldebex.android.modules.contacts.ContactsTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** What the contact screens refuse, each with its own toast. */
public class ContactsRefusalsTest extends ContactsTestCase {
    @Test
    public void emptyOrUnknownSearchNamelessGroupAndEmptyReport() throws Exception {
        String phone = newPhone();
        String[] me = newUser(phone, "secret1", "我");
        befriend(me, newUser(newPhone(), "secret1", "冯九"));
        signIn(phone, "secret1");
        app.waitFor("the friend", 10000, () -> ContactsManager.getInstance().queryFriends().size() == 1);
        ContactsFragment contacts = openContacts();
        tapNavRight(contacts);
        EditText search = in(app.waitForFragment(AddFriendFragment.class, 5000), R.id.et_search);
        search.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals("手机号码不能为空.", ShadowToast.getTextOfLatestToast());
        search.setText(newPhone());
        search.onEditorAction(EditorInfo.IME_ACTION_SEND);
        app.waitFor("the answer", 5000, () -> "用户不存在(2005)".equals(ShadowToast.getTextOfLatestToast()));
        back();

        ListView list = in(contacts, R.id.lv_contacts);
        tap(list, "好友分组");
        tapNavRight(app.waitForFragment(FriendGroupFragment.class, 5000));
        tap(in(app.waitForFragment(SelectFriendsFragment.class, 5000), R.id.lv_contacts), "冯九");
        app.click(R.id.btn_done);
        tapNavRight(app.waitForFragment(EditFriendGroupFragment.class, 5000));
        assertEquals("分组名不能为空.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, api("state__getTags", "session", session()).getJSONArray("re_result").length());
        back();
        back();

        tap(list, "冯九");
        tapNavRight(app.waitForFragment(ContactDetailFragment.class, 5000));
        tapText("屏蔽/拉黑/举报");
        in(app.waitForFragment(BalckFragment.class, 5000), R.id.l5).performClick();
        tapNavRight(app.waitForFragment(ReportFragment.class, 5000));
        assertEquals("请选择填写举报内容.", ShadowToast.getTextOfLatestToast());
    }
}
