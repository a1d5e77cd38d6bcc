package com.raldebex.android.util;

import android.content.Context;
import android.widget.Toast;

import com.raldebex.android.GlobalApplication;

import common.android.lib.http.internal.Response;

public class ToastUtil {

	/**
	 * Known transport codes get fixed texts. Others show the server message with its code
	 * appended.
	 */
	public static void makeText(Context context, Response response) {
		switch (response.getResultCode()) {
		case -9999:
			makeText(context, "网络错误，请稍后再试(" + response.getResultCode() + ").");
			break;
		case -404:
			makeText(context, "服务器正忙，请稍后再试(" + response.getResultCode() + ").");
			break;
		case -1:
			// Uses the application context rather than the given one to show this message.
			makeText(GlobalApplication.getContext(), "你的账号已在其他终端登录(" + response.getResultCode() + ").");
			break;
		default:
			Toast.makeText(context, response.getMessage() + "(" + response.getResultCode() + ")",
					Toast.LENGTH_SHORT).show();
			break;
		}
	}

	public static void makeText(Context context, String content) {
		Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
	}

	public static void makeText(Context context, int errorCOde) {
		Toast.makeText(context, "服务器交互失败" + "(" + errorCOde + ")", Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * Codes without a case here fall through to the generic server-failure text with the code
	 * appended.
	 */
	public static void showErrorToast(Context context, int code) {
		switch (code) {
		case 0:
			makeText(context, "成功.");
			break;
		case -9999:
			makeText(context, "网络错误，请稍后再试(" + code + ").");
			break;
		case -404:
			makeText(context, "服务器正忙，请稍后再试(" + code + ").");
			break;
		case 2004:
			makeText(context, "账号或密码错误（" + code + ").");
			break;
		case 2005:
			makeText(context, "帐号不存在（" + code + ").");
			break;
		case 2006:
			makeText(context, "该账号已被禁用(" + code + ").");
			break;
		case 2011:
			makeText(context, "该账号已注册过(" + code + ").");
			break;
		case 2012:
			makeText(context, "验证码错误(" + code + ").");
			break;
		case 2013:
			makeText(context, "请求短信验证码过于频繁，请稍后再试(" + code + ").");
			break;
		default:
			makeText(context, code);
			break;
		}
	}
}
