package com.raldebex.android.modules.login_register;

import static org.junit.Assert.assertEquals;

import com.raldebex.android.AppTestCase;
import com.raldebex.android.R;
import com.raldebex.android.modules.launcher.controllers.MainActivity;
import com.raldebex.android.modules.login_register.controllers.ForgetPasswordFragment;
import com.raldebex.android.modules.login_register.controllers.LoginFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ForgetPasswordTest extends AppTestCase {
    @Test
    public void resetsThePasswordWithAnSmsCodeThenLogsInWithIt() throws Exception {
        String phone = newPhone();
        newUser(phone, "secret1", "张三");
        openLoginForm();
        app.click(R.id.btn_forget_password);
        app.waitForFragment(ForgetPasswordFragment.class, 5000);
        app.type(R.id.et_account_name, phone);
        app.click(R.id.btn_verify_code);
        app.waitFor("the countdown", 10000, () -> !app.view(R.id.btn_verify_code).isEnabled());
        app.type(R.id.et_verify_code, sms(phone));
        app.type(R.id.et_password, "secret2");
        app.type(R.id.et_again_password, "secret3");
        app.click(R.id.btn_commit);
        assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
        app.type(R.id.et_again_password, "secret2");
        app.click(R.id.btn_commit);
        app.waitForFragment(LoginFragment.class, 10000);
        assertEquals("密码重置成功，请用新密码登录", ShadowToast.getTextOfLatestToast());

        logIn(phone, "secret2");
        app.waitForScreen(MainActivity.class, 15000);
        assertEquals(2004, api("login", "phone", phone, "password", "secret1").getInt("re_code"));
    }
}
