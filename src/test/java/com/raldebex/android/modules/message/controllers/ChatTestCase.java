package com.raldebex.android.modules.message.controllers;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.raldebex.android.AppTestCase;
import com.raldebex.android.R;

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

    /** Clicks the last view the fragment added on the right of its navigation bar. */
    protected void navRight(Fragment f) {
        navRight(f.getView());
    }

    protected void navRight(android.app.Activity a) {
        navRight(a.getWindow().getDecorView());
    }

    private void navRight(View root) {
        ViewGroup right = root.findViewById(R.id.navigation_bar_right);
        right.getChildAt(right.getChildCount() - 1).performClick();
        app.step();
    }

    /** A text of the row at the position, as the list's adapter draws it. */
    protected static String text(android.widget.AdapterView<?> list, int position, int id) {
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
        api("state__putTalkMsg", "session", a[1], "signal", "MMG", "data", new org.json.JSONObject()
                .put("key", "k" + System.nanoTime()).put("talk_id", talk).put("type", 0).put("value", text).toString());
    }

    /** Sends a message (data: type and its fields; file null for none) from a ({uid, session}) to the user with uid to. */
    protected static void sendFile(String[] a, String to, org.json.JSONObject data, byte[] file) throws Exception {
        data.put("key", "k" + System.nanoTime()).put("tuids", new org.json.JSONArray().put(to));
        String b = "----stub" + System.nanoTime(), crlf = "\r\n";
        java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
        for (String[] f : new String[][] {{"session", a[1]}, {"data", data.toString()}}) {
            body.write(("--" + b + crlf + "Content-Disposition: form-data; name=\"" + f[0] + "\"" + crlf + crlf + f[1] + crlf)
                    .getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        if (file != null) {
            body.write(("--" + b + crlf + "Content-Disposition: form-data; name=\"file\"; filename=\"f\"" + crlf
                    + "Content-Type: application/octet-stream" + crlf + crlf).getBytes(java.nio.charset.StandardCharsets.UTF_8));
            body.write(file);
            body.write(crlf.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        body.write(("--" + b + "--" + crlf).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(API + "state__putMsg").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
        c.getOutputStream().write(body.toByteArray());
        if (!new String(c.getInputStream().readAllBytes(), "UTF-8").contains("\"re_code\":0")) {
            throw new AssertionError("the server refused the file message");
        }
    }

    /** Signs in as a new user who has the given friends ({uid, session} each); returns the user. */
    protected String[] signInWith(String[]... friends) throws Exception {
        String phone = newPhone();
        String[] me = newUser(phone, "secret1", "张三");
        for (String[] f : friends) {
            befriend(f, me);
        }
        signIn(phone, "secret1");
        app.waitFor("the friend list", 15000,
                () -> com.raldebex.android.modules.contacts.ContactsManager.getInstance().queryFriends().size() == friends.length);
        return me;
    }

    /** Opens the single chat with the given friend from the chat list. */
    protected ChatMessageFragment openChat(String name) {
        app.click(R.id.main_tab2_layout);
        navRight(app.fragment(ChatFragment.class));
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.l2).performClick();
        app.step();
        ListView friends = in(app.waitForFragment(CreateSingleChatFragment.class, 5000), R.id.lv_contacts);
        for (int i = 0; i < friends.getAdapter().getCount(); i++) {
            if (text(friends, i, R.id.title).equals(name)) {
                friends.performItemClick(null, i, i);
            }
        }
        return app.waitForFragment(ChatMessageFragment.class, 5000);
    }

    /** In the friend picker (row 0 is the friend groups), taps the friends with these names. */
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
        app.click(R.id.main_tab2_layout);
        navRight(app.fragment(ChatFragment.class));
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.l3).performClick();
        app.step();
        pick(names);
        return app.waitForFragment(ChatMessageFragment.class, 10000);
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
