package com.raldebex.android.modules.moments.controllers.image_review;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ListView;

import com.raldebex.android.R;
import com.raldebex.android.modules.message.controllers.ShowImageFragment;
import com.raldebex.android.modules.moments.MomentsTestCase;
import com.raldebex.android.modules.moments.controllers.MomentsFragment;
import com.raldebex.android.modules.moments.views.NoScrollGridView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

public class ImageReviewTest extends MomentsTestCase {
    @Test
    public void onePictureAndSeveralFullScreenAndOneSaved() throws Exception {
        String phone = newPhone();
        String[] me = newUser(phone, "secret1", "张三");
        String[] friend = newUser(newPhone(), "secret1", "李四");
        befriend(friend, me);
        String a = upload(friend, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        String b = upload(friend, Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888));
        String c = upload(friend, Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        post(friend, "一张", "attachment", "[\"" + a + "\"]");
        post(friend, "多张", "attachment", "[\"" + b + "\",\"" + c + "\"]");
        signIn(phone, "secret1");
        app.waitForFragment(MomentsFragment.class, 5000);
        ListView feed = app.view(R.id.lv_moment);
        app.waitFor("the feed", 10000, () -> feed.getAdapter().getCount() == 4);

        row(feed, 2).findViewById(R.id.iv_single_picture).performClick();
        ShowImageFragment one = app.waitForFragment(ShowImageFragment.class, 5000);
        ImageView big = one.getView().findViewById(R.id.img);
        app.waitFor("the picture", 10000, () -> big.getDrawable() != null && big.getDrawable().getIntrinsicWidth() == 64);
        app.current().onBackPressed();
        app.waitFor("the feed", 5000, () -> app.fragment(ShowImageFragment.class) == null);

        NoScrollGridView grid = row(feed, 1).findViewById(R.id.iv_multi_picture);
        grid.getChildAt(1).findViewById(R.id.iv_picture).performClick();
        app.waitForScreen(ImageReviewActivity.class, 5000);
        AlbumViewPager pager = app.view(R.id.viewpager);
        assertEquals(1, pager.getCurrentItem());
        app.waitFor("the pictures", 10000, () -> pager.getChildCount() == 2
                && ((ImageView) pager.getChildAt(0)).getDrawable() != null
                && ((ImageView) pager.getChildAt(1)).getDrawable() != null);
        // the page first added is the one shown: the tapped (second) picture
        assertEquals(40, ((ImageView) pager.getChildAt(0)).getDrawable().getIntrinsicWidth());
        // a long press offers to save it to the gallery
        long t = SystemClock.uptimeMillis();
        pager.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        app.run(800);
        pager.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        app.waitFor("the save", 10000, () -> "图片保存成功".equals(ShadowToast.getTextOfLatestToast()));
        ShadowContentResolver.InsertStatement saved = shadowOf(app.current().getContentResolver()).getInsertStatements().get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, saved.getUri());
    }
}
