package com.raldebex.android;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;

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

import common.android.lib.http.internal.HttpCallbackListener;
import common.android.lib.http.internal.HttpCallbackManager;
import common.android.lib.http.internal.Response;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.RuntimeEnvironment;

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

    /** Makes a and b ({uid, session}) friends: a applies, b accepts. */
    protected static void befriend(String[] a, String[] b) throws Exception {
        api("state__applyFriend", "session", a[1], "tuid", b[0], "apply_info", "你好");
        api("state__acceptFriend", "session", b[1], "tuid", a[0]);
    }

    /** Sends a text from a ({uid, session}) to the user with uid to, as another client would. */
    protected static void say(String[] a, String to, String text) throws Exception {
        api("state__putMsg", "session", a[1], "data", new JSONObject().put("key", "k" + System.nanoTime())
                .put("tuids", new org.json.JSONArray().put(to)).put("type", 0).put("value", text).toString());
    }

    /** From the start, through the guide, to the login form. */
    protected void openLoginForm() {
        app.launch();
        app.waitFor("the login form", 15000, () -> {
            if (app.current() instanceof GuideActivity) {
                app.passGuide();
            }
            return app.fragment(LoginFragment.class) != null;
        });
    }

    /** Fills in and sends the login form. */
    protected void logIn(String phone, String password) {
        app.type(R.id.et_account_name, phone);
        app.type(R.id.et_password, password);
        app.click(R.id.btn_login);
    }

    /** From the start, through the guide, logs in on the login form and waits for the main screen. */
    protected MainActivity signIn(String phone, String password) {
        openLoginForm();
        logIn(phone, password);
        return app.waitForScreen(MainActivity.class, 15000);
    }

    /** Runs one of the app's requests (it returns the request id) and gives back the Response the app's listeners get. */
    protected Response call(java.util.function.Supplier<String> request) {
        java.util.Map<String, Response> got = new java.util.concurrent.ConcurrentHashMap<>();
        HttpCallbackListener listener = r -> got.put(r.getRequestId(), r);
        HttpCallbackManager.getInstance().registerHttpResultListener(listener);
        String id = request.get();
        app.waitFor("the response to " + id, 15000, () -> got.containsKey(id));
        HttpCallbackManager.getInstance().unRegisterHttpResultListener(listener);
        return got.get(id);
    }

    /** The device's content provider for this authority (its gallery, its address book) answers each query with rows(columns). */
    protected static void provider(String authority, java.util.function.Function<String[], Cursor> rows) {
        ContentProvider provider = new ContentProvider() {
            public boolean onCreate() {
                return true;
            }

            public Cursor query(Uri u, String[] columns, String s, String[] a, String o) {
                return rows.apply(columns);
            }

            public String getType(Uri u) {
                return null;
            }

            public Uri insert(Uri u, ContentValues v) {
                return null;
            }

            public int delete(Uri u, String s, String[] a) {
                return 0;
            }

            public int update(Uri u, ContentValues v, String s, String[] a) {
                return 0;
            }
        };
        ProviderInfo info = new ProviderInfo();
        info.authority = authority;
        provider.attachInfo(RuntimeEnvironment.getApplication(), info);
        ShadowContentResolver.registerProviderInternal(authority, provider);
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
