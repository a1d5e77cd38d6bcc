/*
 * Builds the HttpParams used by requests: the static block sets the socket and connect timeouts
 * once, and each getHttpParams call rewrites the user agent and device fields on that same object
 * before returning it, so every caller gets one shared instance.
 */
package common.android.lib.http.internal;

import common.android.lib.CommonApplication;
import common.android.lib.util.Print;
import common.android.lib.util.SystemInfo;

import java.util.Locale;

import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class CommonHttpParams {

	private static HttpParams mReqParams = null;

	static {
		mReqParams = new BasicHttpParams();
		// Read timeout is 45 seconds and connect timeout 10 seconds, given in milliseconds.
		HttpConnectionParams.setSoTimeout(mReqParams, 45 * 1000);
		HttpConnectionParams.setConnectionTimeout(mReqParams, 10 * 1000);
	}

	public static HttpParams getHttpParams() {
		HttpProtocolParams.setUserAgent(mReqParams, UserAgent.getUserAgent());
		
		mReqParams.setParameter("ostype", "1");
		mReqParams.setParameter("osv", SystemInfo.getOsVersion());
		mReqParams.setParameter("ver", SystemInfo.getVersionName(CommonApplication.getApplicationContext()));
		mReqParams.setParameter("model", SystemInfo.getDeviceModel());
		mReqParams.setParameter("fac", SystemInfo.getManufacturer());

		return mReqParams;
	}
	
	public static class UserAgent {
		static String TAG = UserAgent.class.getSimpleName();

		/**
		 * The result has the form ExampleApp/version(model; Android os; locale), such as
		 * ExampleApp/2.1(Pixel; Android 9; en_US), with no space before the opening parenthesis.
		 */
		public static String getUserAgent() {
			StringBuilder builder = new StringBuilder();
			builder.append("ExampleApp/").append(SystemInfo.getVersionName(CommonApplication.getApplicationContext()));
			builder.append("(");

			StringBuilder phoneInfo = new StringBuilder();
			{
				phoneInfo.append(SystemInfo.getDeviceModel()).append("; ");
				phoneInfo.append("Android ").append(SystemInfo.getOsVersion()).append("; ");
				phoneInfo.append(Locale.getDefault().toString());
			}
			builder.append(phoneInfo);

			builder.append(")");

			String useragent = builder.toString();
			Print.v(TAG, "useragent = " + useragent);
			return useragent;
		}

	}
}
