package com.raldebex.android.modules.moments.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.Button;
import android.widget.ListView;

import com.raldebex.android.R;
import com.raldebex.android.modules.moments.MomentsTestCase;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ShareMomentTest extends MomentsTestCase {
    @Test
    public void sharedToWechatAndCounted() throws Exception {
        String phone = newPhone();
        String[] me = newUser(phone, "secret1", "张三");
        String[] friend = newUser(newPhone(), "secret1", "李四");
        befriend(friend, me);
        String did = post(friend, "好文章");
        signIn(phone, "secret1");
        app.waitForFragment(MomentsFragment.class, 5000);
        ListView list = app.view(R.id.lv_moment);
        app.waitFor("the moment", 10000, () -> list.getAdapter().getCount() == 3);

        row(list, 1).findViewById(R.id.btn_moment_menu).performClick();
        row(list, 1).findViewById(R.id.btn_forward).performClick();
        app.waitFor("the share dialog", 5000, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.tv_shareFriend) != null);
        ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.tv_shareFriend).performClick();
        app.waitFor("the share", 5000, () -> WXAPIFactory.lastReq != null);
        SendMessageToWX.Req req = WXAPIFactory.lastReq;
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("好文章", req.message.title);
        assertTrue(((WXWebpageObject) req.message.mediaObject).webpageUrl.contains(did));
        assertEquals(me[0], moment(friend, did).getJSONObject("shares").getJSONArray("users").getJSONObject(0).getString("uid"));
        row(list, 1).findViewById(R.id.btn_moment_menu).performClick();
        assertEquals("1", ((Button) row(list, 1).findViewById(R.id.btn_forward)).getText().toString());
        assertTrue(texts(row(list, 1)).contains(" 我 "));
    }
}
