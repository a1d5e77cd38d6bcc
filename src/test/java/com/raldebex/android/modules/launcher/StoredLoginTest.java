package com.raldebex.android.modules.launcher;

import static org.junit.Assert.assertEquals;

import com.raldebex.android.AppTestCase;
import com.raldebex.android.manager.UserManager;
import com.raldebex.android.modules.launcher.controllers.MainActivity;
import com.raldebex.android.modules.login_register.controllers.LoginRegisterActivity;

import org.json.JSONObject;
import org.junit.Test;

public class StoredLoginTest extends AppTestCase {
    @Test
    public void nextStartFetchesTheStoredUsersInfoAndGoesStraightToTheMainScreen() throws Exception {
        String phone = newPhone();
        newUser(phone, "secret1", "张三");
        signIn(phone, "secret1");
        while (app.current() != null) {
            app.current().finish();
            app.step();
        }
        api("state__modifyUser", "session", UserManager.getInstance().getUser().getSession(),
                "profile", new JSONObject().put("company", "新公司").toString());

        app.launch();
        app.waitForScreen(MainActivity.class, 15000);
        assertEquals(1, app.launched(LoginRegisterActivity.class));
        assertEquals("新公司", UserManager.getInstance().getUserInfo().getProfile().getCompany());
    }
}
