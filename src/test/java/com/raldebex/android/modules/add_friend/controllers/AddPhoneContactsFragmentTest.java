package com.raldebex.android.modules.add_friend.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.ListView;

import com.raldebex.android.R;
import com.raldebex.android.modules.contacts.ContactsTestCase;
import com.raldebex.android.modules.contacts.controllers.ApplyFriend;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class AddPhoneContactsFragmentTest extends ContactsTestCase {
    static final java.util.List<Object[]> BOOK = new java.util.ArrayList<>();

    /** The phone's address book. */
    public static class Book extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[] {"contact_id", "display_name", "data1", "sort_key"});
            for (Object[] r : BOOK) c.addRow(r);
            return c;
        }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void addressBookShowsUsersToAddAndOthersToInvite() throws Exception {
        String phone = newPhone(), friendPhone = newPhone(), hisPhone = newPhone();
        String[] me = newUser(phone, "secret1", "我");
        befriend(me, newUser(friendPhone, "secret1", "小张"));
        String[] him = newUser(hisPhone, "secret1", "小李");
        BOOK.add(new Object[] {1, "张三", friendPhone, "zhang san"});
        BOOK.add(new Object[] {2, "李四", hisPhone, "li si"});
        BOOK.add(new Object[] {3, "王五", "01088886666", "wang wu"});
        Robolectric.setupContentProvider(Book.class, ContactsContract.AUTHORITY);
        signIn(phone, "secret1");
        tapNavRight(openContacts());
        app.click(R.id.btn_add_phone_contacts);
        AddPhoneContactsFragment f = app.waitForFragment(AddPhoneContactsFragment.class, 5000);
        ListView list = in(f, R.id.lv_contacts);
        app.waitFor("the users", 10000, () -> list.getAdapter().getCount() == 3 && row(list, 2).contains("已添加"));
        assertEquals("L 李四 融客荟: 小李 添加", row(list, 0));
        assertEquals("W 王五 还未加入融客荟 邀请", row(list, 1));
        assertEquals("Z 张三 融客荟: 小张 已添加", row(list, 2));

        EditText filter = in(f, R.id.filter_edit);
        filter.setText("wang");
        assertEquals(1, list.getAdapter().getCount());
        in(list.getAdapter().getView(0, null, list), R.id.btn_operate).performClick();
        app.step();
        Intent sms = app.outside();
        assertEquals("smsto:01088886666", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").contains("邀请你一起加入"));

        filter.setText("李");
        in(list.getAdapter().getView(0, null, list), R.id.btn_operate).performClick();
        ApplyFriend apply = app.waitForFragment(ApplyFriend.class, 5000);
        tapNavRight(apply);
        app.waitFor("the request sent", 5000, () -> "申请成功.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(api("state__getMsg", "session", him[1]).toString().contains("\"suid\":\"" + me[0] + "\""));
    }
}
