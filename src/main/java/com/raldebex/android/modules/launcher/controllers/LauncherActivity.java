/*
 * Runs the splash screen, spinning an image while a chain of server calls decides which screen
 * opens next, then hands off and closes itself. Each step is driven by results arriving in
 * callBackUIListener: the config request from onCreate leads to the update check, the update check
 * leads to init(), and init() either opens login or asks for the stored user's info. Every
 * hand-off goes through a Laucher overload, which sends a newer guide version to GuideActivity
 * first and otherwise can pad the switch so the splash lasts about two seconds from onCreate.
 * onDestroy drops pending messages, the request, the listener and the lookup thread.
 */
package com.raldebex.android.modules.launcher.controllers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.raldebex.android.GlobalApplication;
import com.raldebex.android.R;
import com.raldebex.android.config.CommonConfig;
import com.raldebex.android.db.DatabaseHelper;
import com.raldebex.android.entity.User;
import com.raldebex.android.entity.UserInfo;
import com.raldebex.android.http.HttpUiMessage;
import com.raldebex.android.manager.UserManager;
import com.raldebex.android.modules.common.personal_info.controllers.PersonInfoActivity;
import com.raldebex.android.modules.login_register.controllers.LoginRegisterActivity;
import com.raldebex.android.util.JpushUtil;
import com.raldebex.android.util.ToastUtil;

import common.android.lib.http.internal.HttpCallbackManager;
import common.android.lib.http.internal.HttpUICallbackListener;
import common.android.lib.http.internal.Response;
import common.android.lib.manager.UpgradeManager;
import common.android.lib.ui.base.BaseActivity;
import common.android.lib.util.SystemInfo;

import java.sql.SQLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Desc: 启动页
 */
