package com.raldebex.android.modules.contacts.controllers;

import static org.junit.Assert.assertEquals;

import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.raldebex.android.R;
import com.raldebex.android.modules.contacts.ContactsManager;
import com.raldebex.android.modules.contacts.ContactsTestCase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class FriendGroupFragmentTest extends ContactsTestCase {
    @Test
    public void createEditFillAndDeleteGroupsInStepWithTheServer() throws Exception {
        String phone = newPhone();
        String[] me = newUser(phone, "secret1", "我"), a = newUser(newPhone(), "secret1", "安娜");
        String[] b = newUser(newPhone(), "secret1", "白雪"), c = newUser(newPhone(), "secret1", "陈晨");
        befriend(me, a);
        befriend(me, b);
        befriend(me, c);
        api("state__updateTags", "session", me[1], "tags_id", "0", "name", "家人", "uids", "[\"" + c[0] + "\"]");
        String old = api("state__updateTags", "session", me[1], "tags_id", "0", "name", "旧组", "uids", "[\"" + b[0] + "\"]")
                .getJSONObject("re_result").getString("tags_id");
        signIn(phone, "secret1");
        app.waitFor("friends and groups", 10000, () -> ContactsManager.getInstance().queryFriends().size() == 3
                && ContactsManager.getInstance().queryFriendGroup().size() == 2);
        api("state__deleteTags", "session", session(), "tags_id", old); // on another device
        openContacts();
        back(); // the main screen syncs the groups
        app.run(2000);
        ListView contacts = in(openContacts(), R.id.lv_contacts);
        tap(contacts, "好友分组");
        FriendGroupFragment groups = app.waitForFragment(FriendGroupFragment.class, 5000);
        ListView list = in(groups, R.id.lv_contacts);
        assertEquals("家人(1)", row(list, 0));

        tapNavRight(groups); // 新建
        ListView picks = in(app.waitForFragment(SelectFriendsFragment.class, 5000), R.id.lv_contacts);
        tap(picks, "安娜");
        tap(picks, "白雪");
        app.click(R.id.btn_done);
        EditFriendGroupFragment edit = app.waitForFragment(EditFriendGroupFragment.class, 5000);
        assertEquals("小组成员(2人)", ((TextView) in(edit, R.id.group_tip)).getText().toString());
        ((TextView) in(edit, R.id.tv_group_name)).setText("同事");
        tapNavRight(edit); // 保存
        app.waitForFragment(FriendGroupFragment.class, 5000);
        assertEquals("[" + a[0] + ", " + b[0] + "]", tag("同事"));
        assertEquals("同事(2)", row(list, 1));

        tap(list, "同事");
        edit = app.waitForFragment(EditFriendGroupFragment.class, 5000);
        ((TextView) in(edit, R.id.tv_group_name)).setText("老同事");
        GridView grid = in(edit, R.id.gv_friend);
        in(grid.getAdapter().getView(2, null, grid), R.id.iv_avatar).performClick(); // +
        app.step();
        picks = in(app.waitForFragment(SelectFriendsFragment.class, 5000), R.id.lv_contacts);
        tap(picks, "安娜"); // already in
        tap(picks, "陈晨");
        app.click(R.id.btn_done);
        edit = app.waitForFragment(EditFriendGroupFragment.class, 5000);
        in(grid.getAdapter().getView(4, null, grid), R.id.iv_avatar).performClick(); // −
        in(grid.getAdapter().getView(0, null, grid), R.id.iv_delete).performClick(); // 安娜
        tapText("确定");
        assertEquals("小组成员(2人)", ((TextView) in(edit, R.id.group_tip)).getText().toString());
        tapNavRight(edit);
        app.waitForFragment(FriendGroupFragment.class, 5000);
        assertEquals("[" + b[0] + ", " + c[0] + "]", tag("老同事"));
        assertEquals("老同事(2)", row(list, 1));

        back();
        tap(contacts, "安娜");
        tapNavRight(app.waitForFragment(ContactDetailFragment.class, 5000));
        tapText("好友分组");
        tap(in(app.waitForFragment(ChooseFriendGroupFragment.class, 5000), R.id.lv_contacts), "家人");
        app.waitForFragment(ContactDetailFragment.class, 5000);
        assertEquals("[" + a[0] + ", " + c[0] + "]", tag("家人"));

        back();
        tap(contacts, "好友分组");
        list = in(app.waitForFragment(FriendGroupFragment.class, 5000), R.id.lv_contacts);
        assertEquals("家人(2)", row(list, 0));
        tap(list, "老同事");
        app.click(R.id.btn_delete);
        tapText("确定");
        app.waitForFragment(FriendGroupFragment.class, 5000);
        assertEquals(null, tag("老同事"));
        assertEquals(1, list.getAdapter().getCount());
    }

    /** The members (sorted) of my group with this name on the server, or null. */
    private static String tag(String name) throws Exception {
        JSONArray tags = api("state__getTags", "session", session()).getJSONArray("re_result");
        for (int i = 0; i < tags.length(); i++) {
            JSONObject t = tags.getJSONObject(i);
            if (t.getString("name").equals(name)) {
                java.util.TreeSet<String> uids = new java.util.TreeSet<>();
                for (int j = 0; j < t.getJSONArray("uids").length(); j++) {
                    uids.add(t.getJSONArray("uids").getString(j));
                }
                return uids.toString();
            }
        }
        return null;
    }
}
