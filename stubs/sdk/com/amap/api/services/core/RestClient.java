// Part of the AMap stand-ins (not an AMap class): AMap's search services live on AMap's servers;
// the stand-ins ask the replacement server instead, under http://restapi.amap.example (a host the
// app names nowhere; runs and tests reach the server through the HTTP proxy settings).
package com.amap.api.services.core;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public final class RestClient {
    public static final String BASE_URL = "http://restapi.amap.example";
    /** AMap's result codes: success, and the one given here for any failure to reach the server. */
    public static final int CODE_SUCCESS = 1000;
    public static final int CODE_NETWORK_ERROR = 1804;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private RestClient() {
    }

    /** GET path with params; the answer must be JSON with status "1". */
    public static JSONObject get(String path, Map<String, String> params) throws IOException, JSONException {
        StringBuilder url = new StringBuilder(BASE_URL).append(path);
        char separator = '?';
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (param.getValue() == null) continue;
            url.append(separator).append(param.getKey()).append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
            separator = '&';
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            if (connection.getResponseCode() != 200) throw new IOException("HTTP " + connection.getResponseCode());
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            JSONObject json = new JSONObject(out.toString("UTF-8"));
            if (!"1".equals(json.optString("status"))) throw new IOException("status " + json.optString("status"));
            return json;
        } finally {
            connection.disconnect();
        }
    }

    /** Runs work on a new thread. */
    public static void background(Runnable work) {
        new Thread(work).start();
    }

    /** Runs a callback on the main thread. */
    public static void main(Runnable callback) {
        MAIN.post(callback);
    }

    /** "lng,lat" as a point, or null. */
    public static LatLonPoint point(String lngLat) {
        String[] parts = lngLat == null ? new String[0] : lngLat.split(",");
        if (parts.length != 2) return null;
        return new LatLonPoint(Double.parseDouble(parts[1]), Double.parseDouble(parts[0]));
    }

    /** One place of an answer's "pois". */
    public static PoiItem poi(JSONObject json) {
        return new PoiItem(json.optString("id"), point(json.optString("location")), json.optString("name"),
                json.optString("address"));
    }
}
