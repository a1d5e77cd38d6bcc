package com.raldebex.android.util;

import com.raldebex.android.GlobalApplication;

import cn.jpush.android.api.JPushInterface;

/**
 * Ties the device to the signed-in user for pushes: the uid is the JPush alias.
 */
public class JpushUtil {

    public static void startPush(String uid) {
        JPushInterface.setAlias(GlobalApplication.getContext(), uid);
        JPushInterface.resumePush(GlobalApplication.getContext());
    }

    public static void stopPush() {
        JPushInterface.stopPush(GlobalApplication.getContext());
    }
}
