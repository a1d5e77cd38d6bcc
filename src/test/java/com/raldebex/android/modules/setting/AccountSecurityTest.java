package com.raldebex.android.modules.setting;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.raldebex.android.R;
import com.raldebex.android.modules.launcher.controllers.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AccountSecurityTest extends SettingTestCase {
    @Test
    public void showsTheAccountAndChangesThePasswordBySmsCode() throws Exception {
        String phone = newPhone();
        newUser(phone, "secret1", "张三");
        signIn(phone, "secret1");
        settings(R.id.RelativeLayout_AccountSecurity, AccountSecurityActivity.class);
        assertEquals(phone, app.<TextView>view(R.id.Txt_usernumber).getText().toString());

        open(R.id.RelativeLayout_Change_Password, ChangePasswordActivity.class);
        app.type(R.id.edit_account_name, phone);
        app.click(R.id.btn_code);
        app.waitFor("the code", 5000, () -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        app.type(R.id.edit_code, sms(phone));
        app.type(R.id.edit_newpassword, "secret2");
        app.click(R.id.btn_commit);
        app.waitForScreen(AccountSecurityActivity.class, 5000);
        assertEquals("修改密码成功！", ShadowToast.getTextOfLatestToast());

        back(SettingMainActivity.class);
        app.click(R.id.Linerlayout_outLogin);
        app.tap(R.id.positiveButton);
        app.waitFor("the app to close", 5000, () -> app.current() == null);
        openLoginForm();
        logIn(phone, "secret1");
        app.waitFor("the refusal", 5000, () -> "密码错误(2004)".equals(ShadowToast.getTextOfLatestToast()));
        logIn(phone, "secret2");
        app.waitForScreen(MainActivity.class, 15000);
    }
}
