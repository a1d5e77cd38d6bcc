package com.raldebex.android.modules.moments.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.ListView;

import com.raldebex.android.R;
import com.raldebex.android.manager.MomentManager;
import com.raldebex.android.modules.moments.MomentsTestCase;

import org.junit.Test;

public class MomentsFeedTest extends MomentsTestCase {
    @Test
    public void friendsMomentsShowRefreshAndLoadMore() throws Exception {
        String phone = newPhone();
        String[] me = newUser(phone, "secret1", "张三");
        String[] friend = newUser(newPhone(), "secret1", "李四");
        befriend(friend, me);
        String[] wang = newUser(newPhone(), "secret1", "王五");
        String reminding = post(friend, "动态1", "remind_uids", "[\"" + wang[0] + "\"]");
        for (int i = 2; i <= 12; i++) {
            post(friend, "动态" + i);
        }
        String last = post(friend, "有图", "attachment", "[\"1\",\"2\"]");
        api("state__likeDynamic", "session", friend[1], "id", "l1", "did", last);
        api("state__commentDynamic", "session", friend[1], "id", "c1", "did", last, "info", "不错");
        api("state__dynamicShare", "session", friend[1], "id", "s1", "did", last);
        signIn(phone, "secret1");
        app.waitForFragment(MomentsFragment.class, 5000);
        ListView list = app.view(R.id.lv_moment);
        app.waitFor("moments", 10000, () -> list.getAdapter().getCount() == 12);
        String first = texts(row(list, 1));
        assertTrue(first, first.startsWith("李四||有图|刚刚|李四|李四|李四: 不错|"));
        assertEquals(2, ((GridView) row(list, 1).findViewById(R.id.iv_multi_picture)).getCount());
        assertTrue(texts(row(list, 10)).contains("动态4"));

        // pull to refresh brings a moment posted meanwhile
        post(friend, "新动态");
        row(list, 0);
        drag(list, 50, 450);
        app.waitFor("the new moment", 10000, () -> texts(row(list, 1)).contains("新动态"));
        // the stored copy, read back by moment id, holds the share once after both loads
        assertEquals(1, MomentManager.getInstance().getMomentInfoFromDB(last).getForwardList().size());
        // load more: the user scrolls to the bottom, the last page comes
        for (int i = 0; i < 8 && list.getAdapter().getCount() < 16; i++) {
            drag(list, 300, 0);
            app.run(300);
        }
        assertTrue(texts(row(list, 14)).contains("动态1"));
        assertEquals(wang[0], MomentManager.getInstance().getMomentInfoFromDB(reminding).getMentionList().get(0).getMentionUserId());
    }
}
