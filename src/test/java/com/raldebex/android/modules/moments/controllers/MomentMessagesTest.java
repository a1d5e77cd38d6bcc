package com.raldebex.android.modules.moments.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.raldebex.android.R;
import com.raldebex.android.modules.moments.MomentsTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MomentMessagesTest extends MomentsTestCase {
    @Test
    public void aCommentAndALikeArriveAreOpenedAndCleared() throws Exception {
        String phone = newPhone();
        String[] me = newUser(phone, "secret1", "张三");
        String[] friend = newUser(newPhone(), "secret1", "李四");
        befriend(friend, me);
        String did = post(me, "我的动态");
        signIn(phone, "secret1");
        app.waitForFragment(MomentsFragment.class, 5000);
        ListView feed = app.view(R.id.lv_moment);
        app.waitFor("the feed", 10000, () -> feed.getAdapter().getCount() == 3);

        api("state__commentDynamic", "session", friend[1], "id", "c1", "did", did, "info", "赞一个");
        api("state__likeDynamic", "session", friend[1], "id", "l1", "did", did);
        app.waitFor("the notice card", 10000, () -> texts(row(feed, 1)).equals("您有2条新消息|"));
        row(feed, 1).findViewById(R.id.ll_moment_message).performClick();
        MomentMessageListFragment notices = app.waitForFragment(MomentMessageListFragment.class, 5000);
        ListView list = notices.getView().findViewById(R.id.lv_moment_message);
        app.step();
        assertEquals(2, list.getAdapter().getCount());
        // one row shows the comment, the other the like (both from 李四)
        int c = texts(row(list, 0)).contains("赞一个") ? 0 : 1;
        assertTrue(texts(row(list, c)).startsWith("李四||赞一个|"));
        assertTrue(texts(row(list, 1 - c)).startsWith("李四||"));
        assertEquals(View.VISIBLE, row(list, 1 - c).findViewById(R.id.iv_like_image).getVisibility());

        list.performItemClick(row(list, c), c, 0);
        MomentDetailFragment detail = app.waitForFragment(MomentDetailFragment.class, 5000);
        assertTrue(texts(detail.getView()).contains("我的动态"));
        app.current().onBackPressed();
        app.waitForFragment(MomentMessageListFragment.class, 5000);
        ((ViewGroup) notices.getView().findViewById(R.id.navigation_bar_right)).getChildAt(0).performClick();
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getAdapter().getCount());
    }
}
