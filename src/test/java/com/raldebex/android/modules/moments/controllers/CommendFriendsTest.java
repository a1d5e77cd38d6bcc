package com.raldebex.android.modules.moments.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.MatrixCursor;
import android.widget.ListView;

import com.raldebex.android.R;
import com.raldebex.android.modules.contacts.controllers.ContactDetailFragment;
import com.raldebex.android.modules.moments.MomentsTestCase;

import org.junit.Test;

public class CommendFriendsTest extends MomentsTestCase {
    @Test
    public void usersInTheAddressBookAreRecommended() throws Exception {
        String phone = newPhone();
        newUser(phone, "secret1", "张三");
        String wangPhone = newPhone();
        newUser(wangPhone, "secret1", "王五");
        String zhaoPhone = newPhone();
        newUser(zhaoPhone, "secret1", "赵六");
        MatrixCursor book = new MatrixCursor(new String[] {"contact_id", "display_name", "data1", "sort_key"});
        book.addRow(new Object[] {1, "老王", wangPhone, "L"});
        book.addRow(new Object[] {2, "老赵", zhaoPhone, "L"});
        provider("com.android.contacts", columns -> book);
        signIn(phone, "secret1");
        app.waitForFragment(MomentsFragment.class, 5000);
        ListView feed = app.view(R.id.lv_moment);
        app.waitFor("the recommendation", 10000, () -> feed.getAdapter().getCount() == 3
                && texts(row(feed, 1)).contains("王五"));
        assertTrue(texts(row(feed, 1)).contains("赵六"));

        row(feed, 1).performClick();
        CommendFriendListFragment commended = app.waitForFragment(CommendFriendListFragment.class, 5000);
        ListView list = commended.getView().findViewById(R.id.lv_moment_message);
        app.step();
        assertEquals(2, list.getAdapter().getCount());
        int w = texts(row(list, 0)).contains("王五") ? 0 : 1;
        list.performItemClick(row(list, w), w, 0);
        ContactDetailFragment contact = app.waitForFragment(ContactDetailFragment.class, 5000);
        app.waitFor("his profile", 5000, () -> texts(contact.getView()).contains("王五"));
    }
}
