package com.raldebex.android.modules.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.raldebex.android.AppTestCase;
import com.raldebex.android.R;
import com.raldebex.android.modules.launcher.controllers.GuideActivity;
import com.raldebex.android.modules.launcher.controllers.LauncherActivity;
import com.raldebex.android.modules.login_register.controllers.LoginFragment;
import com.raldebex.android.modules.login_register.controllers.LoginRegisterActivity;

import org.junit.Test;

public class StartChainTest extends AppTestCase {
    @Test
    public void firstRunShowsTheGuideThenTheLoginFormLaterRunsGoStraightToIt() {
        app.launch();
        assertTrue(app.current() instanceof LauncherActivity);
        app.waitForScreen(GuideActivity.class, 15000);
        app.passGuide();
        app.waitForScreen(LoginRegisterActivity.class, 5000);
        app.waitForFragment(LoginFragment.class, 5000);
        app.view(R.id.et_account_name);

        app.current().finish();
        app.step();
        app.launch();
        app.waitForScreen(LoginRegisterActivity.class, 15000);
        assertEquals(1, app.launched(GuideActivity.class));
    }
}
