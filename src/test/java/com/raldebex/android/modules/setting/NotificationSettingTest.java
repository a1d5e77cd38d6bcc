package com.raldebex.android.modules.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;

import com.raldebex.android.R;
import com.raldebex.android.modules.launcher.controllers.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

public class NotificationSettingTest extends SettingTestCase {
    @Test
    public void doNotDisturbSilencesNewMessagesAndTheSwitchesShapeTheNotification() throws Exception {
        String phone = newPhone();
        String[] me = newUser(phone, "secret1", "张三");
        String[] li = newUser(newPhone(), "secret1", "李四");
        signIn(phone, "secret1");
        ShadowNotificationManager bar = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE));
        silence(R.id.Linerlayout_Open);
        say(li, me[0], "打扰了");
        View dot = app.view(R.id.v_red_mms_point);
        app.waitFor("the message", 15000, () -> dot.getVisibility() == View.VISIBLE);
        app.run(2500);
        assertEquals(0, bar.size());

        silence(R.id.Linerlayout_Close, R.id.ly_Sound, R.id.ly_Shock);
        say(li, me[0], "在吗");
        app.waitFor("a notification", 15000, () -> bar.size() == 1);
        Notification n = bar.getAllNotifications().get(0);
        assertEquals("在吗", shadowOf(n).getContentText());
        assertNull(n.sound);
        assertNull(n.vibrate);

        silence(R.id.Linerlayout_Close, R.id.ly_Notify_Details);
        say(li, me[0], "明天见");
        app.waitFor("the plain notification", 15000, () -> bar.size() == 1
                && "收到一条新消息".equals(shadowOf(bar.getAllNotifications().get(0)).getContentText()));
        assertEquals("李四", shadowOf(bar.getAllNotifications().get(0)).getContentTitle());
    }

    /** In the common settings: the given switches, then the do-not-disturb mode; back to the main screen. */
    private void silence(int mode, int... switches) {
        settings(R.id.RelativeLayout_Common_Setting, CommonSettingActivity.class);
        for (int s : switches) {
            app.click(s);
        }
        open(R.id.ly_Do_Not_Disturb_function, NotDisturbFunctionActivity.class);
        app.click(mode);
        assertTrue(app.view(mode == R.id.Linerlayout_Open ? R.id.Image_Open : R.id.Image_Close).isShown());
        back(MainActivity.class);
    }
}
