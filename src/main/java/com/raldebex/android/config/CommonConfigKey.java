/*
 * Groups string key constants whose values are dotted lowercase names.
 */
package com.raldebex.android.config;

public class CommonConfigKey
{
    public static final String KEY_APP_CURR_VERSIONCODE = "key.app.curr.versioncode";
    public static final String KEY_COMMON_CONFG = "key.common.confg";
    public static final String KEY_IS_HAVE_UPDATE = "key.is.have.update";
    public static final String KEY_LAST_AUTO_CHECK_UPDATE_TIME = "key.last.auto.check.update.time";
    public static final String KEY_LAST_LOGIN_MOBILE = "key.last.login.mobile";
    public static final String KEY_SCREEN_HEIGHT = "key.screen.height";
    /**
     * Code must refer to this constant as KEY_SCREEN_WITH, even though its value ends in "width".
     */
    public static final String KEY_SCREEN_WITH = "key.screen.width";
    public static final String KEY_WIZARD_VERSION = "key.wizard.version";
}
