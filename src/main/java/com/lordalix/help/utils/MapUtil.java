/*
 * Wraps AMap geocoding: the getLocationFromAmap overloads turn the session's current position or
 * given coordinates into an address, or turn an address into coordinates. Each one creates a
 * GeocodeSearch, registers the listener and starts an asynchronous query. Results arrive later
 * through the listener's callbacks, not as return values.
 */
package com.lordalix.help.utils;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.mivovel.bean.BaseData;
import com.lordalix.help.user.UserSession;

/**
 * 高德地理编码: 坐标转地址, 地址转坐标
 */
public class MapUtil {

    /**
     * 地理编码结果回调, 只重写需要的一个
     */
    public static class OnRegeocodeQueryListener implements GeocodeSearch.OnGeocodeSearchListener {
        @Override
        public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
        }

        @Override
        public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
        }
    }

    /**
     * 当前位置转地址
     */
    public static void getLocationFromAmap(OnRegeocodeQueryListener listener) {
        UserSession session = UserSession.getInstance();
        // The array order is longitude then latitude, which matches the coordinate overload it
        // forwards to.
        getLocationFromAmap(new double[]{session.getLocation().getLng(), session.getLocation().getLat()}, listener);
    }

    /**
     * 坐标转地址
     *
     * @param lngLat {经度, 纬度}
     */
    public static void getLocationFromAmap(double[] lngLat, OnRegeocodeQueryListener listener) {
        GeocodeSearch search = new GeocodeSearch(BaseData.get().getContext());
        search.setOnGeocodeSearchListener(listener);
        // LatLonPoint takes latitude first, so the array is read in reverse. 500 is the search
        // radius argument, and GeocodeSearch.AMAP marks the coordinates as AMap's own system.
        search.getFromLocationAsyn(new RegeocodeQuery(new LatLonPoint(lngLat[1], lngLat[0]), 500, GeocodeSearch.AMAP));
    }

    /**
     * 地址转坐标, 在当前城市内查找
     */
    public static void getLocationFromAmap(String address, OnRegeocodeQueryListener listener) {
        // Without a known location the query carries an empty city.
        String city = UserSession.getInstance().hasLocation() ? UserSession.getInstance().getMapLocation().getCity() : "";
        GeocodeSearch search = new GeocodeSearch(BaseData.get().getContext());
        search.setOnGeocodeSearchListener(listener);
        search.getFromLocationNameAsyn(new GeocodeQuery(address, city));
    }
}
