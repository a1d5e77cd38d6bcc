// Stands in for the AMap maps SDK's com.amap.api.maps.LocationSource: the app feeds the map's
// "my location" layer with fixes once the map activates it.
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {

    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
