package com.raldebex.android.modules.add_friend.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.raldebex.android.R;
import com.raldebex.android.modules.contacts.ContactsTestCase;
import com.raldebex.android.modules.contacts.controllers.ContactDetailFragment;
import com.raldebex.android.modules.contacts.controllers.InterduceFragment;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AddFriendFragmentTest extends ContactsTestCase {
    @Test
    public void findByPhoneAskAFriendToIntroduceThenApplyAndInviteWechat() throws Exception {
        String phone = newPhone(), hisPhone = newPhone();
        String[] me = newUser(phone, "secret1", "我"), shared = newUser(newPhone(), "secret1", "赵六");
        String[] him = newUser(hisPhone, "secret1", "李四");
        befriend(me, shared);
        befriend(shared, him);
        signIn(phone, "secret1");
        tapNavRight(openContacts());
        AddFriendFragment hub = app.waitForFragment(AddFriendFragment.class, 5000);

        app.click(R.id.btn_invite_wechat_friends);
        assertEquals("http://www.company.example/app/invitation.html",
                ((WXWebpageObject) WXAPIFactory.lastReq.message.mediaObject).webpageUrl);

        EditText search = in(hub, R.id.et_search);
        search.setText(hisPhone);
        search.onEditorAction(EditorInfo.IME_ACTION_SEND);
        ContactDetailFragment detail = app.waitForFragment(ContactDetailFragment.class, 5000);
        TextView common = in(detail, R.id.common_user_count);
        app.waitFor("one common friend", 5000, () -> common.getText().toString().equals("1人"));
        assertEquals("李四", ((TextView) in(detail, R.id.name)).getText().toString());
        TextView add = in(detail, R.id.btn_add_friend);
        assertEquals("添加好友", add.getText().toString());
        add.performClick();

        com.raldebex.android.modules.contacts.controllers.AddFriendFragment apply =
                app.waitForFragment(com.raldebex.android.modules.contacts.controllers.AddFriendFragment.class, 5000);
        tap(in(apply, R.id.listView), "赵六");
        tapNavRight(app.waitForFragment(InterduceFragment.class, 5000));
        app.waitFor("the request sent", 5000, () -> "请求引荐成功.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(api("state__getMsg", "session", shared[1]).toString().contains("\"tuid\":\"" + him[0] + "\""));

        apply = app.waitForFragment(com.raldebex.android.modules.contacts.controllers.AddFriendFragment.class, 5000);
        ((EditText) in(apply, R.id.content)).setText("我是赵六的同事");
        tapNavRight(apply);
        app.waitFor("the request sent", 5000, () -> "申请成功.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(api("state__getMsg", "session", him[1]).toString().contains("我是赵六的同事"));
        app.waitForFragment(ContactDetailFragment.class, 5000);
    }
}
