package com.raldebex.android.modules.message.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.raldebex.android.R;
import com.raldebex.android.entity.PushMessage;
import com.raldebex.android.message.CommendFriendsMessage;
import com.raldebex.android.modules.common.emoji_input.EmojiFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A single chat: start it, send text with an emoji, receive a link, copy, delete and resend. */
public class ChatTextTest extends ChatTestCase {
    /** A fetched message that the app cannot use is skipped: a chat message of an unknown type, a recommendation without users. */
    @Test
    public void unusablePushesAreSkipped() throws Exception {
        assertNull(PushMessage.create(new JSONObject("{\"type\":\"MMS\",\"id\":\"1\",\"suid\":\"2\",\"message\":{\"type\":9,\"value\":\"?\"}}")));
        assertTrue(PushMessage.create(new JSONObject("{\"type\":\"IFM\",\"id\":\"1\",\"suid\":\"2\",\"message\":{}}"))
                instanceof CommendFriendsMessage);
    }

    @Test
    public void twoFriendsChat() throws Exception {
        String[] li = newUser(newPhone(), "secret1", "李四");
        String[] me = signInWith(li);
        ChatMessageFragment chat = openChat("李四");
        ListView list = in(chat, R.id.lv_chat);

        click(chat, R.id.btn_choose_face);
        EmojiFragment emoji = app.waitForFragment(EmojiFragment.class, 5000);
        GridView faces = (GridView) ((ViewGroup) ((ViewPager) in(emoji, R.id.pager)).getChildAt(0)).getChildAt(0);
        faces.performItemClick(null, 0, 0);
        ((TextView) in(chat, R.id.et_comment)).append("你好");
        click(chat, R.id.btn_send);
        String sent = "~:01~你好";
        app.waitFor("the text at 李四", 10000, () -> inbox(li).contains(sent));

        say(li, me[0], "旧址 www.example.com/a 新址 https://example.com/b 旧址 www.example.com/a");
        app.waitFor("the reply", 15000, () -> list.getAdapter().getCount() == 2);
        TextView reply = list.getAdapter().getView(1, null, list).findViewById(R.id.tv_content);
        Spanned links = (Spanned) reply.getText();
        ClickableSpan[] spans = links.getSpans(0, reply.length(), ClickableSpan.class);
        assertEquals(3, spans.length);
        assertEquals("www.example.com/a", links.subSequence(links.getSpanStart(spans[2]), links.getSpanEnd(spans[2])).toString());
        assertTrue(links.getSpanStart(spans[2]) > links.getSpanStart(spans[1]));
        spans[1].onClick(reply);
        assertEquals("https://example.com/b", shadowOf(app.current()).getNextStartedActivity().getDataString());
        spans[2].onClick(reply);
        assertEquals("http://www.example.com/a", shadowOf(app.current()).getNextStartedActivity().getDataString());

        View mine = list.getAdapter().getView(0, null, list);
        mine.findViewById(R.id.tv_content).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        ClipboardManager clip = (ClipboardManager) app.current().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(sent, clip.getPrimaryClip().getItemAt(0).getText().toString());
        mine.findViewById(R.id.tv_content).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        app.step();
        assertEquals(1, list.getAdapter().getCount());

        api("stub/fail", "action", "state__putMsg");
        ((TextView) in(chat, R.id.et_comment)).setText("第三条");
        click(chat, R.id.btn_send);
        app.waitFor("the failure", 10000, () -> "网络繁忙，请稍后再试(1001)".equals(ShadowToast.getTextOfLatestToast()));
        View failed = list.getAdapter().getView(1, null, list).findViewById(R.id.send_status);
        assertEquals(View.VISIBLE, failed.getVisibility());
        failed.performClick();
        app.waitFor("the resent text at 李四", 10000, () -> inbox(li).contains("第三条"));
        assertTrue(list.getAdapter().getView(1, null, list).findViewById(R.id.send_status).getVisibility() != View.VISIBLE);
    }
}
