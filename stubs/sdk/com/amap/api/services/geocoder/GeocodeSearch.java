// Stand-in for AMap's com.amap.api.services.geocoder.GeocodeSearch (AMap search SDK): address of
// a point and points of a name, asked of the replacement server (/v3/geocode/regeo and
// /v3/geocode/geo under RestClient.BASE_URL). Answers reach the listener on the main thread with
// code 1000; when the server can't be reached, with RestClient.CODE_NETWORK_ERROR and an empty
// result.
package com.amap.api.services.geocoder;

import android.content.Context;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.RestClient;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GeocodeSearch {
    public static final String AMAP = "autonavi";
    public static final String GPS = "gps";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private OnGeocodeSearchListener listener;

    /**
     * The context is ignored in this stub, unlike AMap, whose search uses it.
     */
    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        RestClient.background(new Runnable() {
            @Override
            public void run() {
                RegeocodeAddress address;
                int code = RestClient.CODE_SUCCESS;
                try {
                    Map<String, String> params = new HashMap<>();
                    LatLonPoint point = query.getPoint();
                    params.put("location", point.getLongitude() + "," + point.getLatitude());
                    params.put("radius", String.valueOf(Math.round(query.getRadius())));
                    params.put("coordsys", query.getLatLonType());
                    JSONObject json = RestClient.get("/v3/geocode/regeo", params).getJSONObject("regeocode");
                    ArrayList<PoiItem> pois = new ArrayList<>();
                    JSONArray array = json.optJSONArray("pois");
                    for (int i = 0; array != null && i < array.length(); i++) {
                        pois.add(RestClient.poi(array.getJSONObject(i)));
                    }
                    address = new RegeocodeAddress(json.optString("formatted_address"), json.optString("province"),
                            json.optString("city"), pois);
                } catch (Exception e) {
                    // Every failure lands here and gives 1804 with an empty address, including an
                    // answer whose status is not "1", unreadable JSON or a missing "regeocode".
                    // AMap reports server and parameter errors with their own codes.
                    code = RestClient.CODE_NETWORK_ERROR;
                    address = new RegeocodeAddress("", "", "", new ArrayList<PoiItem>());
                }
                final RegeocodeResult result = new RegeocodeResult(query, address);
                final int rCode = code;
                RestClient.main(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) listener.onRegeocodeSearched(result, rCode);
                    }
                });
            }
        });
    }

    public void getFromLocationNameAsyn(final GeocodeQuery query) {
        RestClient.background(new Runnable() {
            @Override
            public void run() {
                List<GeocodeAddress> addresses = new ArrayList<>();
                int code = RestClient.CODE_SUCCESS;
                try {
                    Map<String, String> params = new HashMap<>();
                    params.put("address", query.getLocationName());
                    params.put("city", query.getCity());
                    JSONArray array = RestClient.get("/v3/geocode/geo", params).getJSONArray("geocodes");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject json = array.getJSONObject(i);
                        addresses.add(new GeocodeAddress(json.optString("formatted_address"),
                                RestClient.point(json.optString("location"))));
                    }
                } catch (Exception e) {
                    // As above, every failure gives 1804 with no addresses, not only a lost
                    // connection.
                    code = RestClient.CODE_NETWORK_ERROR;
                    addresses.clear();
                }
                final GeocodeResult result = new GeocodeResult(query, addresses);
                final int rCode = code;
                RestClient.main(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) listener.onGeocodeSearched(result, rCode);
                    }
                });
            }
        });
    }
}
