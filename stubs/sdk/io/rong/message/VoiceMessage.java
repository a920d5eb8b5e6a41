// Stand-in for Rong IM's io.rong.message.VoiceMessage (Rong IM SDK): a voice clip's address and
// length in seconds.
package io.rong.message;

import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

import io.rong.imlib.model.MessageContent;

public class VoiceMessage extends MessageContent {
    public static final String OBJECT_NAME = "RC:VcMsg";

    private Uri uri;
    private int duration;

    private VoiceMessage(Uri uri, int duration) {
        this.uri = uri;
        this.duration = duration;
    }

    /** Decodes what encode made. */
    public VoiceMessage(byte[] data) {
        try {
            JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
            uri = Uri.parse(json.optString("uri"));
            duration = json.optInt("duration");
        } catch (JSONException e) {
            uri = Uri.EMPTY;
        }
    }

    /**
     * This stub has no getter for the clip's URI, unlike the SDK's VoiceMessage, which offers
     * getUri.
     */
    public static VoiceMessage obtain(Uri uri, int duration) {
        return new VoiceMessage(uri, duration);
    }

    public int getDuration() {
        return duration;
    }

    @Override
    public String getObjectName() {
        return OBJECT_NAME;
    }

    @Override
    public byte[] encode() {
        try {
            return new JSONObject().put("uri", String.valueOf(uri)).put("duration", duration).toString()
                    .getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
