package cn.jpush.android.service;

import android.content.Context;
import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import cn.jpush.android.PushCore;
import cn.jpush.android.RemoteServiceHolder;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.cache.AppUtils;
import cn.jpush.android.cache.ServerConfig;
import cn.jpush.android.cache.StreamUtils;
import cn.jpush.core.protocol.packet.PushRecord;

/**
 * The push protocol over HTTP to the push server (ServerConfig): register, log in, receive the
 * alias's messages as packets, send reports and requests, heartbeats; and read a received packet.
 * A packet is a 24-byte header (int total length, short version, short command, long message id,
 * long uid) and the message's UTF-8 text.
 */
public final class PushProtocol {
    static final int HEADER_LENGTH = 24;
    static final short VERSION = 1;
    static final short MESSAGE = 3;

    private static Context context;
    private static volatile boolean heartbeatDue;
    /** Reports and requests waiting for the connection: path and form. */
    private static final ConcurrentLinkedQueue<String[]> outbox = new ConcurrentLinkedQueue<String[]>();

    /** Registers this device when it has no uid (or the server no longer knows it) and logs in. */
    static long InitPush(Context ctx) {
        context = ctx.getApplicationContext();
        try {
            JSONObject session = PushCore.getUid() == 0 ? null : login();
            if (session == null) {
                JSONObject data = call("/push/register", "app_key", RemoteServiceHolder.appKey, "install_id",
                        AppUtils.getInstallId(context)).getJSONObject("data");
                PushCore.saveRegistration(data.getLong("uid"), data.getString("secret"),
                        data.getString("registration_id"), RemoteServiceHolder.appKey);
                Intent intent = new Intent(JPushInterface.ACTION_REGISTRATION_ID);
                intent.putExtra(JPushInterface.EXTRA_REGISTRATION_ID, PushCore.getRegistrationId());
                context.sendBroadcast(intent.setPackage(context.getPackageName()));
                session = login();
            }
            if (session == null) {
                return 0;
            }
            PushCore.startSession(session.getInt("session"));
            return session.getLong("session");
        } catch (IOException e) {
            return 0;
        } catch (JSONException e) {
            return 0;
        }
    }

    private static JSONObject login() throws IOException, JSONException {
        JSONObject reply = call("/push/login", "uid", String.valueOf(PushCore.getUid()), "secret", PushCore.getSecret());
        return reply.optInt("status") == 1 ? reply.getJSONObject("data") : null;
    }

    /** Sends what waits in the outbox, then takes the packets of the messages for the alias. */
    static List<byte[]> RecvPush(long conn, String alias) throws IOException {
        String[] item;
        while ((item = outbox.peek()) != null) {
            call(item[0], "uid", String.valueOf(PushCore.getUid()), item[1], item[2], item[3], item[4]);
            outbox.poll();
        }
        List<byte[]> packets = new ArrayList<byte[]>();
        try {
            JSONArray messages = call("/push/recv", "uid", String.valueOf(PushCore.getUid()), "session",
                    String.valueOf(conn), "alias", alias == null ? "" : alias).getJSONArray("data");
            for (int i = 0; i < messages.length(); i++) {
                JSONObject message = messages.getJSONObject(i);
                byte[] body = message.getString("content").getBytes("UTF-8");
                packets.add(ByteBuffer.allocate(HEADER_LENGTH + body.length).putInt(HEADER_LENGTH + body.length)
                        .putShort(VERSION).putShort(MESSAGE).putLong(message.getLong("msg_id"))
                        .putLong(PushCore.getUid()).put(body).array());
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        return packets;
    }

    /** Asks for a heartbeat; the connection answers it on its next round. */
    public static synchronized int HbJPush(long conn, Long userId, int sessionId, long token, short sequence) {
        heartbeatDue = true;
        return 0;
    }

    static synchronized boolean takeHeartbeat() {
        boolean due = heartbeatDue;
        heartbeatDue = false;
        return due;
    }

    /**
     * Reads a received packet: a message goes to PushReceiver as {"msg_id":..,"content":..}.
     * Returns -1 for a packet whose header does not fit it.
     */
    public static int IMProtocol(long conn, byte[] data, int offset) {
        ByteBuffer packet = ByteBuffer.wrap(data, offset, data.length - offset);
        int length = packet.getInt();
        packet.getShort();
        short command = packet.getShort();
        long messageId = packet.getLong();
        packet.getLong();
        if (length != data.length - offset || command != MESSAGE || context == null) {
            return -1;
        }
        try {
            JSONObject message = new JSONObject();
            message.put("msg_id", messageId);
            message.put("content", new String(data, offset + HEADER_LENGTH, length - HEADER_LENGTH, "UTF-8"));
            Intent intent = new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED_PROXY);
            intent.putExtra(PushReceiver.stringTable[51], message.toString());
            intent.addCategory(context.getPackageName());
            context.sendOrderedBroadcast(intent.setPackage(context.getPackageName()), null);
            return 0;
        } catch (JSONException e) {
            return -1;
        } catch (UnsupportedEncodingException e) {
            return -1;
        }
    }

    /** A message's receipt for the push server. */
    public static void report(String messageId, int code) {
        outbox.add(new String[]{"/push/report", "msg_id", messageId, "code", String.valueOf(code)});
    }

    /** A request of the app (tags, alias) for the push server. */
    public static void send(PushRecord request) {
        outbox.add(new String[]{"/push/request", "sequence", String.valueOf(request.sequence), "content", request.content});
    }

    /** Posts the form to the push server and returns its answer {"status":..,"msg":..,"data":..}. */
    private static JSONObject call(String path, String... form) throws IOException {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < form.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(ServerConfig.getServer() + path).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        connection.setDoOutput(true);
        connection.getOutputStream().write(body.toString().getBytes("UTF-8"));
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException(path + ": " + connection.getResponseCode());
            }
            return new JSONObject(new String(StreamUtils.readAll(connection.getInputStream()), "UTF-8"));
        } catch (JSONException e) {
            throw new IOException(e);
        } finally {
            connection.disconnect();
        }
    }
}
