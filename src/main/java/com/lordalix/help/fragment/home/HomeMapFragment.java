/*
 * Shows home tasks as markers on an AMap map, along with the user's position taken from
 * UserSession. onViewCreated forwards the map lifecycle, wires the map listeners and settings,
 * then either adds intent-passed data to the base recycler adapter or asks HomeFragment for the
 * "map" data. showData passes results to showMarkers, which waits for onMapLoaded to set mapLoaded
 * before adding markers. Task markers carry their HomeData.Info and the location marker carries
 * the string "cur". Marker and info-window clicks use these objects to open DetailsHomeActivity
 * for tasks and to ignore the location marker.
 */
package com.lordalix.help.fragment.home;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.mivovel.view.TextView;
import com.mivovel.xutils.view.annotation.ContentView;
import com.mivovel.xutils.view.annotation.ViewInject;
import com.lordalix.help.R;
import com.lordalix.help.activity.DetailsHomeActivity;
import com.lordalix.help.bean.HomeData;
import com.lordalix.help.user.UserSession;
import com.lordalix.help.fragment.HomeFragment;
import com.lordalix.help.support.BASEFragment;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.fragment_home_map)
public class HomeMapFragment extends BASEFragment implements AMap.InfoWindowAdapter, AMap.OnInfoWindowClickListener,
        AMap.OnMapLoadedListener, AMap.OnMarkerClickListener, LocationSource {

    /**
     * Injected from the layout by the ViewInject annotation before onViewCreated runs.
     */
    @ViewInject(R.id.map)
    private MapView mapView;
    @ViewInject(R.id.location)
    private ImageView locationButton;

    private AMap aMap;
    private UiSettings uiSettings;
    /**
     * Created on the first activate with a known location. It is tagged "cur" so that clearMarkers
     * keeps it and openTaskDetail ignores it.
     */
    private Marker myLocationMarker;
    /**
     * Volatile because the polling thread in showMarkers reads it while onMapLoaded writes it.
     */
    private volatile boolean mapLoaded;
    /**
     * Set in onDestroy to stop any polling thread still waiting for the map.
     */
    private volatile boolean destroyed;
    /**
     * Cleared in onDestroy, so the next getInstance builds a new fragment.
     */
    private static HomeMapFragment instance;

    public static HomeMapFragment getInstance() {
        if (instance == null) {
            synchronized (HomeMapFragment.class) {
                if (instance == null) {
                    instance = new HomeMapFragment();
                }
            }
        }
        return instance;
    }

    /**
     * curMarkerOptions styles the location marker. markerOptions is reused for every task marker,
     * with only its position changed before each addMarker.
     */
    private MarkerOptions curMarkerOptions = new MarkerOptions();
    private MarkerOptions markerOptions = new MarkerOptions();


    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        // MapView needs the fragment lifecycle forwarded to it, starting with onCreate, and later
        // in onResume, onPause, onSaveInstanceState and onDestroy.
        mapView.onCreate(savedInstanceState);
        //初始化地图控制器对象
        if (aMap == null) {
            mapLoaded = false;
            aMap = mapView.getMap();
            aMap.setOnMarkerClickListener(this);
        }
        if (uiSettings == null) {
            uiSettings = aMap.getUiSettings();
        }
        // 将事件传递到fragment
        aMap.setOnMapLoadedListener(this);
        aMap.setOnInfoWindowClickListener(this);
        aMap.setInfoWindowAdapter(this);
        curMarkerOptions.draggable(false);
        curMarkerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(
                getResources(), R.drawable.ic_home_map_cut_mark)));

        // With this fragment as the location source, enabling my-location makes the map call
        // activate.
        aMap.setLocationSource(this);// 设置定位监听
        aMap.setMyLocationEnabled(true);// 可触发定位并显示当前位置
        uiSettings.setZoomControlsEnabled(false);//是否显示地图中放大缩小按钮
        uiSettings.setCompassEnabled(true);//是否显示指南针

        aMap.setMapType(1);// 标准地图模式
        // The button is handled in onClick, which re-centres on the stored location.
        locationButton.setOnClickListener(this);
        hideLogoView();

        HomeData data = (HomeData) getActivity().getIntent().getSerializableExtra("intent_data");
        if (data == null) {
            HomeFragment.getInstance().requestHomeList("map", false, true);
        } else {
            if (getRecAdapter() != null) {
                // Data passed in the intent goes into the base recycler adapter rather than
                // straight onto the map.
                getRecAdapter().add(data.getData());
            }
        }
    }


    /**
     * Builds the view for a task marker, with the red mark image and the poster's user name;
     * addMarkers renders it into the marker icon.
     */
    private View createMarkerView(HomeData.Info info) {

        View contentView = (View) getData().inflate(R.layout.includ_map_user_mark);

        ImageView image = (ImageView) contentView.findViewById(R.id.image);
        TextView taskName = (TextView) contentView.findViewById(R.id.title);
        image.setImageResource(R.drawable.ic_home_map_mark_red);
        taskName.setText(info.getUser_name());
        return contentView;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.location:
                // activate never uses its listener, so a null one only re-centres on the stored
                // location.
                activate(null);
                break;
        }
    }

    /**
     * Before the map has loaded, a background thread checks every 600 ms. Once loaded, it posts
     * addMarkers and stops. If the map never loads, the thread keeps polling until the fragment is
     * destroyed or the thread is interrupted.
     */
    public void showMarkers(final HomeData data, final boolean push) {
        if (mapLoaded) {
            addMarkers(data, push);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (!destroyed) {
                        try {
                            Thread.sleep(600);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            return;
                        }
                        if (mapLoaded) {
                            // addMarkers is handed over through postRunnable rather than called on
                            // this worker thread.
                            postRunnable(new Runnable() {

                                @Override
                                public void run() {
                                    addMarkers(data, push);
                                }
                            });
                            // Stops after one hand-off, so each showMarkers call adds its markers
                            // at most once.
                            break;
                        }
                    }
                }
            }).start();
        }
    }


    /**
     * Puts the loaded tasks on the map; refresh clears the earlier task markers first.
     */
    public void showData(HomeData data, boolean refresh) {
        showMarkers(data, refresh);
    }

    public void addMarkers(HomeData data, boolean clear) {
        // A malformed task_site throws at the parse and stops the markers after it from being
        // added.
        ArrayList<HomeData.Info> list = data.getData();
        if (clear) {
            clearMarkers();
        }
        for (int i = 0; i < list.size(); i++) {
            HomeData.Info info = list.get(i);

            // task_site holds longitude first, then latitude: "116.39,39.90" gives latitude 39.90
            // and longitude 116.39.
            String[] site = info.getTask_site().split(",");
            double latitude = Double.parseDouble(site[1]);
            double longitude = Double.parseDouble(site[0]);
            // The i-th marker is shifted by i*0.001 degrees on both axes (i = 2 adds 0.002), so
            // tasks at the same site don't sit exactly on top of each other.
            Marker marker = aMap.addMarker(markerOptions.position(new LatLng(latitude + i * 0.001, longitude + i * 0.001)));
            marker.setIcon(BitmapDescriptorFactory.fromView(createMarkerView(info)));
            // The attached Info is what openTaskDetail reads when the marker is tapped.
            marker.setObject(info);
        }
    }


    public void clearMarkers() {
        // Walks the markers AMap reports for the screen. It removes all of them while no location
        // marker exists, and otherwise every one except the "cur" marker.
        List<Marker> markers = aMap.getMapScreenMarkers();
        for (int i = 0, size = markers.size(); i < size; i++) {
            Marker marker = markers.get(i);
            if (myLocationMarker == null || !"cur".equals(marker.getObject())) {
                marker.remove();
            }
        }
    }

    private void hideLogoView() {
        // 隐藏地图容器中的第4个子视图
        mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewGroup viewGroup = (ViewGroup) mapView.getChildAt(0);
                viewGroup.getChildAt(3).setVisibility(View.GONE);
            }
        });

    }

    @Override
    public void onDestroy() {
        // The instance is dropped and the poller stopped before the map is destroyed and the base
        // class cleans up.
        instance = null;
        destroyed = true;
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();

    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);

    }

    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        // Does nothing until the session has a location. It reads the stored location and starts
        // no updates.
        if (UserSession.getInstance().hasLocation()) {
            AMapLocation aMapLocation = UserSession.getInstance().getMapLocation();
            LatLng ll = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
            int rotate =0;
            if (myLocationMarker == null) {
                // rotate is passed as CameraPosition's third argument, the tilt: 45 when the
                // location marker is first added, 15 when it is only moved.
                rotate =45;
                curMarkerOptions.position(ll);
                myLocationMarker = aMap.addMarker(curMarkerOptions);
                myLocationMarker.setObject("cur");
            } else {
                rotate =15;
                myLocationMarker.setPosition(ll);
            }

            // The camera moves to the location at zoom 18 and bearing 0, animated over 1000 ms.
            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(ll, 18, rotate, 0));
            aMap.animateCamera(cameraUpdate, 1000, null);
        }
    }

    @Override
    public void deactivate() {
    }

    @Override
    public void onMapLoaded() {
        mapLoaded = true;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {

        // Returns true only for task markers, so AMap's default handling still runs for the
        // location marker and for any other marker.
        return openTaskDetail(marker);
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        openTaskDetail(marker);
    }

    private boolean openTaskDetail(Marker marker) {
        // The location marker is recognised by its "cur" tag and never opens details.
        if (myLocationMarker != null && marker.getObject() instanceof String) {
            if ("cur".equals(marker.getObject())) return false;
        }
        if (marker.getObject() instanceof HomeData.Info) {
            HomeData.Info info = (HomeData.Info) marker.getObject();
            Intent intent = new Intent(getActivity(), DetailsHomeActivity.class);
            intent.putExtra("taskId", info.getTask_id());
            startActivity(intent);
            return true;
        }
        return false;
    }


    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    /**
     * Returns null for a marker without a title; otherwise a padded text view on a white
     * background showing the title.
     */
    private View createInfoView(Marker marker) {
        TextView textView = new TextView(getContext());
        String title = marker.getTitle();
        if (title != null) {
            textView.setText(title);
            textView.setPadding(10, 10, 10, 10);
            textView.setBackgroundColor(Color.WHITE);
        } else {
            textView = null;
        }
        return textView;
    }
}
