/*
 * Declares HTTP calls in two forms. The asynchronous ones return a Cancelable and report through a
 * CommonCallback. The synchronous ones return the typed result, taken from a Class or a
 * TypedCallback, and let any Throwable propagate. get and post carry the HTTP method in their
 * names, while request takes it as an argument.
 */
package com.mivovel.xutils;

import com.mivovel.xutils.common.Callback;
import com.mivovel.xutils.http.HttpMethod;
import com.mivovel.xutils.http.RequestParams;

public interface HttpManager {

    <T> Callback.Cancelable get(RequestParams params, Callback.CommonCallback<T> callback);

    <T> Callback.Cancelable post(RequestParams params, Callback.CommonCallback<T> callback);

    <T> Callback.Cancelable request(HttpMethod method, RequestParams params, Callback.CommonCallback<T> callback);

    <T> T getSync(RequestParams params, Class<T> resultType) throws Throwable;

    <T> T postSync(RequestParams params, Class<T> resultType) throws Throwable;

    <T> T requestSync(HttpMethod method, RequestParams params, Class<T> resultType) throws Throwable;

    <T> T requestSync(HttpMethod method, RequestParams params, Callback.TypedCallback<T> callback) throws Throwable;

}
