// Stand-in for Qiniu's com.qiniu.android.storage.UploadManager (Qiniu Android SDK): uploads a file
// under a key with an upload token. The file goes in one request to the replacement server
// (POST <zone's upload host>/qiniu/put?key=..&token=.., the body being the file), which checks the
// token it issued (/help/message/getQNYToken) and then serves the bytes at the path "/" + key of
// any host, as the app's picture domains name them. The handler is told on the main thread.
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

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

public final class UploadManager {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Configuration config;

    public UploadManager() {
        this(new Configuration.Builder().build());
    }

    public UploadManager(Configuration config) {
        this.config = config;
    }

    public void put(String filePath, String key, String token, UpCompletionHandler handler, UploadOptions options) {
        put(new File(filePath), key, token, handler, options);
    }

    /**
     * The options are ignored here, so no progress is reported and an upload can't be cancelled.
     * In Qiniu's SDK they carry the progress handler and the cancellation signal.
     */
    public void put(final File file, final String key, final String token, final UpCompletionHandler handler,
                    UploadOptions options) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final JSONObject[] response = new JSONObject[1];
                final ResponseInfo info = upload(file, key, token, response);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.complete(key, info, info.isOK() ? response[0] : null);
                    }
                });
            }
        }).start();
    }

    /** Sends the file; the host's JSON answer goes to response[0]. */
    private ResponseInfo upload(File file, String key, String token, JSONObject[] response) {
        byte[] data;
        try {
            // The whole file is read into memory and sent as one body, whatever its size. Qiniu's
            // manager uploads files above the put threshold in chunks.
            data = readAll(new FileInputStream(file));
        } catch (IOException e) {
            return new ResponseInfo(ResponseInfo.FILE_ERROR, String.valueOf(e));
        }
        HttpURLConnection connection = null;
        try {
            String url = config.zone.upHost + "/qiniu/put?token=" + URLEncoder.encode(token == null ? "" : token, "UTF-8")
                    + (key == null ? "" : "&key=" + URLEncoder.encode(key, "UTF-8"));
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(config.connectTimeout * 1000);
            connection.setReadTimeout(config.responseTimeout * 1000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            OutputStream out = connection.getOutputStream();
            out.write(data);
            out.close();
            int code = connection.getResponseCode();
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            String body = in == null ? "" : new String(readAll(in), "UTF-8");
            JSONObject json;
            try {
                json = new JSONObject(body);
            } catch (JSONException e) {
                json = new JSONObject();
            }
            response[0] = json;
            String error = code == 200 ? null : json.optString("error", "HTTP " + code);
            return new ResponseInfo(code, error);
        } catch (IOException e) {
            return new ResponseInfo(ResponseInfo.NETWORK_ERROR, String.valueOf(e));
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
