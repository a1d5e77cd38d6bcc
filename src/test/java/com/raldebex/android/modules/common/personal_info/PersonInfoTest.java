package com.raldebex.android.modules.common.personal_info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.raldebex.android.AppTestCase;
import com.raldebex.android.R;
import com.raldebex.android.manager.UserManager;
import com.raldebex.android.modules.common.album.ImageBucketActivity;
import com.raldebex.android.modules.common.personal_info.controllers.PersonInfoActivity;
import com.raldebex.android.modules.launcher.controllers.MainActivity;
import com.raldebex.android.modules.mine.AddCardActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;

public class PersonInfoTest extends AppTestCase {
    @Test
    public void userWithoutANameFillsInTheProfileWithAnAlbumAvatarThenSkipsTheCard() throws Exception {
        String phone = newPhone();
        String uid = newUser(phone, "secret1", null)[0];
        albumWithOneImage();
        openLoginForm();
        logIn(phone, "secret1");
        app.waitForScreen(PersonInfoActivity.class, 15000);

        app.click(R.id.Custom_Image_Login_Icon);
        app.tap(R.id.item_popupwindows_Photo);
        app.waitForScreen(ImageBucketActivity.class, 5000);
        app.<GridView>view(R.id.gridview).performItemClick(null, 0, 0);
        app.step();
        GridView images = app.view(R.id.gridview);
        images.getAdapter().getView(0, null, images).findViewById(R.id.image).performClick();
        app.click(R.id.btn_finish);
        app.waitFor("the crop", 5000, () -> app.outside() != null);
        app.answer(Activity.RESULT_OK, new Intent());

        edit(R.id.Linerlayout_Loginname, "王五");
        app.click(R.id.Linerlayout_Gender);
        app.tap(R.id.item_popupwindows_male);
        app.click(R.id.Linerlayout_Social_Identity);
        pick(1); // 企业家
        app.click(R.id.Linerlayout_Issue_Areas);
        pick(0, 4); // 金融, 互联网
        edit(R.id.Linerlayout_Employer, "某公司");
        edit(R.id.Linerlayout_Post, "经理");
        ((ViewGroup) app.view(R.id.navigation_bar_right)).getChildAt(0).performClick();
        app.waitForScreen(AddCardActivity.class, 15000);

        JSONObject me = api("state__getUserInfo", "session", UserManager.getInstance().getUser().getSession(), "id", uid)
                .getJSONArray("re_result").getJSONObject(0);
        JSONObject profile = me.getJSONObject("profile");
        assertEquals("王五", me.getString("nickname"));
        assertNotEquals("0", me.getString("avatar"));
        assertEquals(1, profile.getInt("gender"));
        assertEquals(2, profile.getInt("social_identity"));
        assertEquals("企业家", profile.getString("social_identity_label"));
        assertEquals("某公司", profile.getString("company"));
        assertEquals("经理", profile.getString("position"));
        assertEquals("[1,5]", me.getJSONArray("focusareas").toString());

        ((ViewGroup) app.view(R.id.navigation_bar_right)).getChildAt(0).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        app.waitForScreen(MainActivity.class, 5000);
    }

    private void edit(int row, String text) {
        app.click(row);
        app.<EditText>shown(R.id.editText_content).setText(text);
        app.tap(R.id.positiveButton);
    }

    private void pick(int... items) {
        GridView tags = app.shown(R.id.GridView_content);
        for (int i : items) {
            tags.performItemClick(null, i, i);
        }
        app.tap(R.id.confirm_positiveButton);
    }

    /** The phone's media store holds one picture in one album. */
    private static void albumWithOneImage() throws Exception {
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.jpg");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            @Override
            public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
                MatrixCursor c = new MatrixCursor(columns);
                c.addRow(new Object[] {1, image.getPath(), "b1", "相机"});
                return c;
            }

            public boolean onCreate() { return true; }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues v) { return null; }
            public int delete(Uri uri, String w, String[] a) { return 0; }
            public int update(Uri uri, ContentValues v, String w, String[] a) { return 0; }
        });
    }
}
