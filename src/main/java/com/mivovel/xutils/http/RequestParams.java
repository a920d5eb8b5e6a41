/*
 * Holds what one request needs: the URI, ordered name and value pairs, connect timeout and cache
 * settings, read by the HTTP manager and by parsers through UriRequest. toString renders the URI
 * plus pairs and serves as the cache key, so the same pairs in a different order are cached
 * separately.
 */
package com.mivovel.xutils.http;

import java.util.ArrayList;
import java.util.List;

/**
 * 请求参数：地址、body 参数、超时和缓存设置。
 * 缓存只用于 GET 请求，并且要先用 setCacheMaxAge 给出大于 0 的有效期；notUseCache 之后总是请求服务器。
 */
public class RequestParams {

    private String uri;
    /**
     * Kept in insertion order with duplicates allowed; each entry is a two-element array of name
     * and value, and the value may be null.
     */
    private final List<String[]> bodyParams = new ArrayList<>();
    private int connectTimeout = 15 * 1000;
    private long cacheMaxAge;
    private boolean useCache = true;

    public RequestParams() {
    }

    public RequestParams(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    /** 添加参数：POST 时放在表单请求体中，GET 时拼在地址的查询串中 */
    public void addBodyParameter(String name, String value) {
        bodyParams.add(new String[]{name, value});
    }

    public List<String[]> getBodyParams() {
        return bodyParams;
    }

    /** 取第一个同名参数的值，没有返回 null */
    public String getStringParameter(String name) {
        for (String[] kv : bodyParams) {
            if (kv[0] != null && kv[0].equals(name)) {
                return kv[1];
            }
        }
        return null;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        // Zero or negative values are ignored and the previous timeout (15 s by default) stays.
        if (connectTimeout > 0) {
            this.connectTimeout = connectTimeout;
        }
    }

    /** 缓存有效期（毫秒）：比它新的缓存直接返回，不再请求服务器 */
    public void setCacheMaxAge(long cacheMaxAge) {
        this.cacheMaxAge = cacheMaxAge;
    }

    public long getCacheMaxAge() {
        return cacheMaxAge;
    }

    /** 不使用缓存：既不读也不写，总是请求服务器 */
    public void notUseCache() {
        this.useCache = false;
    }

    /** 是否使用缓存 */
    public boolean isCache() {
        return useCache && cacheMaxAge > 0;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(String.valueOf(uri));
        for (String[] kv : bodyParams) {
            sb.append(sb.indexOf("?") < 0 ? '?' : '&').append(kv[0]).append('=').append(kv[1]);
        }
        return sb.toString();
    }
}
