// Stand-in for Rong IM's io.rong.message.LocationMessage (Rong IM SDK): a shared place.
package io.rong.message;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

import io.rong.imlib.model.MessageContent;

public class LocationMessage extends MessageContent {
    public static final String OBJECT_NAME = "RC:LBSMsg";

    private double lat;
    private double lng;
    private String poi;

    private LocationMessage(double lat, double lng, String poi) {
        this.lat = lat;
        this.lng = lng;
        this.poi = poi;
    }

    /** Decodes what encode made. */
    public LocationMessage(byte[] data) {
        try {
            JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
            lat = json.optDouble("latitude");
            lng = json.optDouble("longitude");
            poi = json.optString("poi");
        } catch (JSONException e) {
            poi = "";
        }
    }

    /**
     * This stub takes no map thumbnail URI and has no latitude or longitude getters, unlike the
     * SDK's LocationMessage.
     */
    public static LocationMessage obtain(double lat, double lng, String poi) {
        return new LocationMessage(lat, lng, poi);
    }

    public String getPoi() {
        return poi;
    }

    @Override
    public String getObjectName() {
        return OBJECT_NAME;
    }

    @Override
    public byte[] encode() {
        try {
            return new JSONObject().put("latitude", lat).put("longitude", lng).put("poi", poi).toString()
                    .getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
