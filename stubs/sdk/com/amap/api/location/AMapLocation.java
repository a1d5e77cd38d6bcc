// Stands in for the AMap location SDK's com.amap.api.location.AMapLocation: a fix from the device,
// with the SDK's error report (code 0: a good fix).
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    private final AMapLocException exception = new AMapLocException();

    public AMapLocation(Location location) {
        super(location);
    }

    public AMapLocException getAMapException() {
        return exception;
    }

    /** Stands in for com.amap.api.location.core.AMapLocException. */
    public static class AMapLocException {
        public int getErrorCode() {
            return 0;
        }
    }
}
