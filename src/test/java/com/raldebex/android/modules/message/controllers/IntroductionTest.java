package com.raldebex.android.modules.message.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.raldebex.android.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** Introductions by push: help one friend meet another, and accept a stranger introduced by a friend. */
public class IntroductionTest extends ChatTestCase {
    @Test
    public void helpAndAcceptIntroductions() throws Exception {
        String[] li = newUser(newPhone(), "secret1", "李四");
        String[] zhao = newUser(newPhone(), "secret1", "赵六");
        String[] wang = newUser(newPhone(), "secret1", "王五");
        String[] me = signInWith(li, zhao);
        // 赵六 asks me to introduce him to 李四
        introduce(zhao, me, 9, zhao, li, "想请教问题");
        app.click(R.id.main_tab2_layout);
        ListView chats = in(app.fragment(ChatFragment.class), R.id.lv_chat);
        app.waitFor("the request counted", 15000, () -> counted(chats));
        chats.getAdapter().getView(0, null, chats).performClick();
        WaitingHandleFragment waiting = app.waitForFragment(WaitingHandleFragment.class, 5000);
        ListView list = in(waiting, R.id.lv_chat);
        app.waitFor("赵六's request", 5000, () -> list.getAdapter().getCount() == 1);
        assertEquals("赵六想认识 李四 请求引荐", text(list, 0, R.id.text));
        assertEquals("帮忙引荐", text(list, 0, R.id.accept));
        list.getAdapter().getView(0, null, list).findViewById(R.id.accept).performClick();
        app.waitFor("introduced", 10000, () -> text(list, 0, R.id.processed_result).equals("已接受请求"));
        JSONArray inbox = new JSONArray(inbox(li));
        JSONObject sent = inbox.getJSONObject(inbox.length() - 1).getJSONObject("message");
        assertEquals(10, sent.getInt("scene_type"));
        assertEquals(zhao[0], sent.getString("uid"));
        assertEquals(me[0], sent.getString("tuid"));

        // 李四 introduces 王五, a stranger, to me
        introduce(li, me, 10, wang, li, "");
        app.current().onBackPressed();
        app.step();
        app.waitFor("the introduction counted", 15000, () -> counted(chats));
        chats.getAdapter().getView(0, null, chats).performClick();
        ListView list2 = in(app.waitForFragment(WaitingHandleFragment.class, 5000), R.id.lv_chat);
        app.waitFor("the introduction", 5000, () -> list2.getAdapter().getCount() == 1);
        assertEquals("李四向您引荐：王五", text(list2, 0, R.id.text));
        list2.getAdapter().getView(0, null, list2).findViewById(R.id.accept).performClick();
        app.waitFor("accepted", 10000, () -> text(list2, 0, R.id.processed_result).equals("已接受请求"));
        assertTrue(api("state__getFriends", "session", wang[1]).toString().contains("\"uid\":\"" + me[0] + "\""));
        app.waitFor("the greeting at 王五", 10000, () -> inbox(wang).contains("我已经添加你为好友，可以开始聊天了。"));
    }

    /** Whether the chat list's header counts one new item. */
    private static boolean counted(ListView chats) {
        TextView count = chats.getAdapter().getView(0, null, chats).findViewById(R.id.tv_unread_count);
        return count.getVisibility() == View.VISIBLE && count.getText().toString().equals("1");
    }

    /** from ({uid, session}) sends to, as InterduceFragment or WaitingHandleFragment would, a PFM of the scene about uid and tuid. */
    private static void introduce(String[] from, String[] to, int scene, String[] uid, String[] tuid, String info) throws Exception {
        api("state__putMsg", "session", from[1], "signal", "PFM", "data", new JSONObject().put("key", "k" + System.nanoTime())
                .put("scene_type", scene).put("tuids", new JSONArray().put(to[0])).put("uid", uid[0]).put("nickname", name(uid))
                .put("tuid", tuid[0]).put("tnickname", name(tuid)).put("info", info).toString());
    }

    private static String name(String[] user) throws Exception {
        return api("state__getUserInfo", "session", user[1], "uids", new JSONArray().put(user[0]).toString())
                .getJSONArray("re_result").getJSONObject(0).getString("nickname");
    }
}
