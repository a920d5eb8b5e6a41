// Stand-in for Rong IM's io.rong.imlib.RongIMClient (Rong IM SDK), the chat client. Messages go
// through the replacement server at http://im.rong.example (runs and tests reach it through the
// HTTP proxy settings): connect checks the token there (/im/connect), sending posts the message
// (/im/send, pictures first uploaded to /im/file), and while connected a thread pulls the messages
// addressed to the user (/im/pull) every "rong.poll.interval" ms (System property, default 1000).
// The conversation list and unread counts are the server's (/im/conversations, /im/remove); the
// history is kept locally, in memory, per user. Callbacks run on the main thread.
package io.rong.imlib;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;
import io.rong.message.RecallNotificationMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

/**
 * Each connect bumps a session counter and starts a thread that checks the token and then keeps
 * polling the server. Disconnect, logout or a newer connect bump the counter again, so any older
 * thread sees the mismatch and stops. History lives in an in-memory map, per user and per
 * conversation, so it is lost when the process ends, unlike the Rong SDK, which keeps messages in
 * a local database.
 */
public class RongIMClient {
    public static final String BASE_URL = "http://im.rong.example";

    /**
     * Only three codes exist here, and every failure in this class reports RC_NET_UNAVAILABLE or a
     * token error. The Rong SDK's ErrorCode has many more values.
     */
    public enum ErrorCode {
        UNKNOWN(-1, "unknown"),
        RC_NET_UNAVAILABLE(30002, "network unavailable or not connected"),
        RC_CONN_USER_OR_PASSWD_ERROR(31004, "token incorrect");

        private final int value;
        private final String message;

        ErrorCode(int value, String message) {
            this.value = value;
            this.message = message;
        }

        public int getValue() {
            return value;
        }

        public String getMessage() {
            return message;
        }
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class ConnectCallback extends ResultCallback<String> {
        public abstract void onTokenIncorrect();
    }

    public abstract static class SendMessageCallback {
        public abstract void onSuccess(Integer messageId);

        public abstract void onError(Integer messageId, ErrorCode errorCode);
    }

    public abstract static class SendImageMessageCallback {
        public abstract void onAttached(Message message);

        public abstract void onError(Message message, ErrorCode errorCode);

        public abstract void onSuccess(Message message);

        public abstract void onProgress(Message message, int progress);
    }

    public interface ConnectionStatusListener {
        enum ConnectionStatus {CONNECTED, CONNECTING, DISCONNECTED, NETWORK_UNAVAILABLE, TOKEN_INCORRECT}

        void onChanged(ConnectionStatus status);
    }

    public interface OnReceiveMessageListener {
        /** left: how many messages of the same pull are still to come. */
        boolean onReceived(Message message, int left);
    }

    /** One conversation in the local store. */
    private static class Local {
        Conversation.ConversationType type;
        String targetId;
        final List<Message> messages = new ArrayList<>();
    }

    private static final RongIMClient INSTANCE = new RongIMClient();

    private final Handler main = new Handler(Looper.getMainLooper());
    private String token;
    private String userId;
    private int session;
    private ConnectionStatusListener.ConnectionStatus status = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
    private ConnectionStatusListener statusListener;
    private OnReceiveMessageListener receiveListener;
    /** Per user: conversation key -> conversation. */
    private final Map<String, Map<String, Local>> stores = new HashMap<>();
    /** Per user: the last server message id pulled. */
    private final Map<String, Long> pulled = new HashMap<>();
    private int nextMessageId;

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    /** Connects with the token the app's server gave; answers the user id it belongs to. */
    public static RongIMClient connect(String token, ConnectCallback callback) {
        INSTANCE.startConnect(token, callback);
        return INSTANCE;
    }

    public static void setConnectionStatusListener(ConnectionStatusListener listener) {
        INSTANCE.statusListener = listener;
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        INSTANCE.receiveListener = listener;
    }

    public synchronized String getCurrentUserId() {
        return userId;
    }

    public synchronized ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return status;
    }

