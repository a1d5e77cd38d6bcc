package com.raldebex.android.modules.message.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.raldebex.android.R;

import org.json.JSONArray;
import org.junit.Test;

/** A member who did not create the group: sees its notice, may not rename it or edit the notice, sees it dissolved. */
public class GroupMemberRulesTest extends ChatTestCase {
    @Test
    public void memberRules() throws Exception {
        String[] li = newUser(newPhone(), "secret1", "李四");
        String[] wang = newUser(newPhone(), "secret1", "王五");
        String[] me = signInWith(li, wang);
        String talk = api("state__createTalks", "session", li[1], "uids", new JSONArray().put(me[0]).put(wang[0]).toString())
                .getJSONObject("re_result").getString("talk_id");
        api("state__updateTalks", "session", li[1], "talk_id", talk, "info", "周六八点集合");
        app.click(R.id.main_tab2_layout);
        ListView chats = in(app.fragment(ChatFragment.class), R.id.lv_chat);
        app.waitFor("the group", 15000, () -> chats.getAdapter().getCount() == 2);
        chats.performItemClick(null, 1, 1);
        ChatMessageFragment chat = app.waitForFragment(ChatMessageFragment.class, 5000);
        app.waitFor("the notice", 5000, () -> in(chat, R.id.mms_group_notice).getVisibility() == View.VISIBLE);
        assertEquals("李四", ((TextView) in(chat, R.id.mms_group_master_name)).getText().toString());
        assertEquals("周六八点集合", ((TextView) in(chat, R.id.mms_group_notice_content)).getText().toString());

        navRight(chat);
        ChatManagerFragment info = app.waitForFragment(ChatManagerFragment.class, 5000);
        assertEquals(View.GONE, in(info, R.id.qunmingcheng_right_arrow).getVisibility());
        assertEquals(View.GONE, in(info, R.id.dissolution_group).getVisibility());
        click(info, R.id.group_name_item);
        assertNull(app.fragment(ChangeGroupName.class));
        click(info, R.id.group_notice_item);
        ChangeGroupInfo notice = app.waitForFragment(ChangeGroupInfo.class, 5000);
        assertEquals(View.GONE, in(notice, R.id.edit_notice).getVisibility());
        assertEquals("周六八点集合", ((TextView) in(notice, R.id.group_info)).getText().toString());

        api("state__dissolutionTalks", "session", li[1], "talk_id", talk);
        app.waitFor("the group dissolved", 15000, () -> text(chats, 1, R.id.tv_content).equals("该群已经解散."));
    }
}
