package com.raldebex.android.modules.moments.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.raldebex.android.R;
import com.raldebex.android.modules.common.emoji_input.EmojiFragment;
import com.raldebex.android.modules.moments.MomentsTestCase;
import com.raldebex.android.modules.moments.views.CommentListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class LikeAndCommentTest extends MomentsTestCase {
    @Test
    public void likeUnlikeCommentReplyCopyAndDelete() throws Exception {
        String phone = newPhone();
        String[] me = newUser(phone, "secret1", "张三");
        String[] friend = newUser(newPhone(), "secret1", "李四");
        befriend(friend, me);
        String did = post(friend, "春天来了");
        api("state__commentDynamic", "session", friend[1], "id", "c0", "did", did, "info", "欢迎");
        signIn(phone, "secret1");
        app.waitForFragment(MomentsFragment.class, 5000);
        ListView list = app.view(R.id.lv_moment);
        app.waitFor("the moment", 10000, () -> list.getAdapter().getCount() == 3);

        menu(list, R.id.btn_like);
        app.waitFor("the like", 5000, () -> items(friend, did, "praise").length() == 1);
        assertTrue(texts(row(list, 1)).contains(" 我 "));
        menu(list, R.id.btn_like);
        app.waitFor("the unlike", 5000, () -> items(friend, did, "praise").length() == 0);
        assertFalse(texts(row(list, 1)).contains(" 我 "));

        // a comment with an emoji from the panel
        menu(list, R.id.btn_comment);
        app.click(R.id.btn_choose_face);
        app.run(300);
        GridView faces = find(app.fragment(EmojiFragment.class).getView(), GridView.class);
        faces.performItemClick(null, 0, 0);
        ((TextView) app.view(R.id.et_comment)).append("好");
        app.click(R.id.btn_send);
        app.waitFor("the comment", 5000, () -> items(friend, did, "comments").length() == 2);
        assertEquals("~:01~好", items(friend, did, "comments").getJSONObject(1).getString("info"));
        // a reply to the friend's comment
        comment(list, 0).performClick();
        assertEquals("回复 李四:", ((TextView) app.view(R.id.et_comment)).getHint().toString());
        app.type(R.id.et_comment, "谢谢");
        app.click(R.id.btn_send);
        app.waitFor("the reply", 5000, () -> items(friend, did, "comments").length() == 3);
        assertEquals(friend[0], items(friend, did, "comments").getJSONObject(2).getString("pk_uid"));
        // copy, then delete, one's own comment
        comment(list, 1).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        ClipboardManager clip = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("~:01~好", clip.getPrimaryClip().getItemAt(0).getText().toString());
        comment(list, 1).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 0);
        app.waitFor("the deletion", 5000, () -> items(friend, did, "comments").length() == 2);
        assertEquals(2, ((CommentListView) row(list, 1).findViewById(R.id.comment_list_view)).getChildCount());
    }

    /** Opens the moment's menu in the feed's first row and taps one of its buttons. */
    private void menu(ListView list, int button) {
        row(list, 1).findViewById(R.id.btn_moment_menu).performClick();
        row(list, 1).findViewById(button).performClick();
        app.step();
    }

    private View comment(ListView list, int i) {
        return ((CommentListView) row(list, 1).findViewById(R.id.comment_list_view)).getChildAt(i);
    }
}
