// Stand-in for AMap's com.amap.api.maps.MapView (AMap 3D map SDK). AMap's map needs a GL renderer;
// this view draws nothing special: one container with plain child views where AMap has its map
// surface, zoom controls, compass and logo (in that order), and the AMap object that keeps
// markers and camera; a tap reaches the marker under it. The map counts as loaded after its first layout with a size.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class MapView extends FrameLayout {
    static final int SURFACE = 0;
    static final int ZOOM_CONTROLS = 1;
    static final int COMPASS = 2;
    static final int LOGO = 3;

    private final FrameLayout container;
    private final AMap map;
    private boolean loaded;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        container = new FrameLayout(context);
        for (int i = SURFACE; i <= LOGO; i++) {
            container.addView(new View(context));
        }
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        map = new AMap(this);
    }

    View control(int index) {
        return container.getChildAt(index);
    }

    public AMap getMap() {
        return map;
    }

    /** Restores the camera saved by onSaveInstanceState. */
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey("amap.camera")) {
            double[] c = savedInstanceState.getDoubleArray("amap.camera");
            map.setCamera(new CameraPosition(new LatLng(c[0], c[1]), (float) c[2], (float) c[3], (float) c[4]));
        }
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
        CameraPosition p = map.getCameraPosition();
        outState.putDoubleArray("amap.camera",
                new double[]{p.target.latitude, p.target.longitude, p.zoom, p.tilt, p.bearing});
    }

    /** A tap goes to the marker under it (see AMap.tap). */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) map.tap(event.getX(), event.getY());
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!loaded && w > 0 && h > 0) {
            loaded = true;
            post(new Runnable() {
                @Override
                public void run() {
                    map.loaded();
                }
            });
        }
    }
}
