/*
 * Defines int codes, one per kind of network request, so that code handling a result can switch on
 * a single value to tell which request it came from. Across all constants, no two values coincide.
 */
package com.raldebex.android.http;

/********************************************************************
 网络回调后UI对速处理的消息
 *********************************************************************/
public class HttpUiMessage {
    /**
     * Most codes are BASE_TYPE plus a small offset, giving values from 10001 upward, so changing
     * the base shifts all of them except TYPE_STATE__CHECKUPDATE.
     */
    private static final int BASE_TYPE = 10000;
    public static final int TYPE_REGISTER = BASE_TYPE + 1;
    public static final int TYPE_LOGIN = BASE_TYPE + 2;
    public static final int TYPE_GET_SMS_PINCODE = BASE_TYPE + 3;
    public static final int TYPE_FORGET_PASSWORD = BASE_TYPE + 4;
    public static final int TYPE_GET_MY_USERINFO = BASE_TYPE + 5;
    public static final int TYPE_UPLOAD_CONTACT = BASE_TYPE + 6;
    public static final int TYPE_MODIFY_USER_INFO = BASE_TYPE + 7;
    public static final int TYPE_GET_MESSAGE = BASE_TYPE + 8;
    public static final int TYPE_ACK_MESSAGE = BASE_TYPE + 9;
    public static final int TYPE_SEND_MESSAGE = BASE_TYPE + 10;
    public static final int TYPE_UPLOAD_FILE = BASE_TYPE + 11;
    public static final int TYPE_LOAD_USER_INFO = BASE_TYPE + 12;
    public static final int TYPE_GET_FRIENDS = BASE_TYPE + 13;
    public static final int TYPE_APPLY_FRIENDS = BASE_TYPE + 14;
    public static final int TYPE_REFUSE_FRIENDS = BASE_TYPE + 15;
    public static final int TYPE_ACCEPT_FRIENDS = BASE_TYPE + 16;
    public static final int TYPE_DOWNLOAD_MESSAGE_ATTACHMEN = BASE_TYPE + 17;
    public static final int TYPE_DELETE_TAGS = BASE_TYPE + 18;
    public static final int TYPE_UPDATE_TAGS = BASE_TYPE + 19;
    public static final int TYPE_GET_TAGS = BASE_TYPE + 20;
    public static final int TYPE_GROUP_CREATE = BASE_TYPE + 21;
    public static final int TYPE_SEND_GROUP_MESSAGE = BASE_TYPE + 22;
    public static final int TYPE_GET_GROUP_INFO = BASE_TYPE + 23;
    public static final int TYPE_UPDATE_GROUP_NAME = BASE_TYPE + 24;
    public static final int TYPE_UPDATE_GRLOUP_NOTICE = BASE_TYPE + 25;
    public static final int TYPE_QUIT_GROUP = BASE_TYPE + 26;
    /**
     * Offsets 28 and 27 are declared out of order, but the values stay distinct: TYPE_REPORT is
     * 10028 and TYPE_DISTURB_GROUP is 10027.
     */
    public static final int TYPE_REPORT = BASE_TYPE + 28;
    public static final int TYPE_DISTURB_GROUP = BASE_TYPE + 27;
    public static final int TYPE_KICK_OUT_GROUP = BASE_TYPE + 29;
    public static final int TYPE_INVITE_JOIN_GROUP = BASE_TYPE + 30;
    public static final int TYPE_SEND_MOMENT = BASE_TYPE + 31;
    public static final int TYPE_GET_MOMENTS = BASE_TYPE + 32;
    public static final int TYPE_SEND_COMMENT = BASE_TYPE + 33;
    public static final int TYPE_DELETE_COMMENT = BASE_TYPE + 34;
    public static final int TYPE_LIKE = BASE_TYPE + 35;
    public static final int TYPE_UNLIKE = BASE_TYPE + 36;
    public static final int TYPE_GET_COMMON_CONF = BASE_TYPE + 37;
    public static final int TYPE_SHARE_MOMENT = BASE_TYPE + 38;
    public static final int TYPE_GET_STATE__MODIFYUSER = BASE_TYPE + 39;
    public static final int TYPE_GET_MOMENT_INFO = BASE_TYPE + 40;
    public static final int TYPE_GET_USER_MOMENTS = BASE_TYPE + 41;
    /**
     * Offsets jump from 41 to 50, then to 70 through 73, 80 through 85 and 90; a new code must
     * avoid every value already taken.
     */
    public static final int TYPE_DELETE_MOMENT = BASE_TYPE + 50;
    public static final int TYPE_UPLOAD_AVATAR = BASE_TYPE + 70;
    public static final int TYPE_STATE__BINDCREDIT = BASE_TYPE + 71;
    public static final int TYPE_STATE__GET_TALK__LIST = BASE_TYPE + 72;
    public static final int TYPE_STATE__SEARCH_BY_PHONE = BASE_TYPE + 73;
    public static final int TYPE_STATE__FEEDBACK = BASE_TYPE + 80;
    /**
     * Offsets 83, 82 and 81 appear in reverse order; each value is still unique.
     */
    public static final int TYPE_UPDATE_FRIEND = BASE_TYPE + 83;
    public static final int TYPE_CANCEL_FORCES = BASE_TYPE + 82;
    public static final int TYPE_DELETE_FRIEND = BASE_TYPE + 81;
    /**
     * Written as the literal 20001 rather than as an offset, so it equals BASE_TYPE + 10001 and
     * does not move if BASE_TYPE changes.
     */
    public static final int TYPE_STATE__CHECKUPDATE = 20001;
    public static final int TYPE_PUSH_MESSAGE = BASE_TYPE + 84;
    public static final int TYPE_ACCEPT_PUSH_INVITED_FRIEND = BASE_TYPE + 85;
    public static final int TYPE_STATE__CONSUMESHARE = BASE_TYPE + 90;
}
