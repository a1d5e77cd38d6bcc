package com.raldebex.android.modules.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.raldebex.android.AppTestCase;
import com.raldebex.android.R;
import com.raldebex.android.manager.UserManager;
import com.raldebex.android.modules.common.album.ImageBucketActivity;
import com.raldebex.android.modules.common.album.ImageGridFragment;
import com.raldebex.android.modules.launcher.controllers.MainActivity;
import com.raldebex.android.modules.setting.personalinfo_controllers.IssueAreasSelectFragment;
import com.raldebex.android.modules.setting.view.WheelView;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PersonalInformationTest extends AppTestCase {
    @Test
    public void editedProfileIsHeldByTheServerAndShownOnReopening() throws Exception {
        String phone = newPhone();
        String uid = newUser(phone, "secret1", "王五")[0];
        albumHolds(picture());
        signIn(phone, "secret1");
        app.click(R.id.main_tab3_layout);
        app.click(R.id.Ly_user_message);
        app.waitForScreen(PersonalInformationActivity.class, 5000);

        app.click(R.id.Custom_Image_Login_Icon);
        app.tap(R.id.item_popupwindows_Photo);
        app.waitForScreen(ImageBucketActivity.class, 5000);
        GridView albums = app.view(R.id.gridview);
        albums.performItemClick(albums.getChildAt(0), 0, 0);
        View grid = app.waitForFragment(ImageGridFragment.class, 5000).getView();
        ((GridView) grid.findViewById(R.id.gridview)).getChildAt(0).findViewById(R.id.image).performClick();
        grid.findViewById(R.id.btn_finish).performClick();
        app.waitFor("the crop", 5000, () -> app.outside() != null);
        app.answer(Activity.RESULT_OK, new Intent());

        edit(R.id.Linerlayout_Loginname, "王小五");
        app.click(R.id.Linerlayout_Gender);
        app.tap(R.id.item_popupwindows_female);
        app.click(R.id.Linerlayout_Date_Birth);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(1990, 4, 20);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.click(R.id.Linerlayout_Native_Land);
        app.<WheelView>shown(R.id.country).setCurrentItem(19);
        app.<WheelView>shown(R.id.city).setCurrentItem(2);
        app.tap(R.id.positiveButton);
        pick(R.id.Linerlayout_Social_Identity, 2);
        pick(R.id.Linerlayout_Issue_Areas, 0, 1);
        edit(R.id.Linerlayout_Employer, "某银行");
        edit(R.id.Linerlayout_Post, "行长");
        ((android.view.ViewGroup) app.view(R.id.navigation_bar_right)).getChildAt(0).performClick();
        app.waitForScreen(MainActivity.class, 10000);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

        JSONObject held = api("state__getUserInfo", "session", UserManager.getInstance().getUser().getSession(), "id", uid).getJSONArray("re_result")
                .getJSONObject(0);
        assertEquals("王小五", held.getString("nickname"));
        assertNotEquals("0", held.getString("avatar"));
        assertEquals("[1,2]", held.getJSONArray("focusareas").toString());
        JSONObject profile = held.getJSONObject("profile");
        assertEquals(0, profile.getInt("gender"));
        assertEquals("律师", profile.getString("social_identity_label"));
        assertEquals("广东 深圳", profile.getString("hometown"));
        assertEquals("某银行", profile.getString("company"));

        app.click(R.id.Ly_user_message);
        app.waitForScreen(PersonalInformationActivity.class, 5000);
        String[] shown = {"王小五", "女", "1990年05月20日", "律师", "金融,法律", "广东 深圳", "某银行", "行长"};
        int[] fields = {R.id.Edit_Loginname, R.id.Edit_Gender, R.id.Edit_Date_Birth, R.id.Edit_Social_Identity,
                R.id.Edit_Issue_Areas, R.id.Edit_Native_Land, R.id.Edit_Employer, R.id.Edit_Post};
        for (int i = 0; i < fields.length; i++) {
            assertEquals(shown[i], app.<TextView>view(fields[i]).getText().toString());
        }
    }

    private void edit(int row, String text) {
        app.click(row);
        app.<EditText>shown(R.id.editText_content).setText(text);
        app.tap(R.id.positiveButton);
    }

    private void pick(int row, int... items) {
        app.click(row);
        View picker = app.waitForFragment(IssueAreasSelectFragment.class, 5000).getView();
        GridView grid = picker.findViewById(R.id.GridView_content);
        for (int i : items) {
            grid.performItemClick(grid.getChildAt(i), i, i);
        }
        picker.findViewById(R.id.confirm_positiveButton).performClick();
        app.step();
    }

    /** A photo on the phone. */
    private static String picture() throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "IMG_1.jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f.getPath();
    }

    /** The phone's image store (MediaStore) holding one album with this photo. */
    private static void albumHolds(String path) {
        provider("media", columns -> {
            MatrixCursor c = new MatrixCursor(columns);
            c.addRow(new Object[] {"1", path, "b1", "相机"});
            return c;
        });
    }
}
