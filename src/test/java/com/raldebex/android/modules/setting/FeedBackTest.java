package com.raldebex.android.modules.setting;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import com.raldebex.android.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class FeedBackTest extends SettingTestCase {
    @Test
    public void emptyFieldsAreRefusedAndSentFeedbackReachesTheServer() throws Exception {
        String phone = newPhone();
        String uid = newUser(phone, "secret1", "张三")[0];
        signIn(phone, "secret1");
        settings(R.id.RelativeLayout_AboutRaldeBex, AboutRaldeBexActivity.class);
        open(R.id.Linerlayout_Help_Feedback, FeedBackActivity.class);
        send();
        assertEquals("反馈意见不能为空", ShadowToast.getTextOfLatestToast());
        app.type(R.id.Edit_Content, "希望增加夜间模式");
        send();
        assertEquals("联系方式不能为空", ShadowToast.getTextOfLatestToast());
        app.type(R.id.Edit_Contacts, "zhang@example.com");
        send();
        app.waitForScreen(AboutRaldeBexActivity.class, 5000);
        assertEquals("您的反馈已收到！", ShadowToast.getTextOfLatestToast());

        JSONArray all = api("stub/feedbacks").getJSONArray("re_result");
        JSONObject sent = all.getJSONObject(all.length() - 1);
        assertEquals(uid, sent.getString("uid"));
        assertEquals("希望增加夜间模式", sent.getString("content"));
        assertEquals("zhang@example.com", sent.getString("title"));
    }

    private void send() {
        ((ViewGroup) app.view(R.id.navigation_bar_right)).getChildAt(0).performClick();
        app.step();
    }
}
