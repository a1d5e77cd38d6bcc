package com.raldebex.android.modules.setting;

import android.app.Activity;
import android.view.ViewGroup;

import com.raldebex.android.AppTestCase;
import com.raldebex.android.R;
import com.raldebex.android.modules.mine.MyCenterFragment;

/** Helpers for the settings screens' tests. */
public abstract class SettingTestCase extends AppTestCase {
    /** From the main screen: the Me tab's settings button, then the given row of the settings. */
    protected <T extends Activity> T settings(int row, Class<T> screen) {
        app.click(R.id.main_tab3_layout);
        ((ViewGroup) app.fragment(MyCenterFragment.class).getView().findViewById(R.id.navigation_bar_right))
                .getChildAt(0).performClick();
        app.waitForScreen(SettingMainActivity.class, 5000);
        return open(row, screen);
    }

    protected <T extends Activity> T open(int row, Class<T> screen) {
        app.click(row);
        return app.waitForScreen(screen, 5000);
    }

    /** Goes back (finishing screens) to the given one. */
    protected void back(Class<? extends Activity> to) {
        while (!to.isInstance(app.current())) {
            app.current().finish();
            app.step();
        }
    }
}