public class LauncherActivity extends BaseActivity implements HttpUICallbackListener {
    //页面启动延长时间
    private static final long SPLASH_DELAY_MILLIS = 2 * 1000;
    /**
     * Message code for a delayed start of the Activity class carried in msg.obj, as sent by
     * Laucher(Class).
     */
    private static final int LANUCH_CLS = 1000;
    /**
     * Message code for a delayed switch to GuideActivity.
     */
    private static final int GO_GUIDE = 1001;
    /**
     * Reset in onCreate; both Laucher overloads measure the elapsed splash time from it.
     */
    private long startLanuchTime = System.currentTimeMillis();
    /**
     * Id of the pending user-info request, written on the lookup thread; only a
     * TYPE_GET_MY_USERINFO response carrying this id is acted on, and onDestroy cancels it.
     */
    private String requestId;
    private ImageView ivCircle1;
    /**
     * Thread started by init() to read the stored user; onDestroy interrupts it.
     */
    private Thread userLookupThread;
    /**
     * 用于在handler中传递context
     */
    private Handler mHandler = new Handler() {
        // For LANUCH_CLS, msg.obj must hold an Activity class, which Laucher(Class) puts there.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LANUCH_CLS:
                    Intent intent = new Intent(LauncherActivity.this, (Class<?>) msg.obj);
                    startActivity(intent);
                    finish();
                    break;
                case GO_GUIDE:
                    goGuide();
                    break;
            }
            super.handleMessage(msg);
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every pending LANUCH_CLS and GO_GUIDE message, so a delayed
        // hand-off cannot start a screen after this activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        GlobalApplication.getHttpKit().cancelOperation(requestId);
        HttpCallbackManager.getInstance().unRegisterUIHttpResultListener(this);
        if (null != userLookupThread) {
            userLookupThread.interrupt();
            userLookupThread = null;
        }
    }

    @Override
    public void onLogout() {
        // Skipped when the activity is already finishing, so login is not opened on top of a
        // hand-off in progress.
        if (!isFinishing()) {
            goLogin();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        // Registered before the config request below so its response reaches callBackUIListener;
        // onDestroy unregisters it.
        HttpCallbackManager.getInstance().registerUIHttpResultListener(this);
        ivCircle1 = (ImageView) findViewById(R.id.iv_circle1);
        initAnimation();
        // First request of the chain; its response triggers the update check.
        GlobalApplication.getHttpKit().getCommonConf();
        // Reset here so the splash time counts from when the layout is set, not from field
        // initialisation.
        startLanuchTime = System.currentTimeMillis();
    }

    private void initAnimation() {
        // Pivots at half the image's width and height turn it about its own centre, one full turn
        // per second, repeated without end.
        RotateAnimation animRotate = new RotateAnimation(
                0, 360,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        animRotate.setDuration(1000);
        animRotate.setFillAfter(true);
        animRotate.setRepeatCount(RotateAnimation.INFINITE);
        ivCircle1.startAnimation(animRotate);
    }

    private void init() {
        userLookupThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // With no stored user there is nothing to fetch, so login opens through Laucher,
                // padded to the splash time.
                User user = UserManager.getInstance().getUser();
                if (null != user) {
                    // The id is kept so the callback can ignore user-info responses to other
                    // requests.
                    requestId = GlobalApplication.getHttpKit().getMyUserInfo(user.getUid());
                } else {
                    Laucher(LoginRegisterActivity.class);
                }
            }
        });
        userLookupThread.start();
    }

    private void goLogin() {
        Intent intent = new Intent(this, LoginRegisterActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void callBackUIListener(Response response) {
        switch (response.getType()) {
            // Every branch, a JSON parse failure included, leads on to init(). When a newer version is
            // offered, init() runs from the dialog's dismiss, after either button.
            case HttpUiMessage.TYPE_STATE__CHECKUPDATE:
                // A non-zero result code skips the version comparison and moves on.
                if (response.getResultCode() == 0) {
                    try {
                        JSONObject jo = new JSONObject(response.getJsonValue());
                        JSONObject result = jo.getJSONObject("re_result");
                        int version = result.optInt("version");
                        int verCode = SystemInfo.getVersionCode(this);
                        final String url = result.getString("url");
                        String info = result.optString("info", "无");
                        // Example: server version 12 against installed 11 shows the dialog; 11 or
                        // lower goes straight on. A missing "version" reads as 0, so no dialog,
                        // while a missing "url" throws and lands in the catch.
                        if (version > verCode) {
                            AlertDialog dialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
                                    .setTitle("有新版本")
                                    .setMessage(info)
                                    .setNegativeButton("关闭", null)
                                    .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int which) {
                                            ToastUtil.makeText(LauncherActivity.this, "开始下载...");
                                            // The download is requested as the dialog closes; the
                                            // dismiss listener then runs init(), so the launch
                                            // flow continues either way.
                                            UpgradeManager.getInstance().downloadNewVersionApk(url);
                                        }
                                    })
                                    .create();
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {
                                    init();
                                }
                            });
                            dialog.show();
                        } else {
                            init();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        init();
                    }
                } else {
                    init();
                }
                break;
            case HttpUiMessage.TYPE_GET_COMMON_CONF: {
                if (response.getResultCode() == 0) {
                    try {
                        JSONObject jo = new JSONObject(response.getJsonValue());
                        JSONObject result = jo.getJSONObject("re_result");
                        // The whole re_result object is stored as a string; a failed request or
                        // bad JSON leaves the stored value untouched and the update check still
                        // runs.
                        CommonConfig.getInstance().put("key.common.confg", result.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                GlobalApplication.getHttpKit().checkUpdate();
            }
            break;

            case HttpUiMessage.TYPE_GET_MY_USERINFO:
                // Responses with another request id do nothing here.
                if (response.getRequestId().equals(requestId)) {
                    if (response.getResultCode() == 0) {
                        try {
                            JSONObject jo = new JSONObject(response.getJsonValue());
                            JSONArray result = jo.getJSONArray("re_result");
                            // Only the first element of re_result is stored; a parse or database
                            // failure is printed and the flow still picks the next screen below.
                            DatabaseHelper.getHelper().getUserInfoDao().createOrUpdate(UserInfo.parse(result.getJSONObject(0)));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    } else if (-1 == response.getResultCode()) {
                        //非法用户 跳转登录页面 (unless onLogout, run first for -1, has already done so)
                        if (!isFinishing()) {
                            Laucher(LoginRegisterActivity.class);
                        }
                        break;
                    }
                    // Reached after success or any result code other than -1.
                    if (UserManager.getInstance().isCompleteSetUpUserInfo()) {
                        //启动JPUSH
                        JPushInterface.resumePush(GlobalApplication.getContext());
                        // Push is resumed and started with the stored user's uid before the main
                        // screen opens.
                        JpushUtil.startPush(UserManager.getInstance().getUser().getUid());
                        Laucher(MainActivity.class);
                    } else {
                        //完善个人信息
                        Intent intent = new Intent(this, PersonInfoActivity.class);
                        // The Intent overload starts this screen at once unless the guide is due,
                        // without the splash padding.
                        Laucher(intent);
                    }
                }
                break;
        }
    }


    private void Laucher(Intent intent) {
        // Remaining splash time: with 1,500 ms elapsed, dv is 2,000 − 1,500 = 500 ms; with 2,500
        // ms elapsed it is −500, meaning no wait.
        long dv = System.currentTimeMillis() - startLanuchTime;
        dv = SPLASH_DELAY_MILLIS - dv;

        // A missing key reads as 0. The new version is stored before navigating, so the guide
        // shows once per guide version, and the requested intent is dropped that time.
        int wizardVer = CommonConfig.getInstance().getInt("key.wizard.version", 0);
        if (wizardVer < GuideActivity.VERSION) {
            CommonConfig.getInstance().put("key.wizard.version", GuideActivity.VERSION);
            if (dv <= 0) {
                goGuide();
            } else {
                mHandler.sendEmptyMessageDelayed(GO_GUIDE, dv);
            }
        } else {
            // Unlike the Class overload, this path does not wait out dv.
            startActivity(intent);
            finish();
        }
    }

    /**
     * Also called from the lookup thread; delayed starts go through mHandler, which was created
     * with the activity.
     */
    private void Laucher(Class<? extends Activity> cls) {
        long dv = System.currentTimeMillis() - startLanuchTime;
        dv = SPLASH_DELAY_MILLIS - dv;

        int wizardVer = CommonConfig.getInstance().getInt("key.wizard.version", 0);
        // Same guide rule as the Intent overload; cls is not used when the guide is due.
        if (wizardVer < GuideActivity.VERSION) {
            CommonConfig.getInstance().put("key.wizard.version", GuideActivity.VERSION);
            if (dv <= 0) {
                goGuide();
            } else {
                mHandler.sendEmptyMessageDelayed(GO_GUIDE, dv);
            }
        } else {
            if (dv <= 0) {
                Intent intent = new Intent(this, cls);
                startActivity(intent);
                finish();
            } else {
                // The class travels in msg.obj and handleMessage builds the Intent once dv has
                // passed.
                Message msg = Message.obtain();
                msg.what = LANUCH_CLS;
                msg.obj = cls;
                mHandler.sendMessageDelayed(msg, dv);
            }
        }
    }

    /**
     * Replaces the splash with the guide and finishes this activity, so back does not return here.
     */
    private void goGuide() {
        Intent intent = new Intent(this, GuideActivity.class);
        startActivity(intent);
        finish();
    }
}
