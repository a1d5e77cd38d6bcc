/*
 * Sets up process-wide services from an Android context and shares them through static getters.
 * initialise stores the application context, configures the image loader, gives the common library
 * a lazily created HttpKit and a result callback, registers the WeChat API, binds the manager
 * listeners and then starts push setup on a background executor. CONTEXT and wxapi are written
 * only during initialise, so getContext and getWxapi depend on it having run.
 */
package com.raldebex.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;

import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.raldebex.android.http.HttpKit;
import com.raldebex.android.http.ProcessCommonHttpResult;
import com.raldebex.android.manager.FriendManager;
import com.raldebex.android.manager.MomentManager;
import com.raldebex.android.manager.PushMessageCenter;
import com.raldebex.android.manager.SyncContactManager;
import com.raldebex.android.manager.UserManager;
import com.raldebex.android.manager.UserProfileManager;
import com.raldebex.android.modules.contacts.ContactsManager;
import com.raldebex.android.modules.message.ChatMessageManager;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import common.android.lib.CommonApplication;
import common.android.lib.manager.imp.EventCenter;
import common.android.lib.manager.imp.EventType;
import common.android.lib.util.ExecutorUtil;
import common.android.lib.util.SDCardUtil;

public class GlobalApplication {
    private static HttpKit httpKit;
    private static Context CONTEXT;
    private static IWXAPI wxapi;

    /**
     * CONTEXT is stored first because initWechat reads it through getContext. initManager runs
     * before initJpush, so the listeners are bound before the background task can post its start
     * event.
     */
    public static void initialise(Context context) {
        CONTEXT = context.getApplicationContext();
        initImageLoader(CONTEXT);
        CommonApplication.initialise(CONTEXT);
        CommonApplication.setBaseHttpKit(getHttpKit());
        CommonApplication.setCommonHttpResultCallBack(new ProcessCommonHttpResult());
        SDCardUtil.createNomedioFile("raldebex", "raldebex");
        initWechat();
        initManager();
        initJpush();
    }

    private static void initWechat() {
        String appId = "YOUR_WECHAT_APP_ID";
        wxapi = WXAPIFactory.createWXAPI(GlobalApplication.getContext(), appId, true);
        // Registers the app id with the WeChat API object that getWxapi later returns.
        wxapi.registerApp(appId);
    }

    /**
     * Binds the listener of each manager singleton, in this fixed order.
     */
    private static void initManager() {
        UserManager.getInstance().bindListener();
        PushMessageCenter.getInstance().bindListener();
        SyncContactManager.getInstance().bindListener();
        UserProfileManager.getInstance().bindListener();
        FriendManager.getInstance().bindListener();
        ChatMessageManager.getInstance().bindListener();
        ContactsManager.getInstance().bindListener();
        MomentManager.getInstance().bindListener();
    }

    private static void initJpush() {
        JPushInterface.setDebugMode(false);
        // JPush init and the choice of push state run off the calling thread. If
        // isCompleteSetUpUserInfo is true, push resumes and a pooled Message with what =
        // SYSTEM_START_WORK is posted on "__LOGIN_REGISTER_TOPIC__". Otherwise push is stopped.
        ExecutorUtil.getLocalExecurot().execute(new Runnable() {

            @Override
            public void run() {
                JPushInterface.setDebugMode(false);
                JPushInterface.init(GlobalApplication.CONTEXT);
                if (UserManager.getInstance().isCompleteSetUpUserInfo()) {
                    JPushInterface.resumePush(CONTEXT);
                    Message msg = Message.obtain();
                    msg.what = EventType.SYSTEM_START_WORK;
                    EventCenter.postNoUi("__LOGIN_REGISTER_TOPIC__", msg);
                } else {
                    JPushInterface.stopPush(CONTEXT);
                }
            }
        });
    }

    private static void initImageLoader(Context context) {
        // This configuration tuning is custom. You can tune every option, you
        // may tune some of them,
        // or you can create default configuration by
        // ImageLoaderConfiguration.createDefault(this);
        // method.
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new SimpleBitmapDisplayer()).build();
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        // NORM_PRIORITY is 5, so loader threads run at priority 3.
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        config.defaultDisplayImageOptions(options);
        config.denyCacheImageMultipleSizesInMemory();
        // Disk cache files are named by the MD5 of the image URI.
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        // 50 * 1024 * 1024 = 52,428,800 bytes.
        config.diskCacheSize(50 * 1024 * 1024); // 50 Mb
        // The most recently queued request is served first.
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        // Connect timeout is 5000 ms and read timeout is 30000 ms.
        BaseImageDownloader imageDownloader = new BaseImageDownloader(context, 5 * 1000, 30 * 1000);
        config.imageDownloader(imageDownloader);
        ImageLoader.getInstance().init(config.build());
    }

    /**
     * Throws NullPointerException if initialise has not run yet.
     */
    public static Context getContext() {
        return CONTEXT.getApplicationContext();
    }

    /**
     * Synchronized, so concurrent first callers share one HttpKit.
     */
    public static synchronized HttpKit getHttpKit() {
        if (httpKit == null) {
            httpKit = new HttpKit();
        }
        return httpKit;
    }

    /**
     * Null until initialise has run.
     */
    public static IWXAPI getWxapi() {
        return wxapi;
    }
}
