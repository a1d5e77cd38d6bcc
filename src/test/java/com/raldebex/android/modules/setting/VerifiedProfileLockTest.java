package com.raldebex.android.modules.setting;

import static common.android.lib.util.AESUtil.encryptDatas;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.raldebex.android.AppTestCase;
import com.raldebex.android.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class VerifiedProfileLockTest extends AppTestCase {
    @Test
    public void aVerifiedMemberCannotChangeNameGenderOrBirthdayButOthersCan() throws Exception {
        String phone = newPhone();
        String[] me = newUser(phone, "secret1", "张三");
        api("state__bindCredit", "session", me[1], "realname", encryptDatas("张三"), "mancard",
                encryptDatas("110101199001011234"), "bankcard", encryptDatas("6222000011111234"), "phone", phone);
        signIn(phone, "secret1");
        app.click(R.id.main_tab3_layout);
        app.click(R.id.Ly_user_message);
        app.waitForScreen(PersonalInformationActivity.class, 5000);
        for (int row : new int[] {R.id.Linerlayout_Loginname, R.id.Linerlayout_Gender, R.id.Linerlayout_Date_Birth}) {
            ShadowToast.reset();
            app.click(row);
            assertEquals("认证荟员不可更改此信息", ShadowToast.getTextOfLatestToast());
        }
        app.click(R.id.Linerlayout_Post);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
