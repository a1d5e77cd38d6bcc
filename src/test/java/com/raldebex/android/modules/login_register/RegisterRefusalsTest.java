package com.raldebex.android.modules.login_register;

import static org.junit.Assert.assertEquals;

import com.raldebex.android.AppTestCase;
import com.raldebex.android.R;
import com.raldebex.android.modules.login_register.controllers.RegisterFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RegisterRefusalsTest extends AppTestCase {
    @Test
    public void wrongCodeMalformedPhoneAndShortPasswordAreRefused() throws Exception {
        String phone = newPhone();
        openLoginForm();
        app.click(R.id.btn_register);
        app.waitForFragment(RegisterFragment.class, 5000);
        app.type(R.id.et_account_name, "1380013800");
        app.click(R.id.btn_verify_code);
        assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
        app.type(R.id.et_verify_code, "123456");
        app.type(R.id.et_password, "secret1");
        app.click(R.id.btn_register);
        assertEquals("手机号码填写错误", ShadowToast.getTextOfLatestToast());

        app.type(R.id.et_account_name, phone);
        app.type(R.id.et_password, "abc12");
        app.click(R.id.btn_register);
        assertEquals("密码填写错误", ShadowToast.getTextOfLatestToast());

        app.click(R.id.btn_verify_code);
        app.waitFor("the code", 10000, () -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        String wrong = sms(phone).equals("000000") ? "111111" : "000000";
        app.type(R.id.et_verify_code, wrong);
        app.type(R.id.et_password, "secret1");
        app.click(R.id.btn_register);
        app.waitFor("the server's refusal", 10000, () -> "验证码错误(2012)".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2005, api("login", "phone", phone, "password", "secret1").getInt("re_code"));
    }
}
