/*
 * Adds the server's numeric result codes to the library OpCode interface: 1001 to 1003 for system
 * and parameter errors, 2004 to 2013 for account, password and pincode failures, and -1 for a
 * session error.
 */
package com.raldebex.android.http;

public class OpCode implements common.android.lib.http.OpCode {

    public static final int PARAMETER_ERROR = 1002;
    public static final int MISS_PARAMETER = 1003;
    public static final int SYSTEM_ERROR = 1001;
    public static final int ACCOUNT_ALREADY_REGISTERED = 2011;
    public static final int ACCOUNT_FORBIDDEN = 2006;
    public static final int ACCOUNT_NOT_EXISTED = 2005;
    public static final int PASSWORD_ERROR = 2004;
    public static final int SESSION_ERROR = -1;
    public static final int PINCODE_ERROR = 2012;
    public static final int SMS_MESSAGE_NO_TIMEOUT = 2013;


}
