/*
 * Holds process-wide static state for the library: the application Context, a replaceable
 * BaseHttpKit and a replaceable result callback. Each getter returns a default when nothing has
 * been set. initialise must run first, because other classes read the Context through
 * getApplicationContext.
 */
package common.android.lib;

import android.content.Context;

import common.android.lib.http.BaseHttpKit;
import common.android.lib.http.internal.CommonHttpResultCallBack;
import common.android.lib.http.internal.Response;

public class CommonApplication {

	private static Context CONTEXT;// 上下文环境
	// http
	private static BaseHttpKit HTTPKIT, SIMPLE_HTTPKIT;
	/**
	 * Null until set; the getter then substitutes SIMPLE_CALL_BACK.
	 */
	private static CommonHttpResultCallBack COMMONHTTPRESULTCALLBACK;
	private static final CommonHttpResultCallBack SIMPLE_CALL_BACK=new CommonHttpResultCallBack() {
		@Override
		public boolean process(Response response) {
			// The default callback returns false for every response.
			return false;
		}
	};

	// ---------------------------CONTEXT-------------------------------

	public static Context getApplicationContext() {
		return CONTEXT;
	}

	public static void initialise(Context context) {
		if (context == null)
			return;
		// The application Context is stored rather than the caller's, so an Activity passed in is
		// not held. Null input leaves the existing state unchanged.
		CONTEXT = context.getApplicationContext();
		CrashHandler.getInstance().init(CONTEXT);
	}

	// ---------------------------HTTP-------------------------------

	public static void setBaseHttpKit(BaseHttpKit kit) {
		HTTPKIT = kit;
	}

	public static BaseHttpKit getBaseHttpKit() {
		// With no kit set, one default BaseHttpKit is created lazily and reused on later calls.
		if (HTTPKIT == null) {
			if (SIMPLE_HTTPKIT == null)
				SIMPLE_HTTPKIT = new BaseHttpKit();
			return SIMPLE_HTTPKIT;
		}
		return HTTPKIT;
	}

	public static void setCommonHttpResultCallBack(CommonHttpResultCallBack _cb) {
		COMMONHTTPRESULTCALLBACK = _cb;
	}

	public static CommonHttpResultCallBack getCommonHttpResultCallBack() {
		return COMMONHTTPRESULTCALLBACK==null?SIMPLE_CALL_BACK:COMMONHTTPRESULTCALLBACK;
	}

}
