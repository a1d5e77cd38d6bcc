package com.raldebex.android.modules.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldebex.android.AppTestCase;
import com.raldebex.android.R;
import com.raldebex.android.modules.contacts.controllers.ContactsActivity;
import com.raldebex.android.modules.launcher.controllers.MainActivity;
import com.raldebex.android.modules.moments.controllers.UserMomentsFragment;
import com.raldebex.android.modules.setting.PersonalInformationActivity;
import com.raldebex.android.modules.setting.SettingMainActivity;

import org.json.JSONObject;
import org.junit.Test;

public class MyCenterTest extends AppTestCase {
    @Test
    public void meTabShowsOwnSummaryAndOpensEachEntry() throws Exception {
        String phone = newPhone();
        String[] me = newUser(phone, "secret1", "李四");
        api("state__modifyUser", "session", me[1], "profile", new JSONObject().put("gender", 0)
                .put("social_identity", 0).put("social_identity_label", "律师").put("company", "某律所")
                .put("position", "合伙人").toString());
        signIn(phone, "secret1");
        app.click(R.id.main_tab3_layout);
        View page = app.waitForFragment(MyCenterFragment.class, 5000).getView();
        assertEquals("李四", text(page, R.id.Txt_login_name));
        assertEquals("律师", text(page, R.id.Txt_Attributes));
        assertEquals("某律所", text(page, R.id.Txt_company));
        assertEquals("合伙人", text(page, R.id.Txt_position));
        ImageView sex = page.findViewById(R.id.Image_Sex);
        assertEquals(R.drawable.woman, shadowOf(sex.getDrawable()).getCreatedFromResId());

        ViewGroup right = page.findViewById(R.id.navigation_bar_right);
        open(right.getChildAt(0), SettingMainActivity.class);
        open(page.findViewById(R.id.Ly_user_message), PersonalInformationActivity.class);
        open(page.findViewById(R.id.Image_edit_profile), PersonalInformationActivity.class);
        open(page.findViewById(R.id.Linerlayout_Consumer_inquiries), ConsumerInquiriesActivity.class);
        open(page.findViewById(R.id.Linerlayout_Friends_List), ContactsActivity.class);
        page.findViewById(R.id.Linerlayout_Circle_Records).performClick();
        app.waitForFragment(UserMomentsFragment.class, 5000);
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private void open(View entry, Class<? extends android.app.Activity> screen) {
        entry.performClick();
        app.waitForScreen(screen, 5000);
        app.current().finish();
        app.waitForScreen(MainActivity.class, 5000);
    }
}
