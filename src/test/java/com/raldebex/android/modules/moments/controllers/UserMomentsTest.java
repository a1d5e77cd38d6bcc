package com.raldebex.android.modules.moments.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.ListView;

import com.raldebex.android.R;
import com.raldebex.android.modules.contacts.controllers.ContactDetailFragment;
import com.raldebex.android.modules.mine.MyCenterFragment;
import com.raldebex.android.modules.moments.MomentsTestCase;

import org.junit.Test;

public class UserMomentsTest extends MomentsTestCase {
    @Test
    public void aContactsMomentsAndOnesOwnRecord() throws Exception {
        String phone = newPhone();
        String[] me = newUser(phone, "secret1", "张三");
        String[] friend = newUser(newPhone(), "secret1", "李四");
        befriend(friend, me);
        post(friend, "第一条");
        post(friend, "", "attachment", "[\"1\",\"2\",\"3\"]");
        post(me, "我的记录");
        signIn(phone, "secret1");
        app.waitForFragment(MomentsFragment.class, 5000);
        ListView feed = app.view(R.id.lv_moment);
        app.waitFor("the feed", 10000, () -> feed.getAdapter().getCount() == 5);

        // a contact's moments, from his detail
        row(feed, 2).findViewById(R.id.iv_sender_avatar).performClick();
        app.waitForFragment(ContactDetailFragment.class, 5000).getView().findViewById(R.id.moment).performClick();
        UserMomentsFragment his = app.waitForFragment(UserMomentsFragment.class, 5000);
        ListView list = his.getView().findViewById(R.id.lv_moment);
        app.waitFor("his moments", 10000, () -> list.getAdapter().getCount() == 5);
        assertEquals("李四|", texts(row(list, 1)));
        assertTrue(texts(row(list, 2)), texts(row(list, 2)).contains("共3张"));
        assertTrue(texts(row(list, 3)).contains("第一条"));
        list.performItemClick(row(list, 3), 3, 0);
        MomentDetailFragment detail = app.waitForFragment(MomentDetailFragment.class, 5000);
        assertTrue(texts(detail.getView()).contains("第一条"));

        // one's own record, from the center
        for (int i = 0; i < 3; i++) {
            app.current().onBackPressed();
            app.step();
        }
        app.click(R.id.main_tab3_layout);
        app.waitForFragment(MyCenterFragment.class, 5000).getView().findViewById(R.id.Linerlayout_Circle_Records).performClick();
        app.waitFor("my record", 5000, () -> app.fragment(UserMomentsFragment.class) != null
                && ((ListView) app.fragment(UserMomentsFragment.class).getView().findViewById(R.id.lv_moment)).getAdapter().getCount() == 4);
        UserMomentsFragment mine = app.fragment(UserMomentsFragment.class);
        ListView record = mine.getView().findViewById(R.id.lv_moment);
        assertEquals("张三|", texts(row(record, 1)));
        assertTrue(texts(row(record, 2)).contains("我的记录"));
        assertEquals("动态消息|", texts(mine.getView().findViewById(R.id.navigation_bar_right)));
    }
}
