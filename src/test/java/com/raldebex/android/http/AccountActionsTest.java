package com.raldebex.android.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.reflect.TypeToken;
import com.raldebex.android.AppTestCase;
import com.raldebex.android.GlobalApplication;
import com.raldebex.android.entity.DataPackage;
import com.raldebex.android.entity.User;
import com.raldebex.android.entity.UserInfo;
import com.raldebex.android.manager.UserManager;
import com.raldebex.android.util.GsonUtil;

import common.android.lib.http.internal.Response;

import org.json.JSONObject;
import org.junit.Test;

/** Register with the code from the SMS inbox, log in, and lose the session to a login elsewhere. */
public class AccountActionsTest extends AppTestCase {
    @Test
    public void registerLogInAndLoseTheSessionToALoginElsewhere() throws Exception {
        HttpKit kit = GlobalApplication.getHttpKit();
        String phone = newPhone();
        assertEquals(0, call(() -> kit.getSmsPincode(phone, 1)).getResultCode());
        assertEquals(2012, call(() -> kit.register(phone, "secret1", "0")).getResultCode());
        String code = sms(phone);
        User registered = user(call(() -> kit.register(phone, "secret1", code)));
        assertEquals(2011, call(() -> kit.getSmsPincode(phone, 1)).getResultCode());

        assertEquals(2004, call(() -> kit.login(phone, "wrong")).getResultCode());
        User user = user(call(() -> kit.login(phone, "secret1")));
        assertEquals(registered.getUid(), user.getUid());
        assertNotEquals(registered.getSession(), user.getSession());
        assertEquals("", user.getNickName());
        user.setMobile(phone);
        user.setPassword("secret1");
        UserManager.getInstance().saveUser(user);
        Response info = call(() -> kit.getMyUserInfo(user.getUid()));
        assertEquals(phone, UserInfo.parse(new JSONObject(info.getJsonValue()).getJSONArray("re_result")
                .getJSONObject(0)).getUserName());

        api("login", "phone", phone, "password", "secret1"); // the same user on another phone
        assertEquals(-1, call(() -> kit.getMyUserInfo(user.getUid())).getResultCode());
        assertNull(UserManager.getInstance().getUser());
    }

    private static User user(Response r) {
        assertEquals(0, r.getResultCode());
        return GsonUtil.fromJson(r.getJsonValue(), new TypeToken<DataPackage<User>>() {
        }).getBody();
    }
}
