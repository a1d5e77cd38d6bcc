/*
 * Turns result codes into short toasts in Chinese. Known OpCode values get fixed messages with the
 * code in brackets. A Response with an unknown code shows the server's own message, and a bare
 * unknown code gets a generic interaction-failed text.
 */
package com.raldebex.android.util;

import android.content.Context;
import android.widget.Toast;

import com.raldebex.android.GlobalApplication;
import com.raldebex.android.http.OpCode;

import common.android.lib.http.internal.Response;

public class ToastUtil {

	public static void makeText(Context context, Response response) {
		switch (response.getResultCode()) {
		case OpCode.IO_ERROR:
			makeText(context, "网络错误，请稍后再试(" + response.getResultCode() + ").");
			break;
		case OpCode.SERVER_ERROR:
			makeText(context, "服务器正忙，请稍后再试(" + response.getResultCode() + ").");
			break;
		case OpCode.SESSION_ERROR:
			// Uses the application context rather than the given one.
			makeText(GlobalApplication.getContext(), "你的账号已在其他终端登录(" + response.getResultCode() + ").");
			break;
		default:
			// Appends the code to the server text, for example "message(500)".
			Toast.makeText(context, response.getMessage() + "(" + response.getResultCode() + ")",
					Toast.LENGTH_SHORT).show();
			break;
		}
	}

	public static void makeText(Context context, String content) {
		Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
	}

	/**
	 * This overload formats the number into generic text instead of treating it as a string
	 * resource id.
	 */
	public static void makeText(Context context, int errorCOde) {
		Toast.makeText(context, "服务器交互失败" + "(" + errorCOde + ")", Toast.LENGTH_SHORT)
				.show();
	}

	public static void showErrorToast(Context context, int code) {
		switch (code) {
		case OpCode.SUCCESS:
			makeText(context, "成功.");
			break;
		case OpCode.IO_ERROR:
			makeText(context, "网络错误，请稍后再试(" + code + ").");
			break;
		case OpCode.SERVER_ERROR:
			makeText(context, "服务器正忙，请稍后再试(" + code + ").");
			break;
		case OpCode.PASSWORD_ERROR:
			makeText(context, "账号或密码错误（" + code + ").");
			break;
		case OpCode.ACCOUNT_NOT_EXISTED:
			makeText(context, "帐号不存在（" + code + ").");
			break;
		case OpCode.ACCOUNT_FORBIDDEN:
			makeText(context, "该账号已被禁用(" + code + ").");
			break;
		case OpCode.ACCOUNT_ALREADY_REGISTERED:
			makeText(context, "该账号已注册过(" + code + ").");
			break;
		case OpCode.PINCODE_ERROR:
			makeText(context, "验证码错误(" + code + ").");
			break;
		case OpCode.SMS_MESSAGE_NO_TIMEOUT:
			makeText(context, "请求短信验证码过于频繁，请稍后再试(" + code + ").");
			break;
		default:
			// Resolves to the int overload of this class, so unknown codes still show with their
			// number.
			makeText(context, code);
			break;
		}
	}
}
