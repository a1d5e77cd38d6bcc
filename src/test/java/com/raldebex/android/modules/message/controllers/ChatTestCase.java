package com.raldebex.android.modules.message.controllers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.raldebex.android.AppTestCase;
import com.raldebex.android.R;
import com.raldebex.android.modules.contacts.ContactsManager;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Helpers for the message screens' tests. */
public abstract class ChatTestCase extends AppTestCase {
    /** A view of the given fragment's own layout. */
    protected static <T extends View> T in(Fragment f, int id) {
        return f.getView().findViewById(id);
    }

    protected void click(Fragment f, int id) {
        in(f, id).performClick();
        app.step();
    }

    /** Clicks the last view the screen added on the right of its navigation bar. */
    protected void navRight(Fragment f) {
        navRight(f.getView());
    }

    protected void navRight(Activity a) {
        navRight(a.getWindow().getDecorView());
    }

    private void navRight(View root) {
        ViewGroup right = root.findViewById(R.id.navigation_bar_right);
        right.getChildAt(right.getChildCount() - 1).performClick();
        app.step();
    }

    /** On the chat list, opens the "+" menu and taps an item (R.id.l1..l4). */
    protected void plus(int item) {
        app.click(R.id.main_tab2_layout);
        navRight(app.fragment(ChatFragment.class));
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
        app.step();
    }

    /** A text of the row at the position, as the list's adapter draws it. */
    protected static String text(AdapterView<?> list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** What the server holds for this user ({uid, session}) to fetch. */
    protected static String inbox(String[] user) {
        try {
            return api("state__getMsg", "session", user[1]).getJSONArray("re_result").toString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Sends a text from a ({uid, session}) into the group talk, as another client would. */
    protected static void sayInGroup(String[] a, String talk, String text) throws Exception {
        api("state__putTalkMsg", "session", a[1], "signal", "MMG", "data", new JSONObject()
                .put("key", "k" + System.nanoTime()).put("talk_id", talk).put("type", 0).put("value", text).toString());
    }

    /** Sends a message (data: its type and fields; file null for none) from a ({uid, session}) to uid to. */
    protected static void sendFile(String[] a, String to, JSONObject data, byte[] file) throws Exception {
        data.put("key", "k" + System.nanoTime()).put("tuids", new JSONArray().put(to));
        String b = "----stub" + System.nanoTime(), crlf = "\r\n";
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (String[] f : new String[][] {{"session", a[1]}, {"data", data.toString()}}) {
            body.write(("--" + b + crlf + "Content-Disposition: form-data; name=\"" + f[0] + "\"" + crlf + crlf + f[1] + crlf)
                    .getBytes(StandardCharsets.UTF_8));
        }
        if (file != null) {
            body.write(("--" + b + crlf + "Content-Disposition: form-data; name=\"file\"; filename=\"f\"" + crlf + crlf)
                    .getBytes(StandardCharsets.UTF_8));
            body.write(file);
            body.write(crlf.getBytes(StandardCharsets.UTF_8));
        }
        body.write(("--" + b + "--" + crlf).getBytes(StandardCharsets.UTF_8));
        HttpURLConnection c = (HttpURLConnection) new URL(API + "state__putMsg").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
        c.getOutputStream().write(body.toByteArray());
        if (!new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"re_code\":0")) {
            throw new AssertionError("the server refused the message");
        }
    }

    /** Signs in as a new user whose requests the given users ({uid, session} each) accepted; returns the user. */
    protected String[] signInWith(String[]... friends) throws Exception {
        String phone = newPhone();
        String[] me = newUser(phone, "secret1", "张三");
        for (String[] f : friends) {
            befriend(me, f);
        }
        signIn(phone, "secret1");
        app.waitFor("the friend list", 15000, () -> ContactsManager.getInstance().queryFriends().size() == friends.length);
        return me;
    }

    /** Opens the single chat with the given friend from the chat list's "+" menu. */
    protected ChatMessageFragment openChat(String name) {
        plus(R.id.l2);
        ListView friends = in(app.waitForFragment(CreateSingleChatFragment.class, 5000), R.id.lv_contacts);
        for (int i = 0; i < friends.getAdapter().getCount(); i++) {
            if (text(friends, i, R.id.title).equals(name)) {
                friends.performItemClick(null, i, i);
            }
        }
        return app.waitForFragment(ChatMessageFragment.class, 5000);
    }

    /** In the friend picker (row 0 is the friend groups), taps the friends with these names and then done. */
    protected void pick(String... names) {
        ListView friends = in(app.waitForFragment(CreateMultiChatFragment.class, 5000), R.id.lv_contacts);
        for (String name : names) {
            for (int i = 1; i < friends.getAdapter().getCount(); i++) {
                if (text(friends, i, R.id.title).equals(name)) {
                    friends.performItemClick(null, i, i);
                }
            }
        }
        app.click(R.id.btn_done);
    }

    /** From the chat list's "+" menu, creates a group with these friends; returns its chat. */
    protected ChatMessageFragment createGroup(String... names) {
        plus(R.id.l3);
        pick(names);
        return app.waitForFragment(ChatMessageFragment.class, 10000);
    }

    /** Taps the app's notification with this id: its intent starts the app's screen. */
    protected void tapNotification(int id) {
        NotificationManager m = (NotificationManager) app.current().getSystemService(Context.NOTIFICATION_SERVICE);
        app.waitFor("notification " + id, 15000, () -> shadowOf(m).getNotification(id) != null);
        app.current().startActivity(shadowOf(shadowOf(m).getNotification(id).contentIntent).getSavedIntent());
        app.step();
    }

    /** Presses the positive button of the latest confirmation (ExitDialog). */
    protected void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        app.step();
    }

    /** Presses the positive button of the latest dialog. */
    protected void ok() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.step();
    }
}
