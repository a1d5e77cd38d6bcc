package com.raldebex.android.modules.moments;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.raldebex.android.AppTestCase;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.UUID;

/** Moments tests: friends and moments made through the server, and what a list row shows. */
public abstract class MomentsTestCase extends AppTestCase {
    /** Makes a and b ({uid, session}) friends: b applies, a accepts. */
    protected static void friends(String[] a, String[] b) throws Exception {
        api("state__applyFriend", "session", b[1], "tuid", a[0], "apply_info", "hi");
        api("state__acceptFriend", "session", a[1], "tuid", b[0]);
    }

    /** Verifies u (a member's bank card bound), as AddCardActivity would. */
    protected static void verify(String[] u, String phone) throws Exception {
        api("getCode", "phone", phone, "type", "3");
        api("state__bindCredit", "session", u[1], "phone", phone, "code", sms(phone), "realname", aes("张三"),
                "bankcard", aes("6222020000000000"), "mancard", aes("110101199001011234"));
    }

    private static String aes(String text) throws Exception {
        javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(javax.crypto.Cipher.ENCRYPT_MODE, new javax.crypto.spec.SecretKeySpec("1234567890ABCDEF".getBytes(), "AES"),
                new javax.crypto.spec.IvParameterSpec("&j6948x4#0DK)Fcd".getBytes()));
        return java.util.Base64.getEncoder().encodeToString(c.doFinal(text.getBytes("UTF-8")));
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

    /** The device's content provider for this authority answers every query with these rows. */
    protected static void provider(String authority, MatrixCursor rows) {
        ContentProvider provider = new ContentProvider() {
            public boolean onCreate() {
                return true;
            }

            public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
                return rows;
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
        android.content.pm.ProviderInfo info = new android.content.pm.ProviderInfo();
        info.authority = authority;
        provider.attachInfo(org.robolectric.RuntimeEnvironment.getApplication(), info);
        ShadowContentResolver.registerProviderInternal(authority, provider);
    }

    /** u uploads a picture; returns its attachment id. */
    protected static String upload(String[] u, android.graphics.Bitmap picture) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(API + "state__upload?session=" + u[1]).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b0");
        try (java.io.OutputStream out = c.getOutputStream()) {
            out.write("--b0\r\nContent-Disposition: form-data; name=\"file\"; filename=\"p.jpg\"\r\n\r\n".getBytes("UTF-8"));
            picture.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
            out.write("\r\n--b0--\r\n".getBytes("UTF-8"));
        }
        return new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8")).getJSONObject("re_result").getString("id");
    }

    /** The moment as the server shows it to u. */
    protected static JSONObject moment(String[] u, String id) throws Exception {
        return api("state__getDynamicInfo", "session", u[1], "did", id).getJSONArray("re_result").getJSONObject(0);
    }

    /** The row of a list at an adapter position (headers counted), scrolled into view. */
    protected View row(ListView list, int position) {
        list.setSelection(position);
        app.step();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Drags a finger over v from one height to another, slowly (as a user scrolls or pulls). */
    protected void drag(View v, int fromY, int toY) {
        long t = android.os.SystemClock.uptimeMillis();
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

    /** All texts shown inside a view, joined by "|". */
    protected static String texts(View v) {
        StringBuilder s = new StringBuilder();
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (v instanceof TextView) {
            s.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                s.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return s.toString();
    }
}
