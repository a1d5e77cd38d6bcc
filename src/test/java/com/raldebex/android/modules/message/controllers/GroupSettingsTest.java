package com.raldebex.android.modules.message.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;

import com.raldebex.android.R;

import org.junit.Test;

/** A pinned group stays on top of the chat list; a muted one brings no notification. */
public class GroupSettingsTest extends ChatTestCase {
    /** The id of the chat's notification (friend requests have their own). */
    private static final int CHAT_NOTIFICATION = 1000;

    @Test
    public void pinAndMute() throws Exception {
        String[] li = newUser(newPhone(), "secret1", "李四");
        String[] wang = newUser(newPhone(), "secret1", "王五");
        String[] me = signInWith(li, wang);
        ChatMessageFragment chat = createGroup("李四", "王五");
        String talk = chat.getArguments().getString("key.conv.id");
        navRight(chat);
        ChatManagerFragment info = app.waitForFragment(ChatManagerFragment.class, 5000);
        click(info, R.id.top);
        click(info, R.id.disturb);
        app.current().onBackPressed();
        app.step();
        app.current().onBackPressed();
        ChatFragment chats = app.waitForFragment(ChatFragment.class, 5000);
        ListView list = in(chats, R.id.lv_chat);

        sayInGroup(li, talk, "大家好");
        app.waitFor("the group text", 15000, () -> text(list, 1, R.id.tv_content).equals("大家好"));
        app.run(2000);
        NotificationManager notifications = (NotificationManager) app.current().getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(notifications).getNotification(CHAT_NOTIFICATION));
        say(wang, me[0], "在吗");
        app.waitFor("王五's notification", 15000, () -> shadowOf(notifications).getNotification(CHAT_NOTIFICATION) != null);
        assertEquals("王五", shadowOf(notifications).getNotification(CHAT_NOTIFICATION).extras.getString(Notification.EXTRA_TITLE));
        app.waitFor("two conversations", 5000, () -> list.getAdapter().getCount() == 3);
        assertEquals("大家好", text(list, 1, R.id.tv_content));
        assertEquals(Color.rgb(242, 242, 242),
                ((ColorDrawable) list.getAdapter().getView(1, null, list).findViewById(R.id.root).getBackground()).getColor());
        assertEquals("在吗", text(list, 2, R.id.tv_content));
    }
}
