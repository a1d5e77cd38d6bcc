/*
 * Integer event codes grouped by feature: top-level codes for login, registration and push, and
 * nested classes for messaging, profile, moments, contacts and friends. Each group adds small
 * offsets to its own private base. The bases are spaced 10000 apart, so codes stay unique across
 * groups as long as each group holds fewer than 10000 entries.
 */
package common.android.lib.manager.imp;

public class EventType {

	private static final int BASE_TYPE = 9000000;
	
	/**
	 * Codes count up from BASE_TYPE: LOGIN_SUCESS is 9000000 + 1 = 9000001, and SYSTEM_START_WORK
	 * is 9000010.
	 */
	public static final int LOGIN_SUCESS = BASE_TYPE + 1;
	public static final int LOGIN_FAIL = BASE_TYPE + 2;
	public static final int REGISTER_SUCESS = BASE_TYPE + 3;
	public static final int REGISTER_FAIL = BASE_TYPE + 4;
	public static final int GET_VERIFICATION_CODE_SUCESS = BASE_TYPE + 5;
	public static final int GET_VERIFICATION_CODE_FAIL = BASE_TYPE + 6;
	public static final int RESET_PASSWORD_SUCESS = BASE_TYPE + 7;
	public static final int RESET_PASSWORD_FAIL = BASE_TYPE + 8;
	public static final int NEW_PUSH_MESSAGE_RECIVER = BASE_TYPE + 9;
	public static final int SYSTEM_START_WORK = BASE_TYPE + 10;
	
	
	public static class MMSEventType {

		/**
		 * This base keeps these codes clear of the top-level range; WHAT_RECIVE_NEW_MESSAGE is
		 * 9010000 + 1 = 9010001.
		 */
		private static final int BASE = 9010000;
		/**
		 * String keys are not offset from any base. The same "key.http.response" value is also
		 * declared in ProfileType and ContactType, so the three constants are equal.
		 */
		public static final String KEY_HTTP_RESPONSE = "key.http.response";
		public static final String KEY_CONV_ID = "key.conv.id";
		public static final String KEY_MESSAGE_ID = "key.message.id";
		public static final String KEY_CONV_TYPE = "key.conv.type";
		public static final int WHAT_RECIVE_NEW_MESSAGE = BASE + 1;
		public static final int WHAT_SEND_MESSAGE_RESULT = BASE + 2;
		public static final int WHAT_DOWNLOAD_MESSAGE_ATTACHMEN = BASE + 3;
		public static final int WHAT_GROUP_INFO_REFRESH = BASE + 4;
		public static final int WHAT_GROUP_DISSOLVE = BASE + 5;
		public static final int WHAT_GROUP_KICK_OUT = BASE + 6;
		public static final int WHAT_NEW_GROUP_FROM_CHAT_MANAGER = BASE + 7;
		public static final int WHAT_CLEAR_MESSAGE = BASE + 8;

	}
	
	public static class ProfileType {
		private static final int BASE = 9020000;
		public static final String KEY_HTTP_RESPONSE = "key.http.response";
		public static final int PROFILE_REFRESH = BASE + 1;
		
	}
	
	public static class MomentEventType {
		private static final int BASE = 9030000;
		public static final int WHAT_GET_MOMENTS = BASE + 1;
		public static final int WHAT_GET_USER_MOMENTS_FAIL = BASE + 2;
		public static final int WHAT_SHARE_MOMENT = BASE + 3;
		public static final int WHAT_MOMENT_NEW_MESSAGE = BASE + 4;
		/**
		 * Numeric order does not follow meaning: WHAT_GET_MOMENTS_FAIL (9030005) comes after
		 * WHAT_GET_USER_MOMENTS_FAIL (9030002), so match codes by name.
		 */
		public static final int WHAT_GET_MOMENTS_FAIL =BASE + 5;
		public static final int WHAT_GET_USER_MOMENTS = BASE + 6;
		public static final int WHAT_MOMENT_SHOW_RED_POINT = BASE + 7;
		public static final int WHAT_COMMEND_SINGLE_FRIEND = BASE + 8;
		public static final int WHAT_COMMEND_MULTI_FRIENDS = BASE + 9;
		public static final int WHAT_GET_MOMENT_INFO = BASE + 10;
	}
	
	public static class ContactType {
		private static final int BASE = 9040000;
		public static final String KEY_HTTP_RESPONSE = "key.http.response";
		public static final int WHAT_SYNC_SYSTEM_CONTACT_RESULT = BASE + 1;
	}
	
	public static class FriendType {
		private static final int BASE = 9050000;
		public static final int FRIEND_REQUEST_REFRESH = BASE + 1;
	}
}
