// Stand-in for Rong IM's io.rong.message.RecallNotificationMessage (Rong IM SDK): the notice left
// where a message was withdrawn, naming who withdrew it.
package io.rong.message;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

import io.rong.imlib.model.MessageContent;

public class RecallNotificationMessage extends MessageContent {
    public static final String OBJECT_NAME = "RC:RcNtf";

    private String operatorId;

    public RecallNotificationMessage(String operatorId) {
        this.operatorId = operatorId;
    }

    /** Decodes what encode made. */
    public RecallNotificationMessage(byte[] data) {
        try {
            operatorId = new JSONObject(new String(data, StandardCharsets.UTF_8)).optString("operatorId");
        } catch (JSONException e) {
            operatorId = "";
        }
    }

    public String getOperatorId() {
        return operatorId;
    }

    @Override
    public String getObjectName() {
        return OBJECT_NAME;
    }

    @Override
    public byte[] encode() {
        try {
            return new JSONObject().put("operatorId", operatorId).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
