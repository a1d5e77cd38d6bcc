package com.raldebex.android.modules.message.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.raldebex.android.R;

import org.junit.Test;

/** Friend requests by push: one accepted from the notification, one ignored; then the chat's notification. */
public class FriendRequestTest extends ChatTestCase {
    @Test
    public void acceptAndIgnore() throws Exception {
        String[] li = newUser(newPhone(), "secret1", "李四");
        String[] wang = newUser(newPhone(), "secret1", "王五");
        String[] me = signInWith();
        api("state__applyFriend", "session", li[1], "tuid", me[0], "apply_info", "我是李四");
        tapNotification(8888);
        WaitingHandleFragment waiting = app.waitForFragment(WaitingHandleFragment.class, 5000);
        ListView list = in(waiting, R.id.lv_chat);
        app.waitFor("李四's request", 5000, () -> list.getAdapter().getCount() == 1);
        assertEquals("李四 请求加你为好友。", text(list, 0, R.id.text));
        assertEquals("我是李四", text(list, 0, R.id.fujiaxiaoxi_content));
        list.getAdapter().getView(0, null, list).findViewById(R.id.accept).performClick();
        app.waitFor("accepted", 10000, () -> text(list, 0, R.id.processed_result).equals("已接受请求"));
        assertTrue(api("state__getFriends", "session", li[1]).toString().contains("\"uid\":\"" + me[0] + "\""));
        app.waitFor("the greeting at 李四", 10000, () -> inbox(li).contains("我已经添加你为好友，可以开始聊天了。"));

        api("state__applyFriend", "session", wang[1], "tuid", me[0], "apply_info", "");
        app.current().onBackPressed();
        app.step();
        ChatFragment chats = app.waitForFragment(ChatFragment.class, 5000);
        TextView count = in(chats, R.id.tv_unread_count);
        app.waitFor("the new request counted", 15000, () -> count.getVisibility() == View.VISIBLE && "1".equals(count.getText().toString()));
        ListView rows = in(chats, R.id.lv_chat);
        rows.getAdapter().getView(0, null, rows).performClick();
        waiting = app.waitForFragment(WaitingHandleFragment.class, 5000);
        ListView list2 = in(waiting, R.id.lv_chat);
        app.waitFor("王五's request", 5000, () -> list2.getAdapter().getCount() == 1);
        list2.getAdapter().getView(0, null, list2).findViewById(R.id.ignore).performClick();
        app.step();
        assertEquals("已忽略请求", text(list2, 0, R.id.processed_result));
        navRight(waiting);
        ListView done = in(app.waitForFragment(MessageProcessedFragment.class, 5000), R.id.lv_chat);
        app.waitFor("the processed requests", 5000, () -> done.getAdapter().getCount() == 2);
        assertEquals("已忽略请求", text(done, 0, R.id.processed_result));
        assertEquals("已接受请求", text(done, 1, R.id.processed_result));

        say(li, me[0], "你好呀");
        tapNotification(1000);
        ChatMessageFragment chat = app.waitForFragment(ChatMessageFragment.class, 5000);
        assertEquals(li[0], chat.getArguments().getString("key.conv.id"));
        ListView lines = in(chat, R.id.lv_chat);
        app.waitFor("李四's text", 5000, () -> text(lines, lines.getAdapter().getCount() - 1, R.id.tv_content).equals("你好呀"));
    }
}
