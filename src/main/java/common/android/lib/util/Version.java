/*
 * Library version string and a compile-time debug switch.
 */
package common.android.lib.util;

/**
 * 版本号与调试开关
 */
public class Version {
	public static final String VERSION = "1.0.1";
	public static final boolean DEBUG = true;
}
