package com.raldebex.android.modules.setting;

import static org.junit.Assert.assertNull;

import android.view.ViewGroup;

import com.raldebex.android.AppTestCase;
import com.raldebex.android.R;
import com.raldebex.android.config.UserConfig;
import com.raldebex.android.manager.UserManager;
import com.raldebex.android.modules.launcher.controllers.MainActivity;
import com.raldebex.android.modules.login_register.controllers.LoginFragment;
import com.raldebex.android.modules.mine.MyCenterFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LogoutTest extends AppTestCase {
    @Test
    public void logOutInSettingsAndAStaleSessionBothEndTheLogin() throws Exception {
        String phone = newPhone();
        newUser(phone, "secret1", "张三");
        signIn(phone, "secret1");
        openSettings();
        app.click(R.id.Linerlayout_outLogin);
        app.tap(R.id.positiveButton);
        app.waitFor("every screen to close", 5000, () -> app.current() == null);
        assertNull(UserManager.getInstance().getUser());
        assertNull(UserConfig.getInstance().getString("key.user.session", null));
        restart();

        logIn(phone, "secret1");
        app.waitForScreen(MainActivity.class, 15000);
        api("login", "phone", phone, "password", "secret1");
        openSettings();
        app.current().finish();
        app.waitFor("every screen to close", 10000, () -> app.current() == null);
        // the screens close from the executor's thread; the toast comes from the main thread's copy
        app.waitFor("the stale-session toast", 5000, () -> "你的账号已在其他终端登录".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(UserManager.getInstance().getUser());
        restart();
    }

    private void openSettings() {
        app.click(R.id.main_tab3_layout);
        ((ViewGroup) app.fragment(MyCenterFragment.class).getView().findViewById(R.id.navigation_bar_right))
                .getChildAt(0).performClick();
        app.waitForScreen(SettingMainActivity.class, 5000);
    }

    /** Starts the app again and waits for the login form. */
    private void restart() {
        app.launch();
        app.waitForFragment(LoginFragment.class, 15000);
    }
}