    /** Stops receiving; the user stays known until logout. */
    public void disconnect() {
        synchronized (this) {
            session++;
        }
        setStatus(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
    }

    public void logout() {
        disconnect();
        synchronized (this) {
            token = null;
            userId = null;
        }
    }

    /**
     * pushContent and pushData are ignored here, while the Rong SDK uses them for the push
     * notification. When the client is not connected, the message still gets an id but is not
     * stored, and both callbacks get RC_NET_UNAVAILABLE on the main thread.
     */
    public void sendMessage(final Message message, String pushContent, String pushData,
                            final SendMessageCallback callback, final ResultCallback<Message> resultCallback) {
        final String sendToken = keepOutgoing(message);
        final Integer id = message.getMessageId();
        if (sendToken == null) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) callback.onError(id, ErrorCode.RC_NET_UNAVAILABLE);
                    if (resultCallback != null) resultCallback.onError(ErrorCode.RC_NET_UNAVAILABLE);
                }
            });
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean sent = transmit(sendToken, message);
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (sent) {
                            if (callback != null) callback.onSuccess(id);
                            if (resultCallback != null) resultCallback.onSuccess(message);
                        } else {
                            if (callback != null) callback.onError(id, ErrorCode.RC_NET_UNAVAILABLE);
                            if (resultCallback != null) resultCallback.onError(ErrorCode.RC_NET_UNAVAILABLE);
                        }
                    }
                });
            }
        }).start();
    }

    /** Uploads the picture at the content's local URI, then sends the message with its URL. */
    public void sendImageMessage(final Message message, String pushContent, String pushData,
                                 final SendImageMessageCallback callback) {
        final String sendToken = keepOutgoing(message);
        post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) return;
                if (sendToken == null) callback.onError(message, ErrorCode.RC_NET_UNAVAILABLE);
                else callback.onAttached(message);
            }
        });
        if (sendToken == null) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean sent = false;
                try {
                    ImageMessage image = (ImageMessage) message.getContent();
                    File file = new File(image.getLocalUri().getPath());
                    Map<String, String> params = new LinkedHashMap<>();
                    params.put("token", sendToken);
                    params.put("name", file.getName());
                    String type = file.getName().toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg";
                    JSONObject answer = call("/im/file", params, readFile(file), type);
                    if (answer.optInt("code") == 200) {
                        image.setRemoteUri(Uri.parse(answer.getString("url")));
                        post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) callback.onProgress(message, 100);
                            }
                        });
                        sent = transmit(sendToken, message);
                    }
                } catch (Exception e) {
                    sent = false;
                }
                final boolean done = sent;
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback == null) return;
                        if (done) callback.onSuccess(message);
                        else callback.onError(message, ErrorCode.RC_NET_UNAVAILABLE);
                    }
                });
            }
        }).start();
    }

    /**
     * Messages of a conversation older than oldestMessageId (0 or less: from the latest), at most
     * count of them (the latest ones), oldest first.
     */
    public void getHistoryMessages(Conversation.ConversationType type, String targetId, int oldestMessageId,
                                   int count, final ResultCallback<List<Message>> callback) {
        final List<Message> found = new ArrayList<>();
        final boolean known;
        synchronized (this) {
            known = userId != null;
            Local local = known ? locals().get(key(type, targetId)) : null;
            if (local != null) {
                for (int i = local.messages.size() - 1; i >= 0 && found.size() < count; i--) {
                    Message message = local.messages.get(i);
                    if (oldestMessageId <= 0 || message.getMessageId() < oldestMessageId) found.add(0, message);
                }
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (known) callback.onSuccess(found);
                else callback.onError(ErrorCode.RC_NET_UNAVAILABLE);
            }
        });
    }

    /** The user's conversations as the server counts them, the one with the latest message first. */
    public void getConversationList(final ResultCallback<List<Conversation>> callback) {
        final String listToken = currentToken();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<Conversation> list = listToken == null ? null : conversations(listToken);
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (list != null) callback.onSuccess(list);
                        else callback.onError(ErrorCode.RC_NET_UNAVAILABLE);
                    }
                });
            }
        }).start();
    }

    /** Deletes a conversation from the user's list on the server and its messages locally; answers whether it was done. */
    public void removeConversation(final Conversation.ConversationType type, final String targetId,
                                   final ResultCallback<Boolean> callback) {
        final String removeToken = currentToken();
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean removed = false;
                if (removeToken != null) {
                    Map<String, String> params = new LinkedHashMap<>();
                    params.put("token", removeToken);
                    params.put("targetId", targetId);
                    try {
                        removed = call("/im/remove", params, null, null).optInt("code") == 200;
                    } catch (IOException | JSONException e) {
                        removed = false;
                    }
                    synchronized (RongIMClient.this) {
                        if (removed && userId != null) locals().remove(key(type, targetId));
                    }
                }
                final boolean done = removed;
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) callback.onSuccess(done);
                    }
                });
            }
        }).start();
    }

    /** The unread messages of all the user's conversations, as the server counts them. */
    public void getTotalUnreadCount(final ResultCallback<Integer> callback) {
        getConversationList(new ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {
                int total = 0;
                for (Conversation conversation : conversations) total += conversation.getUnreadMessageCount();
                callback.onSuccess(total);
            }

            @Override
            public void onError(ErrorCode errorCode) {
                callback.onError(errorCode);
            }
        });
    }

    // ------------------------------------------------------------------ connection and pulling

    private void startConnect(final String connectToken, final ConnectCallback callback) {
        final int mySession;
        synchronized (this) {
            mySession = ++session;
            token = connectToken;
        }
        setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTING);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new LinkedHashMap<>();
                params.put("token", connectToken);
                try {
                    JSONObject answer = call("/im/connect", params, null, null);
                    if (answer.optInt("code") == 200) {
                        final String id = answer.getString("userId");
                        synchronized (RongIMClient.this) {
                            if (session != mySession) return;
                            userId = id;
                        }
                        setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTED);
                        post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) callback.onSuccess(id);
                            }
                        });
                        pull(mySession);
                    } else {
                        synchronized (RongIMClient.this) {
                            if (session != mySession) return;
                            token = null;
                        }
                        setStatus(ConnectionStatusListener.ConnectionStatus.TOKEN_INCORRECT);
                        post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) callback.onTokenIncorrect();
                            }
                        });
                    }
                } catch (IOException | JSONException e) {
                    setStatus(ConnectionStatusListener.ConnectionStatus.NETWORK_UNAVAILABLE);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) callback.onError(ErrorCode.RC_NET_UNAVAILABLE);
                        }
                    });
                }
            }
        }).start();
    }

    /** Pulls until the session ends (disconnect, logout or a new connect). */
    private void pull(int mySession) {
        // Messages arrive by polling every interval ms, not over the Rong SDK's long-lived
        // connection. This means a message can wait up to one interval, 1000 ms by default, before
        // it is delivered.
        long interval = Long.getLong("rong.poll.interval", 1000L);
        while (true) {
            String pullToken;
            String owner;
            long after;
            synchronized (this) {
                if (session != mySession) return;
                pullToken = token;
                owner = userId;
                Long last = pulled.get(owner);
                after = last == null ? 0 : last;
            }
            try {
                Map<String, String> params = new LinkedHashMap<>();
                params.put("token", pullToken);
                params.put("after", String.valueOf(after));
                JSONArray messages = call("/im/pull", params, null, null).getJSONArray("messages");
                setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTED);
                for (int i = 0; i < messages.length(); i++) {
                    JSONObject json = messages.getJSONObject(i);
                    Message message = incoming(json);
                    synchronized (this) {
                        if (session != mySession) return;
                        pulled.put(owner, json.getLong("id"));
                        if (message == null) continue;
                        message.setMessageId(++nextMessageId);
                        local(message.getConversationType(), message.getTargetId()).messages.add(message);
                    }
                    deliver(message, messages.length() - 1 - i);
                }
            } catch (IOException | JSONException e) {
                setStatus(ConnectionStatusListener.ConnectionStatus.NETWORK_UNAVAILABLE);
            }
            try {
                Thread.sleep(interval);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void deliver(final Message message, final int left) {
        post(new Runnable() {
            @Override
            public void run() {
                if (receiveListener != null) receiveListener.onReceived(message, left);
            }
        });
    }

    private void setStatus(final ConnectionStatusListener.ConnectionStatus newStatus) {
        synchronized (this) {
            if (status == newStatus) return;
            status = newStatus;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (statusListener != null) statusListener.onChanged(newStatus);
            }
        });
    }

    // ------------------------------------------------------------------ local store

    /** Numbers and stores an outgoing message; answers the token to send with, or null if not connected. */
    private synchronized String keepOutgoing(Message message) {
        message.setMessageId(++nextMessageId);
        if (userId == null || status != ConnectionStatusListener.ConnectionStatus.CONNECTED) return null;
        if (message.getSenderUserId() == null) message.setSenderUserId(userId);
        if (message.getSentTime() == 0) message.setSentTime(System.currentTimeMillis());
        if (message.getConversationType() == null) message.setConversationType(Conversation.ConversationType.PRIVATE);
        local(message.getConversationType(), message.getTargetId()).messages.add(message);
        return token;
    }

    private Map<String, Local> locals() {
        Map<String, Local> locals = stores.get(userId);
        if (locals == null) {
            locals = new HashMap<>();
            stores.put(userId, locals);
        }
        return locals;
    }

    private Local local(Conversation.ConversationType type, String targetId) {
        Local local = locals().get(key(type, targetId));
        if (local == null) {
            local = new Local();
            local.type = type;
            local.targetId = targetId;
            locals().put(key(type, targetId), local);
        }
        return local;
    }

    private static String key(Conversation.ConversationType type, String targetId) {
        return type + "/" + targetId;
    }

    /** The token while connected, else null. */
    private synchronized String currentToken() {
        return userId == null || status != ConnectionStatusListener.ConnectionStatus.CONNECTED ? null : token;
    }

    // ------------------------------------------------------------------ wire

    private boolean transmit(String sendToken, Message message) {
        try {
            MessageContent content = message.getContent();
            Map<String, String> params = new LinkedHashMap<>();
            params.put("token", sendToken);
            params.put("targetId", message.getTargetId());
            params.put("conversationType", message.getConversationType().name());
            params.put("objectName", content.getObjectName());
            params.put("content", new String(content.encode(), StandardCharsets.UTF_8));
            return call("/im/send", params, null, null).optInt("code") == 200;
        } catch (IOException | JSONException | RuntimeException e) {
            return false;
        }
    }

    /** The conversations the server lists (/im/conversations), or null when it can't be asked. */
    private static List<Conversation> conversations(String listToken) {
        try {
            Map<String, String> params = new LinkedHashMap<>();
            params.put("token", listToken);
            JSONArray array = call("/im/conversations", params, null, null).getJSONArray("conversations");
            List<Conversation> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                JSONObject latest = json.getJSONObject("latest");
                Message message = incoming(latest);
                Conversation conversation = new Conversation();
                conversation.setConversationType(Conversation.ConversationType.valueOf(json.optString("conversationType", "PRIVATE")));
                conversation.setTargetId(json.getString("targetId"));
                conversation.setLatestMessage(message == null ? null : message.getContent());
                conversation.setLatestMessageId((int) latest.getLong("id"));
                conversation.setSenderUserId(latest.getString("fromUserId"));
                conversation.setSentTime(json.getLong("sentTime"));
                conversation.setReceivedTime(json.getLong("receivedTime"));
                conversation.setUnreadMessageCount(json.getInt("unread"));
                list.add(conversation);
            }
            return list;
        } catch (IOException | JSONException e) {
            return null;
        }
    }

    /** A pulled message, or null for a kind this client doesn't know. */
    private static Message incoming(JSONObject json) {
        // Only these five kinds are understood, and any other objectName is dropped. Every pulled
        // message is taken as a private chat whose target is its sender, so group or other
        // conversation types are never produced here.
        byte[] data = json.optString("content").getBytes(StandardCharsets.UTF_8);
        MessageContent content;
        switch (json.optString("objectName")) {
            case TextMessage.OBJECT_NAME:
                content = new TextMessage(data);
                break;
            case ImageMessage.OBJECT_NAME:
                content = new ImageMessage(data);
                break;
            case LocationMessage.OBJECT_NAME:
                content = new LocationMessage(data);
                break;
            case VoiceMessage.OBJECT_NAME:
                content = new VoiceMessage(data);
                break;
            case RecallNotificationMessage.OBJECT_NAME:
                content = new RecallNotificationMessage(data);
                break;
            default:
                return null;
        }
        Message message = new Message();
        message.setContent(content);
        message.setConversationType(Conversation.ConversationType.PRIVATE);
        message.setSenderUserId(json.optString("fromUserId"));
        message.setTargetId(json.optString("fromUserId"));
        message.setSentTime(json.optLong("sentTime"));
        return message;
    }

    /**
     * POSTs to the server: the params as a form, or, with a body, the params in the query and the
     * body as it is.
     */
    private static JSONObject call(String path, Map<String, String> params, byte[] body, String type)
            throws IOException, JSONException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (form.length() > 0) form.append('&');
            form.append(param.getKey()).append('=').append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
        }
        String url = BASE_URL + path + (body == null ? "" : "?" + form);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", body == null ? "application/x-www-form-urlencoded" : type);
        try {
            OutputStream out = connection.getOutputStream();
            out.write(body == null ? form.toString().getBytes(StandardCharsets.UTF_8) : body);
            out.close();
            if (connection.getResponseCode() != 200) throw new IOException("HTTP " + connection.getResponseCode());
            return new JSONObject(new String(readAll(connection.getInputStream()), StandardCharsets.UTF_8));
        } finally {
            connection.disconnect();
        }
    }

    private static byte[] readFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            return readAll(in);
        } finally {
            in.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private void post(Runnable runnable) {
        main.post(runnable);
    }
}
