package com.raldebex.android.modules.moments.controllers;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.TextView;

import com.raldebex.android.R;
import com.raldebex.android.modules.launcher.controllers.MainActivity;
import com.raldebex.android.modules.moments.MomentsTestCase;

import org.junit.Test;

public class SelectEyeableTypeTest extends MomentsTestCase {
    @Test
    public void aFriendGroupOnlyMeAndNoDirectFriends() throws Exception {
        String phone = newPhone();
        String[] me = newUser(phone, "secret1", "张三");
        String[] li = newUser(newPhone(), "secret1", "李四");
        String[] wang = newUser(newPhone(), "secret1", "王五");
        String[] zhao = newUser(newPhone(), "secret1", "赵六");
        befriend(li, me);
        befriend(wang, me);
        befriend(zhao, li);
        api("state__updateTags", "session", me[1], "name", "同事", "uids", "[\"" + li[0] + "\"]");
        verify(me, phone);
        signIn(phone, "secret1");

        publish("同事可见", R.id.rl_group, "同事");
        assertEquals(1, momentsOf(me, li).length());
        assertEquals(0, momentsOf(me, wang).length());
        publish("只有我", R.id.rl_me, "私密");
        assertEquals(1, momentsOf(me, li).length());
        publish("朋友的朋友", R.id.rl_remove, "除去 直接好友");
        assertEquals(1, momentsOf(me, li).length());
        assertEquals(0, momentsOf(me, wang).length());
        assertEquals("朋友的朋友", momentsOf(me, zhao).getJSONObject(0).getString("content"));
    }

    /** From the feed: a moment with this text, for whom the row taps chooses (the label shows it). */
    private void publish(String text, int choice, String label) {
        openPublish();
        app.click(R.id.ll_eyeable_type);
        app.waitForScreen(SelectEyeableTypeActivity.class, 5000);
        app.click(choice);
        ((ViewGroup) app.view(R.id.navigation_bar_right)).getChildAt(0).performClick();
        app.waitForScreen(PublishMomentActivity.class, 5000);
        assertEquals(label, ((TextView) app.view(R.id.tv_eyeable_type)).getText().toString());
        app.type(R.id.et_text, text);
        app.click(R.id.activity_selectimg_send);
        app.waitForScreen(MainActivity.class, 10000);
    }
}
