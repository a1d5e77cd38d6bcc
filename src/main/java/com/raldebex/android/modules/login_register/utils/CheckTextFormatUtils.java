package com.raldebex.android.modules.login_register.utils;

/**
 * Format checks of the login and register fields. A null text fails every check.
 */
public class CheckTextFormatUtils {

    /**
     * A mainland mobile number: 11 digits starting with 1.
     */
    public static boolean checkPhoneNumberFormat(String phone) {
        return null != phone && phone.matches("1\\d{10}");
    }

    /**
     * 6 to 20 digits or letters.
     */
    public static boolean checkPasswordFormat(String password) {
        return null != password && password.matches("[0-9A-Za-z]{6,20}");
    }

    /**
     * The SMS code: 4 to 6 digits.
     */
    public static boolean checkVerificationCodeFormat(String code) {
        return null != code && code.matches("\\d{4,6}");
    }
}
