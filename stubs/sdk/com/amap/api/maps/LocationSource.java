// Stand-in for AMap's com.amap.api.maps.LocationSource (AMap 3D map SDK): the source the map asks
// for the user's position once its location layer is enabled.
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {

    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
