package com.raldebex.android.modules.login_register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.raldebex.android.AppTestCase;
import com.raldebex.android.R;
import com.raldebex.android.manager.UserManager;
import com.raldebex.android.modules.launcher.controllers.MainActivity;
import com.raldebex.android.modules.message.controllers.ChatFragment;
import com.raldebex.android.modules.mine.MyCenterFragment;
import com.raldebex.android.modules.moments.controllers.MomentsFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestCase {
    @Test
    public void wrongPasswordIsRefusedThenTheUserLandsOnTheThreeTabsWithPush() throws Exception {
        String phone = newPhone();
        String uid = newUser(phone, "secret1", "张三")[0];
        String[] other = newUser(newPhone(), "secret2", "李四");
        openLoginForm();
        logIn(phone, "secret9");
        app.waitFor("the server's refusal", 10000, () -> "密码错误(2004)".equals(ShadowToast.getTextOfLatestToast()));
        app.type(R.id.et_password, "secret1");
        app.click(R.id.btn_login);
        app.waitForScreen(MainActivity.class, 15000);
        assertEquals(uid, UserManager.getInstance().getUser().getUid());
        assertNotNull(app.fragment(MomentsFragment.class));
        assertNotNull(app.fragment(ChatFragment.class));
        assertNotNull(app.fragment(MyCenterFragment.class));
        ViewPager pager = app.view(R.id.viewpager);
        app.click(R.id.main_tab3_layout);
        assertEquals(2, pager.getCurrentItem());
        app.click(R.id.main_tab1_layout);
        assertEquals(0, pager.getCurrentItem());

        app.run(2000);
        say(other, uid, "你好");
        View dot = app.view(R.id.v_red_mms_point);
        app.waitFor("the pushed message's dot", 10000, () -> dot.getVisibility() == View.VISIBLE);
    }
}
