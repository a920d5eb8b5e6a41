/*
 * Contract for turning response text into a typed result, called with checkResponse first and then
 * parse, which receives the full target type and its raw class.
 */
package com.mivovel.xutils.http.app;

import com.mivovel.xutils.http.request.UriRequest;

import java.lang.reflect.Type;

/**
 * 把响应内容转成结果类型。结果类型用 {@link com.mivovel.xutils.http.annotation.HttpResponse} 指定解析器，
 * 每个请求新建一个解析器：先 checkResponse，再 parse。
 */
public interface ResponseParser {

    void checkResponse(UriRequest request) throws Throwable;

    Object parse(Type resultType, Class<?> resultClass, String result) throws Throwable;
}
