package com.raldebex.android.modules.message.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;

import com.raldebex.android.R;
import com.raldebex.android.db.DatabaseHelper;

import org.junit.Test;

/** The creator invites a friend into the group and removes a member; the member rows follow. */
public class GroupMembersTest extends ChatTestCase {
    @Test
    public void inviteAndRemove() throws Exception {
        String[] li = newUser(newPhone(), "secret1", "李四");
        String[] wang = newUser(newPhone(), "secret1", "王五");
        String[] zhao = newUser(newPhone(), "secret1", "赵六");
        signInWith(li, wang, zhao);
        ChatMessageFragment chat = createGroup("李四", "王五");
        String talk = chat.getArguments().getString("key.conv.id");
        navRight(chat);
        ChatManagerFragment info = app.waitForFragment(ChatManagerFragment.class, 5000);
        GridView tiles = in(info, R.id.gridview);
        assertEquals(5, tiles.getAdapter().getCount()); // me, 李四, 王五, add, delete

        tile(tiles, 3).findViewById(R.id.operation).performClick();
        app.step();
        pick("赵六");
        app.waitFor("赵六's tile", 10000, () -> tiles.getAdapter().getCount() == 6);
        assertEquals(4, members(talk));
        assertTrue(members(li, talk).contains(zhao[0]));

        tile(tiles, 5).findViewById(R.id.operation).performClick();
        app.step();
        int w = 1;
        while (!text(tiles, w, R.id.name).equals("王五")) {
            w++;
        }
        View remove = tile(tiles, w).findViewById(R.id.remove);
        assertEquals(View.VISIBLE, remove.getVisibility());
        assertEquals(View.GONE, tile(tiles, 0).findViewById(R.id.remove).getVisibility());
        remove.performClick();
        confirm();
        app.waitFor("王五 removed", 10000, () -> tiles.getAdapter().getCount() == 5);
        assertEquals(3, members(talk));
        assertTrue(!members(li, talk).contains(wang[0]));
    }

    private static View tile(GridView tiles, int position) {
        return tiles.getAdapter().getView(position, null, tiles);
    }

    /** The group's members as the server tells another member. */
    private static String members(String[] user, String talk) throws Exception {
        return api("state__getTalksInfo", "session", user[1], "talk_id", talk).getJSONObject("re_result").getJSONArray("list").toString();
    }

    /** The group's member rows on the phone. */
    private static long members(String talk) throws Exception {
        return DatabaseHelper.getHelper().getChatMemberDao().queryBuilder().where().eq("chat_id_", talk).countOf();
    }
}
