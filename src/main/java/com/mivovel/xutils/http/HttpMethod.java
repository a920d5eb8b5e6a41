/*
 * HTTP methods the manager can send; toString yields the token given to setRequestMethod, and only
 * POST and PUT carry parameters as a form body.
 */
package com.mivovel.xutils.http;

/** 请求方式 */
public enum HttpMethod {
    GET("GET"), POST("POST"), PUT("PUT"), HEAD("HEAD"), DELETE("DELETE"), OPTIONS("OPTIONS"), TRACE("TRACE");

    private final String value;

    HttpMethod(String value) {
        this.value = value;
    }

    /** 是否可带请求体；不可带时 body 参数作为查询串发送 */
    public static boolean permitsRequestBody(HttpMethod method) {
        return method == POST || method == PUT;
    }

    @Override
    public String toString() {
        return value;
    }
}
