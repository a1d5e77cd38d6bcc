// Stands in for the JPush Android SDK's JPushInterface: polls the stub server's push queue for the alias and delivers each push as a broadcast.
package cn.jpush.android.api;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class JPushInterface {

	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
	public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";
	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
	public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";
	public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";

	static final String ACTION_PROXY = "cn.jpush.android.intent.NOTIFICATION_RECEIVED_PROXY";
	static final String PUSH_URL = "http://api.service.example/stub/push?alias=";
	private static final String TAG = "JPushInterface";

	private static Context context;
	private static String alias;
	private static boolean stopped;
	private static boolean debug;
	private static Thread poller;

	public static void setDebugMode(boolean debugMode) {
		debug = debugMode;
	}

	public static synchronized void init(Context ctx) {
		context = ctx.getApplicationContext();
		startPolling();
	}

	public static synchronized void setAlias(Context ctx, String newAlias) {
		context = ctx.getApplicationContext();
		alias = newAlias;
		startPolling();
	}

	public static synchronized void resumePush(Context ctx) {
		context = ctx.getApplicationContext();
		stopped = false;
		startPolling();
	}

	public static synchronized void stopPush(Context ctx) {
		stopped = true;
		if (poller != null)
			poller.interrupt();
		poller = null;
	}

	public static void onResume(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}

	/** 有别名且未停止时，开一个后台线程大约每秒取一次推送队列 */
	private static void startPolling() {
		if (stopped || alias == null || context == null || poller != null)
			return;
		poller = new Thread("jpush-poll") {
			@Override
			public void run() {
				while (true) {
					String a;
					Context ctx;
					synchronized (JPushInterface.class) {
						if (poller != this)
							return;
						a = alias;
						ctx = context;
					}
					poll(ctx, a);
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		poller.setDaemon(true);
		poller.start();
	}

	private static void poll(final Context ctx, String a) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(PUSH_URL + URLEncoder.encode(a, "UTF-8")).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream in = conn.getInputStream();
			try {
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) != -1)
					body.write(buf, 0, n);
			} finally {
				in.close();
				conn.disconnect();
			}
			JSONObject envelope = new JSONObject(body.toString("UTF-8"));
			JSONArray pushes = envelope.optJSONArray("re_result");
			if (envelope.optInt("re_code", -1) != 0 || pushes == null)
				return;
			for (int i = 0; i < pushes.length(); i++) {
				final Intent intent = new Intent(ACTION_PROXY);
				intent.putExtra("message", pushes.optString(i));
				intent.setPackage(ctx.getPackageName());
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						ctx.sendBroadcast(intent);
					}
				});
			}
		} catch (Exception e) {
			if (debug)
				Log.d(TAG, "poll failed: " + e);
		}
	}
}
