package com.raldebex.android.modules.moments.controllers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.GridView;

import com.raldebex.android.R;
import com.raldebex.android.modules.common.album.ImageBucketActivity;
import com.raldebex.android.modules.moments.MomentsTestCase;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

public class PublishMomentTest extends MomentsTestCase {
    @Test
    public void momentWithPicturesFromAlbumAndCameraIsSent() throws Exception {
        String phone = newPhone();
        String[] me = newUser(phone, "secret1", "张三");
        String[] friend = newUser(newPhone(), "secret1", "李四");
        friends(me, friend);
        verify(me, phone);
        album(picture("a"), picture("b"));
        signIn(phone, "secret1");
        MomentsFragment feed = app.waitForFragment(MomentsFragment.class, 5000);
        ((ViewGroup) feed.getView().findViewById(R.id.navigation_bar_right)).getChildAt(0).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        app.step();
        PublishMomentActivity publish = app.waitForScreen(PublishMomentActivity.class, 5000);
        app.click(R.id.activity_selectimg_send);
        assertEquals("请输入内容或者选择图片", ShadowToast.getTextOfLatestToast());

        GridView grid = app.view(R.id.noScrollgridview);
        // the camera takes one
        grid.performItemClick(null, 0, 0);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.item_popupwindows_camera).performClick();
        Intent camera = shadowOf(publish).getNextStartedActivityForResult().intent;
        save(picture("c"), ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        shadowOf(publish).receiveResult(camera, Activity.RESULT_OK, null);
        // the album gives two
        grid.performItemClick(null, 0, 0);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
        app.waitForScreen(ImageBucketActivity.class, 5000);
        ((GridView) app.view(R.id.gridview)).performItemClick(null, 0, 0);
        app.step();
        GridView pictures = app.view(R.id.gridview);
        app.step();
        for (int i = 0; i < 2; i++) pictures.getAdapter().getView(i, null, pictures).findViewById(R.id.image).performClick();
        app.click(R.id.btn_finish);
        app.waitForScreen(PublishMomentActivity.class, 5000);
        app.waitFor("3 pictures", 5000, () -> grid.getAdapter().getCount() == 4);
        // preview the first and remove it
        grid.performItemClick(null, 0, 0);
        app.step();
        app.click(R.id.photo_bt_del);
        app.click(R.id.photo_bt_enter);
        app.waitFor("2 pictures", 5000, () -> grid.getAdapter().getCount() == 3);

        app.type(R.id.et_text, "今天天气好");
        app.click(R.id.activity_selectimg_send);
        app.waitForFragment(MomentsFragment.class, 10000);
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        JSONObject sent = api("state__dynamicsForUser", "session", friend[1], "uid", me[0]).getJSONArray("re_result").getJSONObject(0);
        System.out.println("SENT " + sent);
        assertEquals(2, sent.getJSONArray("attachment").length());
    }

    private static Bitmap picture(String name) {
        return Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
    }

    private static String save(Bitmap b, String path) throws Exception {
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return path;
    }

    /** The device's gallery holds these pictures, in one album. */
    private static void album(Bitmap... pictures) throws Exception {
        MatrixCursor rows = new MatrixCursor(new String[] {"_id", "_data", "bucket_id", "bucket_display_name"});
        for (int i = 0; i < pictures.length; i++) {
            String path = save(pictures[i], RuntimeEnvironment.getApplication().getExternalFilesDir(null) + "/DCIM/p" + i + ".jpg");
            rows.addRow(new Object[] {i, path, "1", "相机"});
        }
        provider("media", rows);
    }
}
