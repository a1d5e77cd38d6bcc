/*
 * Gives an app-wide reaction to two result codes: a session error or a forbidden account ends the
 * login by destroying the HTTP client, stopping push delivery and logging out, with the server's
 * message toasted only on the main thread.
 */
package com.raldebex.android.http;

import android.os.Looper;

import com.raldebex.android.GlobalApplication;
import com.raldebex.android.util.JpushUtil;
import com.raldebex.android.util.ToastUtil;

import common.android.lib.http.internal.CommonHttpResultCallBack;
import common.android.lib.http.internal.Response;
import common.android.lib.manager.LogoutManager;

/********************************************************************
 *
 * 处理http返回值公共处理，返回true表示已经处理无需继续
 *********************************************************************/

public class ProcessCommonHttpResult implements CommonHttpResultCallBack {
    @Override
    public boolean process(Response reqResponse) {
        switch (reqResponse.getResultCode()) {
            case OpCode.SESSION_ERROR:
                // Off the main looper thread no toast is shown, but logout still runs.
                if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                    ToastUtil.makeText(GlobalApplication.getContext(), reqResponse.getMessage());
                }
                GlobalApplication.getHttpKit().destroyClient();
                JpushUtil.stopPush();
                LogoutManager.getInstance().logOut();
                break;
            // Same teardown as SESSION_ERROR, but the toast comes after logout rather than before.
            case OpCode.ACCOUNT_FORBIDDEN:
                GlobalApplication.getHttpKit().destroyClient();
                JpushUtil.stopPush();
                LogoutManager.getInstance().logOut();
                if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                    ToastUtil.makeText(GlobalApplication.getContext(), reqResponse.getMessage());
                }
                break;
            default: break;
        }
        // Every path returns false, even after logout, so the caller always continues its own
        // handling.
        return false;
    }
}
