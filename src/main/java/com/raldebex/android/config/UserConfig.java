/*
 * Singleton preferences store over the file "user_config". It is created when the class loads,
 * from GlobalApplication.getContext, so GlobalApplication.initialise must run before first use.
 */
package com.raldebex.android.config;

import com.raldebex.android.GlobalApplication;

import common.android.lib.util.SharedPreferencesUtil;

public class UserConfig extends SharedPreferencesUtil {
    private static final String FILE_NAME = "user_config";

    private UserConfig() {
        super(GlobalApplication.getContext(), FILE_NAME);

    }

    private static final UserConfig INSTENCE = new UserConfig();

    public static UserConfig getInstance() {
        return INSTENCE;
    }

}
