// Stand-in for AMap's com.amap.api.services.poisearch.PoiSearch (AMap search SDK): finds places by
// keyword, category and city, within a bound if one is set, asking the replacement server
// (/v3/place/search under RestClient.BASE_URL). Answers reach the listener on the main thread with
// code 1000; when the server can't be reached, with RestClient.CODE_NETWORK_ERROR and no places.
package com.amap.api.services.poisearch;

import android.content.Context;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.RestClient;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PoiSearch {

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    /** Keyword, category (e.g. "地名地址信息"), city; pages of pageSize counted from pageNum 0. */
    public static class Query {
        private final String query;
        private final String category;
        private final String city;
        private int pageSize = 20;
        private int pageNum;
        private boolean cityLimit;

        public Query(String query, String category) {
            this(query, category, "");
        }

        public Query(String query, String category, String city) {
            this.query = query;
            this.category = category;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        /**
         * Always false here, because the stub has no setter and sends no city limit. AMap's Query
         * has setCityLimit to keep results inside the city.
         */
        public boolean getCityLimit() {
            return cityLimit;
        }
    }

    /** A circle: centre and radius in metres. */
    public static class SearchBound {
        private final LatLonPoint center;
        private final int radius;

        public SearchBound(LatLonPoint center, int radiusInMeters) {
            this.center = center;
            this.radius = radiusInMeters;
        }
    }

    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    /**
     * The context is ignored in this stub, unlike AMap, whose search uses it.
     */
    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        RestClient.background(new Runnable() {
            @Override
            public void run() {
                ArrayList<PoiItem> pois = new ArrayList<>();
                int code = RestClient.CODE_SUCCESS;
                try {
                    Map<String, String> params = new HashMap<>();
                    params.put("keywords", query.query);
                    params.put("types", query.category);
                    params.put("city", query.city);
                    params.put("page", String.valueOf(query.pageNum));
                    params.put("offset", String.valueOf(query.pageSize));
                    if (bound != null && bound.center != null) {
                        params.put("location", bound.center.getLongitude() + "," + bound.center.getLatitude());
                        params.put("radius", String.valueOf(bound.radius));
                    }
                    JSONArray array = RestClient.get("/v3/place/search", params).getJSONArray("pois");
                    for (int i = 0; i < array.length(); i++) {
                        pois.add(RestClient.poi(array.getJSONObject(i)));
                    }
                } catch (Exception e) {
                    // Any failure gives 1804 and no places here, including a non-"1" status or bad
                    // JSON. AMap reports other errors with their own codes.
                    code = RestClient.CODE_NETWORK_ERROR;
                    pois.clear();
                }
                final PoiResult result = new PoiResult(pois);
                final int rCode = code;
                RestClient.main(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) listener.onPoiSearched(result, rCode);
                    }
                });
            }
        });
    }
}
