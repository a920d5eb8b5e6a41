// Stand-in for AMap's com.amap.api.maps.UiSettings (AMap 3D map SDK): shows or hides the map's
// controls (plain placeholder views in the stand-in MapView).
package com.amap.api.maps;

import android.view.View;

public class UiSettings {
    private final MapView view;

    UiSettings(MapView view) {
        this.view = view;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        view.control(MapView.ZOOM_CONTROLS).setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setCompassEnabled(boolean enabled) {
        view.control(MapView.COMPASS).setVisibility(enabled ? View.VISIBLE : View.GONE);
    }
}
