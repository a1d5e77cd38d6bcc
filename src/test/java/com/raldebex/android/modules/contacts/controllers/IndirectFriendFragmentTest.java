package com.raldebex.android.modules.contacts.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.raldebex.android.R;
import com.raldebex.android.modules.contacts.ContactsManager;
import com.raldebex.android.modules.contacts.ContactsTestCase;
import com.raldebex.android.modules.setting.view.MengCengDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class IndirectFriendFragmentTest extends ContactsTestCase {
    @Test
    public void friendsOfFriendsWithTheirCommonFriends() throws Exception {
        String phone = newPhone();
        String[] me = newUser(phone, "secret1", "我");
        String[] s1 = newUser(newPhone(), "secret1", "孙一"), s2 = newUser(newPhone(), "secret1", "孙二");
        String[] x = newUser(newPhone(), "secret1", "许三");
        befriend(me, s1);
        befriend(me, s2);
        befriend(x, s1);
        befriend(x, s2);
        befriend(newUser(newPhone(), "secret1", "杨四"), s1);
        signIn(phone, "secret1");
        app.waitFor("the indirect friends", 10000, () -> ContactsManager.getInstance().queryIndirectFriends().size() == 2);
        ListView contacts = in(openContacts(), R.id.lv_contacts);
        tap(contacts, "间接好友");
        IndirectFriendFragment f = app.waitForFragment(IndirectFriendFragment.class, 5000);
        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(hint instanceof MengCengDialog && hint.isShowing());
        ((android.view.ViewGroup) hint.findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertFalse(hint.isShowing());

        ListView list = in(f, R.id.lv_contacts);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("许三  2个共同好友", row(list, 0));
        assertEquals("杨四  1个共同好友", row(list, 1));
        ((EditText) in(f, R.id.filter_edit)).setText("yang");
        assertEquals(1, list.getAdapter().getCount());
        tap(list, "杨四");
        ContactDetailFragment detail = app.waitForFragment(ContactDetailFragment.class, 5000);
        assertEquals("杨四", ((TextView) in(detail, R.id.name)).getText().toString());

        app.current().onBackPressed();
        app.current().onBackPressed();
        tap(contacts, "间接好友");
        app.waitForFragment(IndirectFriendFragment.class, 5000);
        assertTrue(ShadowDialog.getLatestDialog() == hint); // the hint shows once
    }
}
