/*
 * Holds the app's JPUSH_MESSAGE permission name as a string constant.
 */
package com.raldebex.android;

public final class Manifest
{
    public static final class permission
    {
        public static final String JPUSH_MESSAGE = "com.raldebex.android.permission.JPUSH_MESSAGE";
    }
}
