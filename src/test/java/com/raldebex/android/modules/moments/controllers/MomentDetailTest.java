package com.raldebex.android.modules.moments.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.raldebex.android.R;
import com.raldebex.android.modules.moments.MomentsTestCase;
import com.raldebex.android.modules.moments.views.CommentListView;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class MomentDetailTest extends MomentsTestCase {
    @Test
    public void likeCommentReplyShareAndDeleteOnTheDetail() throws Exception {
        String phone = newPhone();
        String[] me = newUser(phone, "secret1", "张三");
        String[] friend = newUser(newPhone(), "secret1", "李四");
        befriend(friend, me);
        String did = post(friend, "详情");
        post(me, "我的动态");
        signIn(phone, "secret1");
        app.waitForFragment(MomentsFragment.class, 5000);
        ListView list = app.view(R.id.lv_moment);
        app.waitFor("the moments", 10000, () -> list.getAdapter().getCount() == 4);
        // meanwhile the friend comments on his moment and likes it
        api("state__commentDynamic", "session", friend[1], "id", "c0", "did", did, "info", "沙发");
        api("state__likeDynamic", "session", friend[1], "id", "l0", "did", did);

        row(list, 2).findViewById(R.id.ll_detail).performClick();
        MomentDetailFragment detail = app.waitForFragment(MomentDetailFragment.class, 5000);
        ViewGroup root = (ViewGroup) detail.getView();
        CommentListView comments = root.findViewById(R.id.comment_list_view);
        ViewGroup likers = root.findViewById(R.id.predicate_layout_likers_icon);
        app.waitFor("the detail from the server", 5000, () -> comments.getChildCount() == 1);
        assertEquals(1, likers.getChildCount());

        tap(root, R.id.btn_like);
        app.waitFor("the like", 5000, () -> items(friend, did, "praise").length() == 2);
        assertEquals(2, likers.getChildCount());
        assertEquals(1, comments.getChildCount());
        tap(root, R.id.btn_like);
        app.waitFor("the unlike", 5000, () -> items(friend, did, "praise").length() == 1);
        assertEquals(1, likers.getChildCount());

        tap(root, R.id.btn_comment);
        ((TextView) root.findViewById(R.id.et_comment)).setText("不错");
        root.findViewById(R.id.btn_send).performClick();
        comments.getChildAt(0).performClick();
        assertEquals("回复 李四:", ((TextView) root.findViewById(R.id.et_comment)).getHint().toString());
        ((TextView) root.findViewById(R.id.et_comment)).setText("同意");
        root.findViewById(R.id.btn_send).performClick();
        app.waitFor("the comment and reply", 5000, () -> items(friend, did, "comments").length() == 3);
        assertEquals(friend[0], items(friend, did, "comments").getJSONObject(2).getString("pk_uid"));
        comments.getChildAt(1).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 0);
        app.waitFor("the comment deleted", 5000, () -> items(friend, did, "comments").length() == 2);
        assertEquals(2, comments.getChildCount());

        tap(root, R.id.btn_forward);
        app.waitFor("the share", 5000, () -> WXAPIFactory.lastReq != null);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, WXAPIFactory.lastReq.scene);
        assertEquals(1, items(friend, did, "shares").length());
        assertEquals(1, ((ViewGroup) root.findViewById(R.id.predicate_layout_forward_user_icon)).getChildCount());

        // one's own moment, deleted from its detail
        detail.getFragmentManager().popBackStack();
        app.waitFor("the feed", 5000, () -> app.fragment(MomentDetailFragment.class) == null);
        row(list, 1).findViewById(R.id.ll_detail).performClick();
        root = (ViewGroup) app.waitForFragment(MomentDetailFragment.class, 5000).getView();
        root.findViewById(R.id.tv_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        app.waitFor("the feed", 5000, () -> app.fragment(MomentDetailFragment.class) == null);
        app.waitFor("the deletion", 5000, () -> momentsOf(me, friend).length() == 0);
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(texts(row(list, 1)).contains("详情"));
    }

    private void tap(View root, int button) {
        root.findViewById(R.id.btn_moment_menu).performClick();
        root.findViewById(button).performClick();
        app.step();
    }
}
