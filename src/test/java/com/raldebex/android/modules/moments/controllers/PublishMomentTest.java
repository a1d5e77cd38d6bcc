package com.raldebex.android.modules.moments.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ListView;

import com.raldebex.android.R;
import com.raldebex.android.modules.common.album.ImageBucketActivity;
import com.raldebex.android.modules.moments.MomentsTestCase;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class PublishMomentTest extends MomentsTestCase {
    @Test
    public void momentWithPicturesFromCameraAndAlbumIsSent() throws Exception {
        String phone = newPhone();
        String[] me = newUser(phone, "secret1", "张三");
        String[] friend = newUser(newPhone(), "secret1", "李四");
        befriend(friend, me);
        verify(me, phone);
        // the device's album holds two pictures
        MatrixCursor album = new MatrixCursor(new String[] {"_id", "_data", "bucket_id", "bucket_display_name"});
        for (int i = 0; i < 2; i++) {
            album.addRow(new Object[] {i, save(RuntimeEnvironment.getApplication().getExternalFilesDir(null) + "/DCIM/p" + i + ".jpg"), "1", "相机"});
        }
        provider("media", columns -> album);
        signIn(phone, "secret1");
        openPublish();
        app.click(R.id.activity_selectimg_send);
        assertEquals("请输入内容或者选择图片", ShadowToast.getTextOfLatestToast());

        GridView grid = app.view(R.id.noScrollgridview);
        grid.performItemClick(null, 0, 0);
        app.tap(R.id.item_popupwindows_camera);
        save(((Uri) app.outside().getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        app.answer(Activity.RESULT_OK, null);
        grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
        app.tap(R.id.item_popupwindows_Photo);
        app.waitForScreen(ImageBucketActivity.class, 5000);
        ((GridView) app.view(R.id.gridview)).performItemClick(null, 0, 0);
        app.step();
        GridView pictures = app.view(R.id.gridview);
        for (int i = 0; i < 2; i++) {
            pictures.getAdapter().getView(i, null, pictures).findViewById(R.id.image).performClick();
        }
        app.click(R.id.btn_finish);
        app.waitForScreen(PublishMomentActivity.class, 5000);
        app.waitFor("3 pictures and the add cell", 5000, () -> grid.getAdapter().getCount() == 4);
        // the first one previewed and removed
        grid.performItemClick(null, 0, 0);
        app.step();
        app.click(R.id.photo_bt_del);
        app.click(R.id.photo_bt_enter);
        app.waitFor("2 pictures", 5000, () -> grid.getAdapter().getCount() == 3);

        app.type(R.id.et_text, "今天天气好");
        app.click(R.id.activity_selectimg_send);
        app.waitForFragment(MomentsFragment.class, 10000);
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        JSONObject sent = momentsOf(me, friend).getJSONObject(0);
        assertEquals("今天天气好", sent.getString("content"));
        assertEquals(2, sent.getJSONArray("attachment").length());
        ListView list = app.fragment(MomentsFragment.class).getView().findViewById(R.id.lv_moment);
        assertTrue(texts(row(list, 1)).contains("今天天气好"));
    }

    /** A picture file at this path (as a camera or the album leaves it). */
    private static String save(String path) throws Exception {
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return path;
    }
}
