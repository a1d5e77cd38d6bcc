/*
 * Holds topic names as string constants; each value differs from the others, so topics compared by
 * string equality stay apart.
 */
package common.android.lib.manager.imp;

/**
 * 系统各种通知需要有这些定义
 */

public class EventTopic {
	public static final String PUBLIC_TOPIC = "__PUBLIC_TOPIC_IN_EVENT_CENTER__";
	public static final String LOGIN_REGISTER_TOPIC = "__LOGIN_REGISTER_TOPIC__";
	public static final String FRIEND_TIOPIC = "__FRIEND_TOPIC__";
	public static final String USER_PROFILE_TOPIC = "__USER_PROFILE_TOPIC__";
	public static final String MMS_TOPIC = "__MMS_TOPIC__";
	public static final String MOMENTS_TOPIC = "__MOMENTS_TOPIC__";
	public static final String ORDER_TOPIC = "__ORDER_TOPIC__";
	public static final String CONTACT_TOIC = "__CONTACT_TOPIC__";
}
