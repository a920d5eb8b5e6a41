// Stand-in for Rong IM's io.rong.message.ImageMessage (Rong IM SDK): a picture. Sending uploads the
// local file to the replacement server and sends its URL (remote URI); a received picture's local
// URI is that URL.
package io.rong.message;

import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

import io.rong.imlib.model.MessageContent;

public class ImageMessage extends MessageContent {
    public static final String OBJECT_NAME = "RC:ImgMsg";

    private Uri localUri;
    private Uri remoteUri;

    private ImageMessage() {
    }

    /** Decodes what encode made. */
    public ImageMessage(byte[] data) {
        try {
            String url = new JSONObject(new String(data, StandardCharsets.UTF_8)).optString("imageUri");
            remoteUri = Uri.parse(url);
            localUri = remoteUri;
        } catch (JSONException e) {
            remoteUri = Uri.EMPTY;
            localUri = Uri.EMPTY;
        }
    }

    public static ImageMessage obtain() {
        return new ImageMessage();
    }

    public Uri getLocalUri() {
        return localUri;
    }

    public void setLocalUri(Uri localUri) {
        this.localUri = localUri;
    }

    public Uri getRemoteUri() {
        return remoteUri;
    }

    public void setRemoteUri(Uri remoteUri) {
        this.remoteUri = remoteUri;
    }

    @Override
    public String getObjectName() {
        return OBJECT_NAME;
    }

    @Override
    public byte[] encode() {
        try {
            return new JSONObject().put("imageUri", remoteUri == null ? "" : remoteUri.toString()).toString()
                    .getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
