// Stand-in for Rong IM's io.rong.message.TextMessage (Rong IM SDK): a text message.
package io.rong.message;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

import io.rong.imlib.model.MessageContent;

public class TextMessage extends MessageContent {
    public static final String OBJECT_NAME = "RC:TxtMsg";

    private String content;

    private TextMessage(String content) {
        this.content = content;
    }

    /** Decodes what encode made. */
    public TextMessage(byte[] data) {
        try {
            content = new JSONObject(new String(data, StandardCharsets.UTF_8)).optString("content");
        } catch (JSONException e) {
            content = "";
        }
    }

    /**
     * This stub keeps only the text; the SDK's TextMessage can also carry an extra string and
     * mention information.
     */
    public static TextMessage obtain(String text) {
        return new TextMessage(text);
    }

    public String getContent() {
        return content;
    }

    @Override
    public String getObjectName() {
        return OBJECT_NAME;
    }

    @Override
    public byte[] encode() {
        try {
            return new JSONObject().put("content", content).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return content;
    }
}
