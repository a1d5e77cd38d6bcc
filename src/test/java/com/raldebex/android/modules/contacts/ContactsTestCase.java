package com.raldebex.android.modules.contacts;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.raldebex.android.AppTestCase;
import com.raldebex.android.R;
import com.raldebex.android.modules.contacts.controllers.ContactsFragment;

/** A user among friends made through the server, who opens his friend list from "我的". */
public abstract class ContactsTestCase extends AppTestCase {
    /** The session the signed-in app holds (signing in ends the one newUser gave). */
    protected static String session() {
        return com.raldebex.android.manager.UserManager.getInstance().getUser().getSession();
    }

    /** From the main screen: the "我的" tab, then its friend list row. */
    protected ContactsFragment openContacts() {
        app.click(R.id.main_tab3_layout);
        app.click(R.id.Linerlayout_Friends_List);
        return app.waitForFragment(ContactsFragment.class, 5000);
    }

    /** A view of the given fragment (hidden screens below it have views with the same ids). */
    protected static <T extends View> T in(android.support.v4.app.Fragment f, int id) {
        return f.getView().findViewById(id);
    }

    protected static <T extends View> T in(View v, int id) {
        return v.findViewById(id);
    }

    /** Taps the first view the screen put on the right of its title bar. */
    protected void tapNavRight(android.support.v4.app.Fragment f) {
        android.view.ViewGroup right = in(f, R.id.navigation_bar_right);
        right.getChildAt(0).performClick();
        app.step();
    }

    /** Taps the text shown in the topmost window that shows it (a popup menu, a dialog's button, the screen). */
    protected void tapText(String text) {
        java.util.List<View> windows = android.view.WindowManagerGlobal.getInstance().getWindowViews();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View v = find(windows.get(i), text);
            if (v != null) {
                v.performClick();
                app.step();
                return;
            }
        }
        throw new AssertionError("no " + text + " shown on " + app.screen());
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            View found = find(((android.view.ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    protected void back() {
        app.current().onBackPressed();
        app.step();
    }

    /** The texts of a list row as drawn by its adapter. */
    protected static String row(ListView list, int position) {
        StringBuilder s = new StringBuilder();
        texts(list.getAdapter().getView(position, null, list), s);
        return s.toString().trim();
    }

    /** Taps the first row whose texts contain the given text. */
    protected void tap(ListView list, String text) {
        ListAdapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            if (row(list, i).contains(text)) {
                list.performItemClick(a.getView(i, null, list), i, a.getItemId(i));
                app.step();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static void texts(View v, StringBuilder s) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            s.append(((TextView) v).getText()).append(' ');
        } else if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                texts(((android.view.ViewGroup) v).getChildAt(i), s);
            }
        }
    }
}
