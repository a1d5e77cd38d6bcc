/*
 * Singleton preferences store over the file "merchant_common_config", with no extra behaviour of
 * its own.
 */
package com.raldebex.android.config;

import android.content.Context;

import com.raldebex.android.GlobalApplication;

import common.android.lib.util.SharedPreferencesUtil;

public class CommonConfig extends SharedPreferencesUtil {
    private static final String FILE_NAME = "merchant_common_config";

    private CommonConfig(Context context, String file_name) {
        super(context, file_name);

    }

    /**
     * This is built when the class loads, from GlobalApplication.getContext. Touching this class
     * before GlobalApplication.initialise has run makes the load fail.
     */
    private static CommonConfig INSTANCE = new CommonConfig(GlobalApplication.getContext(),
            FILE_NAME);

    public static CommonConfig getInstance() {
        return INSTANCE;
    }
}
