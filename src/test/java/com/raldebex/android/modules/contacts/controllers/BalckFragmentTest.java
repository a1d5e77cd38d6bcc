package com.raldebex.android.modules.contacts.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.raldebex.android.R;
import com.raldebex.android.modules.contacts.ContactsManager;
import com.raldebex.android.modules.contacts.ContactsTestCase;
import com.raldebex.android.modules.launcher.controllers.MainActivity;
import com.raldebex.android.modules.message.ChatMessageManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class BalckFragmentTest extends ContactsTestCase {
    @Test
    public void blockHideMuteReportDeleteAndUnfollow() throws Exception {
        String phone = newPhone();
        String[] me = newUser(phone, "secret1", "我"), f = newUser(newPhone(), "secret1", "冯九");
        String[] v = newUser(newPhone(), "secret1", "魏十");
        api("stub/group", "uid", v[0], "group", "4");
        befriend(me, f);
        befriend(me, v);
        signIn(phone, "secret1");
        app.waitFor("the friends", 10000, () -> ContactsManager.getInstance().queryFriends().size() == 2);
        tap(in(openContacts(), R.id.lv_contacts), "冯九");
        ContactDetailFragment detail = app.waitForFragment(ContactDetailFragment.class, 5000);
        tapNavRight(detail);
        tapText("屏蔽/拉黑/举报");
        BalckFragment b = app.waitForFragment(BalckFragment.class, 5000);
        in(b, R.id.l1).performClick();
        tapText("确定");
        assertEquals(R.drawable.on, shadowOf(((ImageView) in(b, R.id.lc_1)).getDrawable()).getCreatedFromResId());
        for (int row : new int[] {R.id.l2, R.id.l3, R.id.l4}) {
            in(b, row).performClick();
        }
        app.waitFor("all four on the server", 5000, () -> flags(f).equals("1111"));
        in(b, R.id.l1).performClick(); // unblock, no question
        app.waitFor("unblocked on the server", 5000, () -> flags(f).equals("0111"));
        say(f, me[0], "曹公安好否"); // muted: not delivered
        in(b, R.id.l4).performClick();
        app.waitFor("unmuted on the server", 5000, () -> flags(f).equals("0110"));
        say(f, me[0], "明天见");
        ChatMessageManager chats = ChatMessageManager.getInstance();
        app.waitFor("the message after unmuting", 15000, () -> !chats.queryAllMessage(f[0]).isEmpty());
        app.run(1000);
        assertEquals(1, chats.queryAllMessage(f[0]).size());
        assertEquals("明天见", chats.queryAllMessage(f[0]).get(0).getContent());

        in(b, R.id.l5).performClick();
        ReportFragment report = app.waitForFragment(ReportFragment.class, 5000);
        in(report, R.id.RB_guanggao).performClick();
        ((EditText) in(report, R.id.Edit_report)).setText("总发广告");
        tapNavRight(report);
        app.waitFor("the report sent", 5000, () -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        app.waitForFragment(BalckFragment.class, 5000);

        back();
        tapNavRight(detail);
        tapText("删除");
        tapText("确定");
        app.waitFor("the message tab", 5000, () -> app.current() instanceof MainActivity);
        assertNotEquals(1, user(f).getInt("relation"));
        ListView contacts = in(openContacts(), R.id.lv_contacts);
        assertEquals(4, contacts.getAdapter().getCount());
        tap(contacts, "魏十");
        tapNavRight(app.waitForFragment(ContactDetailFragment.class, 5000));
        tapText("取消关注");
        tapText("确定");
        app.waitFor("unfollowed", 5000, () -> "取消成功.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, user(v).getInt("unLikeV"));
    }

    /** The user as I see him on the server. */
    private static JSONObject user(String[] u) throws Exception {
        return api("state__getUserInfo", "session", session(), "uids", "[\"" + u[0] + "\"]")
                .getJSONArray("re_result").getJSONObject(0);
    }

    /** Black, he doesn't see mine, I don't see his, muted. */
    private static String flags(String[] u) {
        try {
            JSONObject j = user(u);
            return "" + j.getInt("relation_status_black") + j.getInt("is_see_that_dynamic")
                    + j.getInt("is_see_this_dynamic") + j.getInt("no_see_msg");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
