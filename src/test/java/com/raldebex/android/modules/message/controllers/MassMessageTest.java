package com.raldebex.android.modules.message.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.raldebex.android.R;
import com.raldebex.android.modules.contacts.ContactsManager;

import org.json.JSONArray;
import org.junit.Test;

/** A mass message to a friend group and one more friend, then the list of those sent. */
public class MassMessageTest extends ChatTestCase {
    @Test
    public void sendToAGroupAndAFriend() throws Exception {
        String[] li = newUser(newPhone(), "secret1", "李四");
        String[] wang = newUser(newPhone(), "secret1", "王五");
        String[] zhao = newUser(newPhone(), "secret1", "赵六");
        String phone = newPhone();
        String[] me = newUser(phone, "secret1", "张三");
        for (String[] f : new String[][] {li, wang, zhao}) {
            befriend(f, me);
        }
        api("state__updateTags", "session", me[1], "name", "同事", "uids", new JSONArray().put(li[0]).put(wang[0]).toString());
        signIn(phone, "secret1");
        app.waitFor("friends and their group", 15000, () -> ContactsManager.getInstance().queryFriends().size() == 3
                && ContactsManager.getInstance().queryFriendGroup().size() == 1);
        plus(R.id.l4);
        MassMessageFragment sent = app.waitForFragment(MassMessageFragment.class, 5000);
        ListView list = in(sent, R.id.list);
        assertEquals(0, list.getAdapter().getCount());

        navRight(sent);
        ListView friends = in(app.waitForFragment(CreateMultiChatFragment.class, 5000), R.id.lv_contacts);
        friends.performItemClick(null, 0, 0);
        ListView groups = in(app.waitForFragment(ChooseFriendGroupFragment.class, 5000), R.id.lv_contacts);
        assertEquals("同事(2)", text(groups, 0, R.id.title));
        groups.performItemClick(null, 0, 0);
        ShowFriendGroupFragment group = app.waitForFragment(ShowFriendGroupFragment.class, 5000);
        click(group, R.id.choose_all_user);
        navRight(group);
        pick("赵六");
        SendMassMessageFragment compose = app.waitForFragment(SendMassMessageFragment.class, 5000);
        assertEquals("你将发消息给3朋友", ((TextView) in(compose, R.id.title)).getText().toString());
        ((TextView) in(compose, R.id.et_comment)).setText("新年快乐");
        click(compose, R.id.btn_send);
        app.waitForFragment(MassMessageFragment.class, 10000);
        for (String[] f : new String[][] {li, wang, zhao}) {
            assertTrue(inbox(f).contains("新年快乐"));
        }
        app.waitFor("the message sent", 5000, () -> list.getAdapter().getCount() == 1);
        assertEquals("3位收件人：", text(list, 0, R.id.recipient_nums));
        assertEquals("新年快乐", text(list, 0, R.id.tv_content));
    }
}
