/*
 * Maps the default locale to a language tag: zh-CN for simplified or plain Chinese, zh-TW for
 * traditional Chinese, otherwise the bare language code such as "en".
 */
package common.android.lib.http.internal;

import java.util.Locale;

public class LanguageUtil {
    public static String getTranslateLanguage() {
        Locale locale = Locale.getDefault();
        String language = null;
        if (locale.equals(Locale.SIMPLIFIED_CHINESE) || locale.equals(Locale.CHINESE)) {
            language = "zh-CN";
        } else if (locale.equals(Locale.TRADITIONAL_CHINESE)) {
            language = "zh-TW";
        } else {
            language = locale.getLanguage();
        }
        return language;
    }
}
