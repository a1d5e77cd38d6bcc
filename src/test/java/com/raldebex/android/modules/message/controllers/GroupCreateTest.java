package com.raldebex.android.modules.message.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.raldebex.android.R;
import com.raldebex.android.modules.common.sort_list.SideBar;

import org.json.JSONObject;
import org.junit.Test;

/** A group from picked friends, then renamed and given a notice by its creator. */
public class GroupCreateTest extends ChatTestCase {
    @Test
    public void createRenameAndNotice() throws Exception {
        String[] li = newUser(newPhone(), "secret1", "李四");
        String[] wang = newUser(newPhone(), "secret1", "王五");
        signInWith(li, wang);
        plus(R.id.l3);
        CreateMultiChatFragment picker = app.waitForFragment(CreateMultiChatFragment.class, 5000);
        SideBar bar = in(picker, R.id.sidrbar);
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 22.5f / 27, 0));
        assertEquals("W", ((TextView) in(picker, R.id.dialog)).getText().toString());
        assertEquals(2, ((ListView) in(picker, R.id.lv_contacts)).getSelectedItemPosition());
        pick("李四", "王五");
        ChatMessageFragment chat = app.waitForFragment(ChatMessageFragment.class, 10000);
        app.waitFor("李四 invited", 10000, () -> inbox(li).contains("JMG"));
        ListView list = in(chat, R.id.lv_chat);
        assertTrue(text(list, 0, R.id.tv_content).matches("您邀请 (李四,王五|王五,李四) 加入群"));

        navRight(chat);
        ChatManagerFragment info = app.waitForFragment(ChatManagerFragment.class, 5000);
        click(info, R.id.group_name_item);
        ChangeGroupName rename = app.waitForFragment(ChangeGroupName.class, 5000);
        ((TextView) in(rename, R.id.group_name)).setText("周末爬山");
        navRight(rename);
        app.waitForFragment(ChatManagerFragment.class, 10000);
        assertEquals("周末爬山", ((TextView) in(info, R.id.group_name)).getText().toString());
        click(info, R.id.group_notice_item);
        ChangeGroupInfo notice = app.waitForFragment(ChangeGroupInfo.class, 5000);
        click(notice, R.id.edit_notice);
        ((TextView) in(notice, R.id.group_info)).setText("周六八点集合");
        navRight(notice);
        app.waitForFragment(ChatManagerFragment.class, 10000);
        assertEquals("周六八点集合", ((TextView) in(info, R.id.group_notice)).getText().toString());
        JSONObject talk = api("state__getTalksInfo", "session", li[1], "talk_id", chat.getArguments().getString("key.conv.id"))
                .getJSONObject("re_result");
        assertEquals("周末爬山", talk.getString("name"));
        assertEquals("周六八点集合", talk.getString("info"));
    }
}
