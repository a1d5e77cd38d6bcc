// Stands in for the AMap maps SDK's com.amap.api.maps.model.BitmapDescriptorFactory: marker icons,
// here just the hue a marker is drawn in.
package com.amap.api.maps.model;

public class BitmapDescriptorFactory {
    public static final float HUE_RED = 0.0f;

    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(hue);
    }

    /** Stands in for com.amap.api.maps.model.BitmapDescriptor. */
    public static class BitmapDescriptor {
        public final float hue;

        BitmapDescriptor(float hue) {
            this.hue = hue;
        }
    }
}
