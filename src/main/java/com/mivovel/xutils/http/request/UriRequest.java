/*
 * Gives parsers one view of a response whether it came from a live HttpURLConnection or from
 * cached bytes; a null connection marks the cached form. In the cached form status is always 200,
 * length is the byte count, last-modified is the cache time and the stream is an in-memory copy.
 */
package com.mivovel.xutils.http.request;

import com.mivovel.xutils.http.RequestParams;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/** 一次请求的响应：来自网络连接，或来自缓存 */
public class UriRequest {

    private final RequestParams params;
    private final String cacheKey;
    private final HttpURLConnection connection;
    private final byte[] cached;
    private final long cachedTime;

    /** 网络响应 */
    public UriRequest(RequestParams params, String cacheKey, HttpURLConnection connection) {
        this.params = params;
        this.cacheKey = cacheKey;
        this.connection = connection;
        this.cached = null;
        this.cachedTime = 0;
    }

    /** 缓存的响应 */
    public UriRequest(RequestParams params, String cacheKey, byte[] cached, long cachedTime) {
        this.params = params;
        this.cacheKey = cacheKey;
        this.connection = null;
        this.cached = cached;
        this.cachedTime = cachedTime;
    }

    public RequestParams getParams() {
        return params;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    /**
     * The cached constructor always leaves connection null, so this is the only marker needed.
     */
    public boolean isFromCache() {
        return connection == null;
    }

    public int getResponseCode() throws IOException {
        // The network branch can block or throw IOException, since asking the connection may
        // perform the request.
        return connection == null ? HttpURLConnection.HTTP_OK : connection.getResponseCode();
    }

    public long getContentLength() {
        return connection == null ? cached.length : connection.getContentLength();
    }

    public long getLastModified() {
        return connection == null ? cachedTime : connection.getLastModified();
    }

    public InputStream getInputStream() throws IOException {
        // A network stream can be read only once; the manager's read consumes it before convert
        // runs.
        return connection == null ? new ByteArrayInputStream(cached) : connection.getInputStream();
    }
}
