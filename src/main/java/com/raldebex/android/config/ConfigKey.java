/*
 * Interface used only as a holder of constants. Each field is implicitly public static final, and
 * its value is a dotted lowercase key read as ConfigKey.KEY_...
 */
package com.raldebex.android.config;

public interface ConfigKey {
    String KEY_USER_UID = "key.user.uid";
    String KEY_NICK_NAME = "key.nick.name";
    String KEY_ERDURENMAI = "key.erdurenmai";

    /**
     * The four KEY_MESAGE_ constants have values that begin with "key.message.".
     */
    String KEY_MESAGE_TIP = "key.message.tip";
    String KEY_MESAGE_VIBRATE = "key.message.vibrate";
    String KEY_MESAGE_SOUND = "key.message.sound";
    String KEY_MESAGE_SHOW_DETAIL = "key.message.show.detail";
    String KEY_SHOW_TAB_MMS_HOT = "key.show.tab.mms.hot";
    String KEY_NEW_FUNCTIONS = "key.new.functions";
    String KEY_MESSAGE_DISTURB = "key.message.disturb";
    String KEY_USER_SESSION = "key.user.session";
    String KEY_USER_MOBILE = "key.user.mobile";
    String KEY_USER_PASSWORD = "key.user.password";
    String KEY_HUIYUANRENZHENG = "key.huiyuanrenzheng";
    String KEY_SHOP_KIND_INFO = "key.shop.kind.info";
    /**
     * This constant's value is "key.my.shop.info", not a name matching the constant.
     */
    String KEY_MY_USER_INFO = "key.my.shop.info";

}
