package com.raldebex.android.modules.contacts.controllers;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;

import com.raldebex.android.R;
import com.raldebex.android.modules.contacts.ContactsTestCase;
import com.raldebex.android.modules.launcher.controllers.MainActivity;
import com.raldebex.android.modules.message.controllers.ChatMessageFragment;

import org.junit.Test;

public class MyGroupChatTest extends ContactsTestCase {
    @Test
    public void myGroupChatsFilteredAndOpened() throws Exception {
        String phone = newPhone();
        String[] me = newUser(phone, "secret1", "我"), b = newUser(newPhone(), "secret1", "白雪");
        String[] c = newUser(newPhone(), "secret1", "陈晨");
        String books = talk(b, "读书会", me[0], c[0]);
        talk(c, "篮球队", me[0]);
        talk(b, "合唱团", c[0]); // not mine
        signIn(phone, "secret1");
        tap(in(openContacts(), R.id.lv_contacts), "我的群聊");
        MyGroupChat f = app.waitForFragment(MyGroupChat.class, 5000);
        ListView list = in(f, R.id.lv_contacts);
        app.waitFor("my group chats", 5000, () -> list.getAdapter().getCount() == 2);
        assertEquals("读书会", row(list, 0));
        assertEquals("篮球队", row(list, 1));
        ((EditText) in(f, R.id.filter_edit)).setText("lan");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("篮球队", row(list, 0));
        ((EditText) in(f, R.id.filter_edit)).setText("读");
        tap(list, "读书会");
        app.waitForScreen(MainActivity.class, 5000);
        ChatMessageFragment chat = app.waitForFragment(ChatMessageFragment.class, 5000);
        assertEquals(books, chat.getArguments().getString("key.conv.id"));
    }

    /** A group chat that owner starts with the others, named by him; returns its id. */
    private static String talk(String[] owner, String name, String... uids) throws Exception {
        String id = api("state__createTalks", "session", owner[1], "uids", new org.json.JSONArray(uids).toString())
                .getJSONObject("re_result").getString("talk_id");
        api("state__updateTalks", "session", owner[1], "talk_id", id, "name", name);
        return id;
    }
}
