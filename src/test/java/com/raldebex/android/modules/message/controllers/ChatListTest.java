package com.raldebex.android.modules.message.controllers;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.raldebex.android.R;
import com.raldebex.android.modules.add_friend.controllers.AddFriendFragment;

import org.junit.Test;

/** The conversation list: unread counts, the tab's red dot, search, delete and the "+" menu. */
public class ChatListTest extends ChatTestCase {
    @Test
    public void messagesFromTwoFriendsShowAsConversations() throws Exception {
        String phone = newPhone();
        String[] me = newUser(phone, "secret1", "张三");
        String[] li = newUser(newPhone(), "secret1", "李四");
        String[] wang = newUser(newPhone(), "secret1", "王五");
        befriend(li, me);
        befriend(wang, me);
        signIn(phone, "secret1");
        say(li, me[0], "你好");
        say(li, me[0], "在吗");
        say(wang, me[0], "晚上吃饭");
        View dot = app.view(R.id.v_red_mms_point);
        app.waitFor("the tab's red dot", 15000, () -> dot.getVisibility() == View.VISIBLE);

        app.click(R.id.main_tab2_layout);
        assertEquals(View.INVISIBLE, dot.getVisibility());
        ChatFragment chats = app.fragment(ChatFragment.class);
        ListView list = in(chats, R.id.lv_chat);
        app.waitFor("two conversations", 15000, () -> list.getAdapter().getCount() == 3
                && text(list, 1, R.id.tv_content).length() > 0 && text(list, 2, R.id.tv_content).length() > 0);
        int li1 = text(list, 1, R.id.tv_name).equals("李四") ? 1 : 2;
        assertEquals("在吗", text(list, li1, R.id.tv_content));
        assertEquals("2", text(list, li1, R.id.tv_unread_count));
        assertEquals("1", text(list, 3 - li1, R.id.tv_unread_count));
        app.run(1500); // lets the reloads that the senders' profiles start finish before the delete

        ((TextView) in(chats, R.id.filter_edit)).setText("王");
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("王五", text(list, 1, R.id.tv_name));
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        ok();
        assertEquals(1, list.getAdapter().getCount());
        ((TextView) in(chats, R.id.filter_edit)).setText("");
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("李四", text(list, 1, R.id.tv_name));

        plus(R.id.l1);
        app.waitForFragment(AddFriendFragment.class, 5000);
    }
}
