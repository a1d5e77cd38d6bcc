package com.raldebex.android.util;

import android.content.Context;

public class DeviceUtil {
    public static int dip2px(Context context, float dp) {
        return DensityUtil.dip2px(context, dp);
    }
}
