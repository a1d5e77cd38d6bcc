package com.raldebex.android.modules.login_register;

import static org.junit.Assert.assertEquals;

import com.raldebex.android.AppTestCase;
import com.raldebex.android.manager.UserManager;

import org.junit.Test;

public class LoginTest extends AppTestCase {
    @Test
    public void userWithACompleteProfileLandsOnTheMainScreen() throws Exception {
        String phone = newPhone();
        String uid = newUser(phone, "secret1", "张三")[0];
        signIn(phone, "secret1");
        assertEquals(uid, UserManager.getInstance().getUser().getUid());
    }
}
