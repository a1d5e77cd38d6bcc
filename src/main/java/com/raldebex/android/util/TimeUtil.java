/*
 * Returns the current Unix time in whole seconds, truncating the milliseconds.
 */
package com.raldebex.android.util;

public class TimeUtil {

	public static long getSeconds() {
		return System.currentTimeMillis() / 1000;
	}
}
