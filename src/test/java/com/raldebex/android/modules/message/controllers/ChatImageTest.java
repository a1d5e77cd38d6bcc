package com.raldebex.android.modules.message.controllers;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ListView;

import com.raldebex.android.R;
import com.raldebex.android.modules.common.album.ImageBucketActivity;
import com.raldebex.android.modules.common.album.ImageGridFragment;
import com.raldebex.android.modules.common.emoji_input.SendMediaFragment;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;

/** Images in a chat: one from the album, one from the camera, then one full screen. */
public class ChatImageTest extends ChatTestCase {
    @Test
    public void sendPhotosAndViewOne() throws Exception {
        String[] li = newUser(newPhone(), "secret1", "李四");
        signInWith(li);
        // a photo in the device's gallery
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DISPLAY_NAME, "a.jpg");
        row.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        ContentResolver resolver = app.current().getContentResolver();
        Cursor c = resolver.query(resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row), null, null, null, null);
        c.moveToFirst();
        jpeg(new File(c.getString(c.getColumnIndex(MediaStore.Images.Media.DATA))));
        ChatMessageFragment chat = openChat("李四");
        ListView list = in(chat, R.id.lv_chat);

        click(chat, R.id.btn_add);
        click(app.waitForFragment(SendMediaFragment.class, 5000), R.id.btn_album);
        ((GridView) app.waitForScreen(ImageBucketActivity.class, 5000).findViewById(R.id.gridview)).performItemClick(null, 0, 0);
        app.step();
        ImageGridFragment grid = app.waitForFragment(ImageGridFragment.class, 5000);
        GridView images = in(grid, R.id.gridview);
        images.getAdapter().getView(0, null, images).findViewById(R.id.image).performClick();
        click(grid, R.id.btn_finish);
        app.waitFor("the album image at 李四", 10000, () -> inbox(li).contains("\"type\":1"));

        click(chat, R.id.btn_add);
        in(app.waitForFragment(SendMediaFragment.class, 5000), R.id.btn_camera).performClick();
        app.waitFor("the camera", 5000, () -> app.outside() != null);
        jpeg(new File(app.outside().<android.net.Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getPath()));
        app.answer(Activity.RESULT_OK, null);
        app.waitFor("both images at 李四", 10000, () -> inbox(li).split("\"type\":1").length == 3);
        assertEquals(2, list.getAdapter().getCount());

        list.getAdapter().getView(1, null, list).findViewById(R.id.iv_image).performClick();
        ViewPager pager = app.waitForScreen(ShowImageActivity.class, 5000).findViewById(R.id.vp_viewPager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
    }

    private static File jpeg(File file) throws Exception {
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }
}
