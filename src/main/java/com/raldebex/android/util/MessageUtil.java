/*
 * Builds message ids from the current time in milliseconds and a two-digit rolling counter, under
 * a lock so concurrent callers never share a counter value.
 */
package com.raldebex.android.util;

import com.raldebex.android.entity.User;
import com.raldebex.android.manager.UserManager;

public class MessageUtil {
	// 消息ID序号
	private static int SERIAL_NUMBER = 10;

	public synchronized static String createMsgId() {
		User user = UserManager.getInstance().getUser();
		StringBuilder builder = new StringBuilder();
		if (user != null) {
			String uidPrefix = user.getUid() + "_";
		}
		// 时间戳加两位循环序号
		builder.append(System.currentTimeMillis() + "_");
		// The counter stays within 10 to 99, so it always has two digits; for example, 99
		// increments to 100 and is reset to 10.
		SERIAL_NUMBER = ++SERIAL_NUMBER > 99 ? 10 : SERIAL_NUMBER;
		builder.append(SERIAL_NUMBER);
		return builder.toString();
	}
}
