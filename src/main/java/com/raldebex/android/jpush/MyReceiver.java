/*
 * Receives JPush broadcasts and picks a branch by the intent action. The proxy notification action
 * reads the "message" string extra straight from the intent and hands it to the PushMessageCenter
 * singleton. The custom-message action goes to processCustomMessage, which only stores the
 * context. The other listed actions are matched so that they are ignored.
 */
package com.raldebex.android.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.raldebex.android.manager.PushMessageCenter;

import common.android.lib.util.Print;

/**
 * 自定义接收器
 *
 */
public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "JPush";

	public static boolean isForeground = false;

	private Context context;

	@Override
	public void onReceive(Context context, Intent intent) {
		// The field is overwritten on every broadcast, so it always holds the context of the most
		// recent one.
		this.context = context;
		// Intent.getExtras returns null when the intent carries no extras.
		Bundle bundle = intent.getExtras();

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);

		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			processCustomMessage(context, bundle);

		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			// 不处理

		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			// 不处理

		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
			// 不处理

		} else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
			// 不处理

		} else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED_PROXY".equals(intent.getAction())) {
			// Read from the intent itself, so this branch does not depend on the bundle fetched
			// above.
			String message = intent.getStringExtra("message");
			Print.d(TAG, "Jpush_message = " + message);

			// The raw string is passed on unparsed; PushMessageCenter routes it to its registered
			// listeners.
			PushMessageCenter.getInstance().onReciveJPushMessage(message);

		}
	}

	// 打印所有的 intent extra 数据
	private String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		// The notification-ID and connection-change keys use continue to skip the generic append,
		// so each key still produces one line. The alert key falls through, so it is printed to
		// standard output and also appended.
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:1" + bundle.getInt(key));
				continue;
			} else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
				sb.append("\nkey:" + key + ", value:2" + bundle.getBoolean(key));
				continue;
			} else if (JPushInterface.EXTRA_ALERT.equals(key)) {
				System.out.println("key--->>>>   " + key + "    bundle.getString(key)-->>>    "
						+ bundle.getString(JPushInterface.EXTRA_ALERT));
			}
			sb.append("\nkey:" + key + ", value:3   " + bundle.get(key));
		}
		return sb.toString();
	}

	private void processCustomMessage(Context context, Bundle bundle) {
		this.context = context;
	}

}
