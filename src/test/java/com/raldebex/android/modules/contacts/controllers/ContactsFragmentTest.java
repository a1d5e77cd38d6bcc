package com.raldebex.android.modules.contacts.controllers;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.raldebex.android.R;
import com.raldebex.android.modules.common.sort_list.SideBar;
import com.raldebex.android.modules.contacts.ContactsManager;
import com.raldebex.android.modules.contacts.ContactsTestCase;

import org.junit.Test;

public class ContactsFragmentTest extends ContactsTestCase {
    @Test
    public void friendsAreSortedByPinyinUnderTheFixedEntries() throws Exception {
        String phone = newPhone();
        String[] me = newUser(phone, "secret1", "我");
        befriend(newUser(newPhone(), "secret1", "张三"), me);
        befriend(me, newUser(newPhone(), "secret1", "安娜"));
        String[] wang = newUser(newPhone(), "secret1", "王五");
        befriend(me, wang);
        signIn(phone, "secret1");
        app.waitFor("the friends", 10000, () -> ContactsManager.getInstance().queryFriends().size() == 3);
        openContacts();

        ListView list = app.view(R.id.lv_contacts);
        assertEquals(6, list.getAdapter().getCount());
        assertEquals("好友分组", row(list, 0));
        assertEquals("我的群聊", row(list, 1));
        assertEquals("间接好友", row(list, 2));
        assertEquals("A 安娜", row(list, 3));
        assertEquals("W 王五", row(list, 4));
        assertEquals("Z 张三", row(list, 5));

        SideBar bar = app.view(R.id.sidrbar);
        float y = bar.getHeight() * 22.5f / 27; // "W", the 23rd of A-Z and #
        bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, y, 0));
        app.step();
        assertEquals("W", app.<android.widget.TextView>view(R.id.dialog).getText().toString());
        assertEquals(4, list.getSelectedItemPosition());

        tap(list, "王五");
        app.waitForFragment(ContactDetailFragment.class, 5000);

        api("state__deleteFriend", "session", wang[1], "tuid", me[0]); // he drops me
        back();
        back(); // on the main screen, which syncs the friends
        app.run(2000);
        list = in(openContacts(), R.id.lv_contacts);
        assertEquals("Z 张三", row(list, 4));
        assertEquals(5, list.getAdapter().getCount());
    }
}
