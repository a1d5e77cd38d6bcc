package com.raldebex.android;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import com.raldebex.android.modules.launcher.controllers.GuideActivity;
import com.raldebex.android.modules.launcher.controllers.MainActivity;
import com.raldebex.android.modules.login_register.controllers.LoginFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;

/**
 * A test of one job: the stub server is up, and the app runs from its launcher through AppDriver.
 * Other users act through the server's actions with {@link #api}.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected static final String API = "http://api.service.example/app/index.php/api/act/";
    protected final AppDriver app = new AppDriver();

    @Before
    public void startServer() {
        StubServer.start();
    }

    /** A phone number no other test uses. */
    protected static String newPhone() {
        return "13" + String.format("%09d", (System.nanoTime() / 1000) % 1000000000L);
    }

    /** The last SMS code the server sent to this phone. */
    protected static String sms(String phone) throws Exception {
        return new JSONObject(http("GET", "http://127.0.0.1/stub/sms?phone=" + phone, null)).getString("re_result");
    }

    /** Posts an action as another client would; fields are name, value pairs. */
    protected static JSONObject api(String action, String... fields) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i + 1 < fields.length; i += 2) {
            form.append(form.length() == 0 ? "" : "&").append(fields[i]).append('=')
                    .append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        return new JSONObject(http("POST", API + action, form.toString()));
    }

    /** Registers a user with a complete profile; returns {uid, session}. */
    protected static String[] newUser(String phone, String password, String nickname) throws Exception {
        api("getCode", "phone", phone, "type", "1");
        JSONObject body = api("register", "phone", phone, "password", password, "code", sms(phone))
                .getJSONObject("re_result");
        String uid = body.getString("uid");
        String session = body.getString("session");
        if (nickname != null) {
            api("state__modifyUser", "session", session,
                    "profile", new JSONObject().put("nickname", nickname).toString());
        }
        return new String[] {uid, session};
    }

    /** From the start, through the guide, logs in on the login form and waits for the main screen. */
    protected MainActivity signIn(String phone, String password) {
        app.launch();
        app.waitFor("the login form", 15000, () -> {
            if (app.current() instanceof GuideActivity) {
                app.passGuide();
            }
            return app.fragment(LoginFragment.class) != null;
        });
        app.type(R.id.et_account_name, phone);
        app.type(R.id.et_password, password);
        app.click(R.id.btn_login);
        return app.waitForScreen(MainActivity.class, 15000);
    }

    private static String http(String method, String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            in.transferTo(b);
            return b.toString("UTF-8");
        }
    }
}
