package com.raldebex.android.modules.message.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.raldebex.android.R;
import com.raldebex.android.manager.UserManager;
import com.raldebex.android.modules.contacts.controllers.ReportFragment;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** A member clears a group's history, reports it and quits it; a creator dissolves his own. */
public class GroupLeaveTest extends ChatTestCase {
    @Test
    public void clearReportQuitAndDissolve() throws Exception {
        String[] li = newUser(newPhone(), "secret1", "李四");
        String[] wang = newUser(newPhone(), "secret1", "王五");
        String[] me = signInWith(li, wang);
        String talk = api("state__createTalks", "session", li[1], "uids", new JSONArray().put(me[0]).put(wang[0]).toString())
                .getJSONObject("re_result").getString("talk_id");
        app.click(R.id.main_tab2_layout);
        ListView chats = in(app.fragment(ChatFragment.class), R.id.lv_chat);
        app.waitFor("the group", 15000, () -> chats.getAdapter().getCount() == 2 && text(chats, 1, R.id.tv_content).equals("入群消息"));
        sayInGroup(li, talk, "欢迎");
        app.waitFor("the welcome", 15000, () -> text(chats, 1, R.id.tv_content).equals("欢迎"));
        // the app acks a batch once it has handled it. The group info that the chat asks for is
        // handled only after that, and if it came after the quit, it would bring the group's row back
        String[] signedIn = {me[0], UserManager.getInstance().getUser().getSession()};
        app.waitFor("the welcome acknowledged", 10000, () -> inbox(signedIn).equals("[]"));
        chats.performItemClick(null, 1, 1);
        ChatMessageFragment chat = app.waitForFragment(ChatMessageFragment.class, 5000);
        ListView list = in(chat, R.id.lv_chat);
        app.waitFor("the history", 5000, () -> list.getAdapter().getCount() == 2);

        navRight(chat);
        ChatManagerFragment info = app.waitForFragment(ChatManagerFragment.class, 5000);
        click(info, R.id.clear_message);
        confirm();
        assertEquals(0, list.getAdapter().getCount());
        click(info, R.id.report);
        ReportFragment report = app.waitForFragment(ReportFragment.class, 5000);
        click(report, R.id.RB_guanggao);
        navRight(report);
        app.waitFor("the report sent", 10000, () -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        app.waitForFragment(ChatManagerFragment.class, 5000);
        click(info, R.id.quit_group);
        confirm();
        app.waitFor("back on the chat list", 10000, () -> app.fragment(ChatMessageFragment.class) == null
                && app.fragment(ChatManagerFragment.class) == null);
        assertTrue(!api("state__getTalksInfo", "session", li[1], "talk_id", talk).toString().contains(me[0]));
        app.waitFor("the group gone", 5000, () -> chats.getAdapter().getCount() == 1);

        navRight(createGroup("李四", "王五"));
        click(app.waitForFragment(ChatManagerFragment.class, 5000), R.id.dissolution_group);
        confirm();
        app.waitFor("back on the chat list", 10000, () -> app.fragment(ChatMessageFragment.class) == null);
        assertEquals(1, api("state__getTalks", "session", li[1]).getJSONArray("re_result").length());
    }
}
