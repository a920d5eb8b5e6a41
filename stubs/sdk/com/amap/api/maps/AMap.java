// Stand-in for AMap's com.amap.api.maps.AMap (AMap 3D map SDK), the map controller. It keeps the
// markers, the camera, the map type and the listeners, and draws nothing. Which markers are on
// screen is worked out from the camera (Web Mercator, 256-pixel tiles) and the MapView's size.
package com.amap.api.maps;

import android.location.Location;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private static final double TAP_SLOP = 30;

    private final MapView view;
    private final UiSettings uiSettings;
    private final List<Marker> markers = new ArrayList<>();
    /** AMap's starting view: Beijing at zoom 10. */
    private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10, 0, 0);
    private int mapType = 1;
    private OnMapLoadedListener onMapLoadedListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private LocationSource locationSource;
    private boolean myLocationEnabled;
    private Location myLocation;

    AMap(MapView view) {
        this.view = view;
        this.uiSettings = new UiSettings(view);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        onMapLoadedListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setLocationSource(LocationSource source) {
        locationSource = source;
    }

    /**
     * Turning the location layer on activates the location source, whose positions the map
     * keeps as the user's; turning it off deactivates it.
     */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == myLocationEnabled) return;
        myLocationEnabled = enabled;
        if (locationSource == null) return;
        if (enabled) {
            locationSource.activate(new LocationSource.OnLocationChangedListener() {
                @Override
                public void onLocationChanged(Location location) {
                    myLocation = location;
                }
            });
        } else {
            locationSource.deactivate();
        }
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    /** Called by Marker.remove. */
    public void removeMarker(Marker marker) {
        markers.remove(marker);
    }

    /** The markers whose position lies inside the map view at the current camera. */
    public List<Marker> getMapScreenMarkers() {
        List<Marker> onScreen = new ArrayList<>();
        for (Marker marker : markers) {
            double[] point = screenPoint(marker);
            if (point != null && point[0] >= 0 && point[0] <= view.getWidth()
                    && point[1] >= 0 && point[1] <= view.getHeight()) {
                onScreen.add(marker);
            }
        }
        return onScreen;
    }

    /**
     * A tap on the map view at (x, y): the marker drawn nearest to it, within TAP_SLOP pixels, is
     * handed to the marker click listener. Returns whether a marker was hit.
     */
    boolean tap(float x, float y) {
        Marker hit = null;
        double best = TAP_SLOP;
        for (Marker marker : markers) {
            double[] point = screenPoint(marker);
            if (point == null) continue;
            double d = Math.hypot(point[0] - x, point[1] - y);
            if (d <= best) {
                best = d;
                hit = marker;
            }
        }
        if (hit != null && onMarkerClickListener != null) onMarkerClickListener.onMarkerClick(hit);
        return hit != null;
    }

    /** Where a marker's position falls in the view, in pixels, or null without a position. */
    private double[] screenPoint(Marker marker) {
        LatLng p = marker.getPosition();
        if (p == null) return null;
        double world = 256 * Math.pow(2, camera.zoom);
        double dx = x(p.longitude, world) - x(camera.target.longitude, world);
        if (dx > world / 2) dx -= world; // across the date line
        if (dx < -world / 2) dx += world;
        double dy = y(p.latitude, world) - y(camera.target.latitude, world);
        return new double[]{view.getWidth() / 2.0 + dx, view.getHeight() / 2.0 + dy};
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /** Moves the camera at once (there is no drawing to animate) and reports the end. */
    public void animateCamera(CameraUpdate update, long durationMs, final CancelableCallback callback) {
        camera = update.position;
        if (callback != null) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFinish();
                }
            });
        }
    }

    void setCamera(CameraPosition position) {
        camera = position;
    }

    void loaded() {
        if (onMapLoadedListener != null) onMapLoadedListener.onMapLoaded();
    }

    private static double x(double longitude, double world) {
        return (longitude + 180) / 360 * world;
    }

    private static double y(double latitude, double world) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05, Math.min(85.05, latitude))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world;
    }
}
