package com.raldebex.android.modules.moments.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.raldebex.android.R;
import com.raldebex.android.modules.moments.MomentsTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class DeleteMomentTest extends MomentsTestCase {
    @Test
    public void ownMomentGoesAfterTheConfirmDialog() throws Exception {
        String phone = newPhone();
        String[] me = newUser(phone, "secret1", "张三");
        String[] friend = newUser(newPhone(), "secret1", "李四");
        befriend(friend, me);
        post(friend, "朋友的");
        post(me, "我的");
        signIn(phone, "secret1");
        app.waitForFragment(MomentsFragment.class, 5000);
        ListView list = app.view(R.id.lv_moment);
        app.waitFor("the moments", 10000, () -> list.getAdapter().getCount() == 4);
        assertEquals(View.INVISIBLE, row(list, 2).findViewById(R.id.tv_delete).getVisibility());

        row(list, 1).findViewById(R.id.tv_delete).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要删除这条动态吗？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        app.step();
        assertTrue(texts(row(list, 1)).contains("我的"));
        row(list, 1).findViewById(R.id.tv_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        app.waitFor("the deletion", 5000, () -> momentsOf(me, friend).length() == 0);
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(texts(row(list, 1)).contains("朋友的"));
    }
}
