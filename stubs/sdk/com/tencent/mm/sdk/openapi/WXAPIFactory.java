// Stands in for the WeChat SDK's WXAPIFactory: a plain stand-in for the WeChat app that reports itself installed and keeps the last request.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

public class WXAPIFactory {

	/** 最近一次发给“微信”的请求 */
	public static volatile SendMessageToWX.Req lastReq;

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return true;
			}

			@Override
			public boolean isWXAppInstalled() {
				return true;
			}

			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				Log.i("WXAPI", "sendReq scene=" + req.scene + " transaction=" + req.transaction + " title=" + req.message.title
						+ " description=" + req.message.description);
				lastReq = req;
				return true;
			}
		};
	}
}
