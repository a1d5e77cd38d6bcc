package com.raldebex.android.modules.login_register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import com.raldebex.android.AppTestCase;
import com.raldebex.android.R;
import com.raldebex.android.manager.UserManager;
import com.raldebex.android.modules.common.personal_info.controllers.PersonInfoActivity;
import com.raldebex.android.modules.login_register.controllers.RegisterFragment;
import com.raldebex.android.modules.webview.WebViewActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RegisterTest extends AppTestCase {
    @Test
    public void registersWithAnSmsCodeThenFillsInTheProfile() throws Exception {
        String phone = newPhone();
        openLoginForm();
        app.click(R.id.btn_register);
        app.waitForFragment(RegisterFragment.class, 5000);
        app.click(R.id.Txt_Services_Agreement);
        WebViewActivity agreement = app.waitForScreen(WebViewActivity.class, 5000);
        assertTrue(agreement.getIntent().getDataString().endsWith("#content.html?label=agreement"));
        agreement.finish();
        app.waitForFragment(RegisterFragment.class, 5000);

        app.type(R.id.et_account_name, phone);
        Button getCode = app.view(R.id.btn_verify_code);
        app.click(R.id.btn_verify_code);
        app.waitFor("the countdown", 10000, () -> getCode.getText().toString().endsWith("秒后重新获取"));
        assertFalse(getCode.isEnabled());
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
        app.type(R.id.et_verify_code, sms(phone));
        app.type(R.id.et_password, "secret1");
        app.click(R.id.btn_register);
        app.waitForScreen(PersonInfoActivity.class, 10000);
        assertEquals(phone, UserManager.getInstance().getUser().getMobile());
        assertEquals(0, api("login", "phone", phone, "password", "secret1").getInt("re_code"));
    }
}
