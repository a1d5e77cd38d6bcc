package com.raldebex.android.modules.message.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.raldebex.android.R;
import com.raldebex.android.modules.common.emoji_input.SendMediaFragment;
import com.raldebex.android.modules.contacts.controllers.ContactDetailFragment;

import org.json.JSONObject;
import org.junit.Test;

/** Contact cards: send a friend's card, open one received. */
public class ChatCardTest extends ChatTestCase {
    @Test
    public void sendAndOpenCards() throws Exception {
        String[] li = newUser(newPhone(), "secret1", "李四");
        String[] wang = newUser(newPhone(), "secret1", "王五");
        String[] zhao = newUser(newPhone(), "secret1", "赵六");
        String[] me = signInWith(li, wang);
        ChatMessageFragment chat = openChat("李四");
        ListView list = in(chat, R.id.lv_chat);

        click(chat, R.id.btn_add);
        click(app.waitForFragment(SendMediaFragment.class, 5000), R.id.btn_recommend);
        ListView friends = in(app.waitForFragment(CreateSingleChatFragment.class, 5000), R.id.lv_contacts);
        int row = text(friends, 0, R.id.title).equals("王五") ? 0 : 1;
        friends.performItemClick(null, row, row);
        app.waitFor("the card at 李四", 10000, () -> inbox(li).contains("\"type\":2"));
        assertTrue(inbox(li).contains("\"uid\":\"" + wang[0] + "\""));
        assertEquals("王五", text(list, 0, R.id.recommend_name));

        sendFile(li, me[0], new JSONObject().put("type", 2).put("uid", zhao[0]).put("nickname", "赵六").put("avatar", "0"), null);
        app.waitFor("the received card", 15000, () -> list.getAdapter().getCount() == 2);
        assertEquals("赵六", text(list, 1, R.id.recommend_name));
        list.getAdapter().getView(1, null, list).findViewById(R.id.root_card).performClick();
        ContactDetailFragment detail = app.waitForFragment(ContactDetailFragment.class, 5000);
        app.waitFor("赵六's profile", 10000, () -> "赵六".equals(((TextView) in(detail, R.id.name)).getText().toString()));
    }
}
