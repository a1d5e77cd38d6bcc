package com.raldebex.android.util;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.raldebex.android.R;

/**
 * Fragment transactions of the app. add shows next over current in the same container, on the
 * back stack, so popBackStack returns to current.
 */
public class FragmentManagerUtil {

    public static void add(FragmentManager fm, int containerId, Fragment current, Fragment next) {
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out, R.anim.push_right_in, R.anim.push_right_out);
        show(ft, containerId, current, next, true);
    }

    public static void addNoAnimation(FragmentManager fm, int containerId, Fragment current, Fragment next, boolean addToBackStack) {
        show(fm.beginTransaction(), containerId, current, next, addToBackStack);
    }

    public static void replace(FragmentManager fm, int containerId, Fragment fragment) {
        replace(fm, containerId, fragment, false);
    }

    public static void replace(FragmentManager fm, int containerId, Fragment fragment, boolean addToBackStack) {
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out, R.anim.push_right_in, R.anim.push_right_out);
        ft.replace(containerId, fragment);
        if (addToBackStack) {
            ft.addToBackStack(null);
        }
        ft.commitAllowingStateLoss();
    }

    public static void replaceNoAnimation(FragmentManager fm, int containerId, Fragment fragment) {
        fm.beginTransaction().replace(containerId, fragment).commitAllowingStateLoss();
    }

    private static void show(FragmentTransaction ft, int containerId, Fragment current, Fragment next, boolean addToBackStack) {
        if (current != null) {
            ft.hide(current);
        }
        ft.add(containerId, next);
        if (addToBackStack) {
            ft.addToBackStack(null);
        }
        ft.commitAllowingStateLoss();
    }

    public static void hidenSoftInput(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showSoftInput(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
