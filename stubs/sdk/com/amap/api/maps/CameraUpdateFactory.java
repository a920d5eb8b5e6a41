// Stand-in for AMap's com.amap.api.maps.CameraUpdateFactory (AMap 3D map SDK): makes camera moves.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public class CameraUpdateFactory {

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(position);
    }
}
