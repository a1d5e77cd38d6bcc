package com.raldebex.android.modules.moments.controllers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.ViewGroup;

import com.raldebex.android.R;
import com.raldebex.android.modules.mine.AddCardActivity;
import com.raldebex.android.modules.moments.MomentsTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class PublishGateTest extends MomentsTestCase {
    @Test
    public void anUnverifiedUserIsSentToBindACard() throws Exception {
        String phone = newPhone();
        newUser(phone, "secret1", "张三");
        signIn(phone, "secret1");
        MomentsFragment feed = app.waitForFragment(MomentsFragment.class, 5000);
        ((ViewGroup) feed.getView().findViewById(R.id.navigation_bar_right)).getChildAt(0).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("只有认证荟员才可使用该功能", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        app.waitForScreen(AddCardActivity.class, 5000);
        assertEquals(0, app.launched(PublishMomentActivity.class));
    }
}
