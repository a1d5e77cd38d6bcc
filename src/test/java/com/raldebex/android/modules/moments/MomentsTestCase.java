package com.raldebex.android.modules.moments;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.raldebex.android.AppTestCase;
import com.raldebex.android.R;
import com.raldebex.android.modules.moments.controllers.MomentsFragment;
import com.raldebex.android.modules.moments.controllers.PublishMomentActivity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Base64;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Moments tests: friends, moments and pictures made through the server, and what the screens show. */
public abstract class MomentsTestCase extends AppTestCase {
    /** Verifies u (binds a bank card), as AddCardActivity would. */
    protected static void verify(String[] u, String phone) throws Exception {
        api("getCode", "phone", phone, "type", "3");
        api("state__bindCredit", "session", u[1], "phone", phone, "code", sms(phone), "realname", aes("张三"),
                "bankcard", aes("6222020000000000"), "mancard", aes("110101199001011234"));
    }

    private static String aes(String text) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("1234567890ABCDEF".getBytes(), "AES"),
                new IvParameterSpec("&j6948x4#0DK)Fcd".getBytes()));
        return Base64.getEncoder().encodeToString(c.doFinal(text.getBytes("UTF-8")));
    }

    /** u posts a moment with the given text and fields; returns its id. */
    protected static String post(String[] u, String content, String... fields) throws Exception {
        String id = UUID.randomUUID().toString();
        String[] f = new String[fields.length + 6];
        System.arraycopy(new String[] {"session", u[1], "id", id, "content", content}, 0, f, 0, 6);
        System.arraycopy(fields, 0, f, 6, fields.length);
        api("state__putDynamic", f);
        return id;
    }

    /** u uploads a picture; returns its attachment id. */
    protected static String upload(String[] u, Bitmap picture) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(API + "state__upload?session=" + u[1]).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b0");
        try (OutputStream out = c.getOutputStream()) {
            out.write("--b0\r\nContent-Disposition: form-data; name=\"file\"; filename=\"p.jpg\"\r\n\r\n".getBytes("UTF-8"));
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.write("\r\n--b0--\r\n".getBytes("UTF-8"));
        }
        return new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8")).getJSONObject("re_result").getString("id");
    }

    /** The moment as the server shows it to u. */
    protected static JSONObject moment(String[] u, String id) throws Exception {
        return api("state__getDynamicInfo", "session", u[1], "did", id).getJSONArray("re_result").getJSONObject(0);
    }

    /** The moment's "praise", "comments" or "shares" as the server shows them to u. */
    protected static JSONArray items(String[] u, String id, String kind) {
        try {
            return moment(u, id).getJSONObject(kind).getJSONArray("users");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The moments of u that v sees. */
    protected static JSONArray momentsOf(String[] u, String[] v) {
        try {
            return api("state__dynamicsForUser", "session", v[1], "uid", u[0]).getJSONArray("re_result");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** On the feed: taps the edit icon (and the intro's "去说说" the first time), to the publish screen. */
    protected void openPublish() {
        MomentsFragment feed = app.waitForFragment(MomentsFragment.class, 10000);
        ((ViewGroup) feed.getView().findViewById(R.id.navigation_bar_right)).getChildAt(0).performClick();
        AlertDialog intro = ShadowAlertDialog.getLatestAlertDialog();
        if (intro != null && intro.isShowing()) {
            intro.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        app.waitForScreen(PublishMomentActivity.class, 5000);
    }

    /** The row of a list at an adapter position (headers counted), scrolled into view. */
    protected View row(ListView list, int position) {
        list.setSelection(position);
        app.step();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Drags a finger over v from one height to another, slowly (as a user scrolls or pulls). */
    protected void drag(View v, int fromY, int toY) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 200, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 2200, MotionEvent.ACTION_UP, 100, toY, 0));
        app.step();
    }

    /** The first view of this type inside v (depth first), or null. */
    protected static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), type);
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    /** All texts shown inside a view, each followed by "|". */
    protected static String texts(View v) {
        StringBuilder s = new StringBuilder();
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (v instanceof TextView) {
            s.append(((TextView) v).getText()).append('|');
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            s.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return s.toString();
    }
}
