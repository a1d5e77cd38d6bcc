/*
 * Keeps one preferences-backed DNS cache config for the current process. Its name joins the
 * process name with a fixed suffix.
 */
package common.android.lib.config;

import android.content.Context;

import common.android.lib.CommonApplication;
import common.android.lib.util.RuntimeExecu;
import common.android.lib.util.SharedPreferencesUtil;

/**
 * dnscache配置
 * 
 */
public class DNSCacheConfig extends SharedPreferencesUtil {
	private static DNSCacheConfig INSTANCE;
	private static final String SUFFIX_NAME = "_dns_cache";

	private DNSCacheConfig(Context context, String name) {
		super(context, name);
	}

	public static DNSCacheConfig getInstance() {
		if (INSTANCE == null) {
			synchronized (DNSCacheConfig.class) {
				if (INSTANCE == null) {
					// Needs CommonApplication.initialise to have run; the process name plus
					// "_dns_cache" gives each process its own name.
					String name = RuntimeExecu.getCurProcessName(CommonApplication.getApplicationContext()) + SUFFIX_NAME;
					INSTANCE = new DNSCacheConfig(CommonApplication.getApplicationContext(), name);
				}
			}
		}
		return INSTANCE;
	}


}
