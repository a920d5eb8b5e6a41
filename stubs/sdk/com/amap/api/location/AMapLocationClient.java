// Stand-in for AMap's com.amap.api.location.AMapLocationClient (AMap location SDK). The device is
// a setting: System property "amap.location" = "lng,lat" (GCJ-02, as AMap reports), by default
// the centre of the replacement server's seeded city. With needAddress the address is asked of
// the replacement server (reverse geocoding, see com.amap.api.services.core.RestClient); the fix
// then reaches the listener on the main thread, once or every interval until stopped.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.RestClient;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class AMapLocationClient {
    /** Where the device is when "amap.location" is not set: Yongchuan, Chongqing. */
    public static final String DEFAULT_LOCATION = "105.9270,29.3560";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;
    private int round;

    private final Runnable locate = new Runnable() {
        @Override
        public void run() {
            final int thisRound = round;
            final AMapLocationClientOption using = option;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final AMapLocation location = fix(using.needAddress);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!started || thisRound != round) return;
                            if (listener != null) listener.onLocationChanged(location);
                            if (using.onceLocation) started = false;
                            else handler.postDelayed(locate, using.interval);
                        }
                    });
                }
            }).start();
        }
    };

    public AMapLocationClient(Context context) {
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        stopLocation();
        started = true;
        locate.run();
    }

    public void stopLocation() {
        started = false;
        round++;
        handler.removeCallbacks(locate);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    /** Reads the device (the setting) and, if asked, the address there. */
    static AMapLocation fix(boolean needAddress) {
        AMapLocation location = new AMapLocation("lbs");
        String setting = System.getProperty("amap.location", DEFAULT_LOCATION);
        String[] parts = setting.split(",");
        try {
            location.setLongitude(Double.parseDouble(parts[0].trim()));
            location.setLatitude(Double.parseDouble(parts[1].trim()));
        } catch (RuntimeException e) {
            location.setErrorCode(1);
            location.setErrorInfo("amap.location is not \"lng,lat\": " + setting);
            return location;
        }
        location.setTime(System.currentTimeMillis());
        location.setAccuracy(10);
        if (needAddress) {
            try {
                Map<String, String> params = new HashMap<>();
                params.put("location", location.getLongitude() + "," + location.getLatitude());
                JSONObject regeocode = RestClient.get("/v3/geocode/regeo", params).getJSONObject("regeocode");
                location.setAddress(regeocode.optString("formatted_address"));
                location.setCity(regeocode.optString("city"));
                location.setCityCode(regeocode.optString("citycode"));
            } catch (Exception e) {
                // no address without the server; the position stands
            }
        }
        return location;
    }
}
