/*
 * Runs HTTP requests over HttpURLConnection, either on the calling thread (requestSync) or as an
 * HttpTask on a five-thread daemon pool whose callbacks are posted to the main looper. Each path
 * asks fromCache first, except a task rerun after onCache returned false. fromCache serves only
 * GET requests whose params enable caching; on a miss, execute sends the request, reads the body
 * and hands it to convert. convert picks the result form from the target type: the parser named by
 * an HttpResponse annotation, or plain text for String, Object or an unresolvable type. Within an
 * HttpTask, the finished flag lets only one of success, error or cancel reach the callback, always
 * followed by onFinished.
 */
package com.mivovel.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.mivovel.xutils.HttpManager;
import com.mivovel.xutils.common.Callback;
import com.mivovel.xutils.common.util.XIOUtil;
import com.mivovel.xutils.ex.HttpException;
import com.mivovel.xutils.http.annotation.HttpResponse;
import com.mivovel.xutils.http.app.ResponseParser;
import com.mivovel.xutils.http.request.UriRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * HttpManager 的实现，基于 HttpURLConnection。异步请求在后台线程执行，回调在主线程执行。
 * 结果类型是 String 时得到响应文本；结果类型带 {@link HttpResponse} 注解时由它指定的解析器转换。
 */
public final class HttpManagerImpl implements HttpManager {

    private static final HttpManagerImpl INSTANCE = new HttpManagerImpl();
    /**
     * Read timeout in milliseconds (15 s) for every request; the connect timeout comes from
     * RequestParams instead.
     */
    private static final int READ_TIMEOUT = 15 * 1000;
    /**
     * Shared by all async tasks, so at most five requests run at once and the rest wait in the
     * queue; daemon threads do not keep the process alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(5, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "xutils-http");
            thread.setDaemon(true);
            return thread;
        }
    });

    private HttpManagerImpl() {
    }

    public static HttpManager getInstance() {
        return INSTANCE;
    }

    @Override
    public <T> Callback.Cancelable get(RequestParams params, Callback.CommonCallback<T> callback) {
        return request(HttpMethod.GET, params, callback);
    }

    @Override
    public <T> Callback.Cancelable post(RequestParams params, Callback.CommonCallback<T> callback) {
        return request(HttpMethod.POST, params, callback);
    }

    @Override
    public <T> Callback.Cancelable request(HttpMethod method, RequestParams params, Callback.CommonCallback<T> callback) {
        // start posts onWaiting and queues the task; the returned Cancelable is the task itself,
        // so cancel can reach the connection it opens.
        HttpTask task = new HttpTask(method, params, callback);
        task.start();
        return task;
    }

    @Override
    public <T> T getSync(RequestParams params, Class<T> resultType) throws Throwable {
        return requestSync(HttpMethod.GET, params, resultType);
    }

    @Override
    public <T> T postSync(RequestParams params, Class<T> resultType) throws Throwable {
        return requestSync(HttpMethod.POST, params, resultType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T requestSync(HttpMethod method, RequestParams params, Class<T> resultType) throws Throwable {
        // A cache hit skips the network entirely; fromCache gives null for non-GET, uncached or
        // unconvertible entries, and then the request is sent.
        Object cached = fromCache(method, params, resultType);
        return (T) (cached != null ? cached : execute(method, params, resultType, null));
    }

    /** 在调用线程上请求，并在同一线程上调用回调 */
    @SuppressWarnings("unchecked")
    @Override
    public <T> T requestSync(HttpMethod method, RequestParams params, Callback.TypedCallback<T> callback) throws Throwable {
        // Runs on the calling thread: failures in execute or in onSuccess go to onError with false
        // and are rethrown, and onFinished always runs last.
        try {
            Object result = fromCache(method, params, callback.getLoadType());
            if (result == null) {
                result = execute(method, params, callback.getLoadType(), null);
            }
            callback.onSuccess((T) result);
            return (T) result;
        } catch (Throwable ex) {
            callback.onError(ex, false);
            throw ex;
        } finally {
            callback.onFinished();
        }
    }

    // ------------------------------------------------------------------------------------------

    private static void post(Runnable runnable) {
        // Makes a main-looper Handler per call; the runnable always runs later on the main thread,
        // even when called from it.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static String cacheKey(HttpMethod method, RequestParams params) {
        return method + " " + params;
    }

    /**
     * Only GET is cached, and only when isCache holds (useCache on and cacheMaxAge > 0), so POST
     * is never read from or written to the cache.
     */
    private static boolean cacheable(HttpMethod method, RequestParams params) {
        return method == HttpMethod.GET && params.isCache();
    }

    /** 未过期的缓存转换成的结果，没有或转换失败返回 null */
    private static Object fromCache(HttpMethod method, RequestParams params, Type type) {
        if (!cacheable(method, params)) {
            return null;
        }
        String key = cacheKey(method, params);
        HttpCache.Entry entry = HttpCache.get(key, params.getCacheMaxAge());
        if (entry == null) {
            return null;
        }
        try {
            // execute stores every body as UTF-8, so cached bytes are decoded as UTF-8 whatever
            // the original response charset was.
            return convert(type, new UriRequest(params, key, entry.body, entry.time), entry.body, "UTF-8");
        } catch (Throwable ex) {
            // A parser that rejects a cached body turns it into a miss, so the caller goes to the
            // network instead of failing.
            return null;
        }
    }

    private static Object convert(Type type, UriRequest request, byte[] body, String charset) throws Throwable {
        // A Class is used directly and a ParameterizedType by its raw class; type variables or
        // wildcards give null and fall through to plain text.
        Class<?> cls = rawClass(type);
        HttpResponse annotation = cls == null ? null : cls.getAnnotation(HttpResponse.class);
        if (annotation != null) {
            // 每个请求一个新的解析器
            ResponseParser parser = annotation.parser().newInstance();
            // checkResponse can reject the response by throwing before parse runs; for cached data
            // the request reports status 200 and isFromCache true.
            parser.checkResponse(request);
            return parser.parse(type, cls, new String(body, charset));
        }
        // Without an annotation only text targets are supported, e.g. Integer.class ends in
        // IllegalArgumentException.
        if (cls == null || cls == String.class || cls == Object.class) {
            return new String(body, charset);
        }
        throw new IllegalArgumentException("unsupported result type: " + type);
    }

    private static Class<?> rawClass(Type type) {
        if (type instanceof Class) return (Class<?>) type;
        if (type instanceof ParameterizedType) return (Class<?>) ((ParameterizedType) type).getRawType();
        return null;
    }

    /** 回调的结果类型：TypedCallback 给出的，或回调类实现的回调接口的类型参数，都没有时是 String */
    private static Type resultType(Callback.CommonCallback<?> callback) {
        if (callback instanceof Callback.TypedCallback) {
            return ((Callback.TypedCallback<?>) callback).getLoadType();
        }
        // Walks the callback's class and its superclasses up to Object, checking each one's
        // directly declared generic interfaces, so an anonymous new CommonCallback<Foo>() {}
        // yields Foo.
        for (Class<?> c = callback.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Type t : c.getGenericInterfaces()) {
                Type found = typeArgument(t);
                if (found != null) return found;
            }
        }
        // Raw callbacks, or ones whose type argument is itself a type variable, end here and
        // receive text.
        return String.class;
    }

    /**
     * Recursive: a parameterized interface assignable to CommonCallback gives its first type
     * argument if that is a Class or ParameterizedType; a plain interface assignable to Callback
     * is searched through its own generic superinterfaces.
     */
    private static Type typeArgument(Type type) {
        if (type instanceof ParameterizedType) {
            ParameterizedType p = (ParameterizedType) type;
            if (Callback.CommonCallback.class.isAssignableFrom((Class<?>) p.getRawType())) {
                Type arg = p.getActualTypeArguments()[0];
                if (arg instanceof Class || arg instanceof ParameterizedType) return arg;
            }
        } else if (type instanceof Class && Callback.class.isAssignableFrom((Class<?>) type)) {
            for (Type t : ((Class<?>) type).getGenericInterfaces()) {
                Type found = typeArgument(t);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Builds form-encoded text with names and values UTF-8 encoded and a null value left empty,
     * e.g. [a b, 1] and [c, null] give "a+b=1&c="; an empty list gives "".
     */
    private static String encode(List<String[]> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (String[] kv : params) {
            if (sb.length() > 0) sb.append('&');
            sb.append(URLEncoder.encode(kv[0], "UTF-8")).append('=')
                    .append(kv[1] == null ? "" : URLEncoder.encode(kv[1], "UTF-8"));
        }
        return sb.toString();
    }

    /**
     * Finds the charset parameter case-insensitively and strips quotes, e.g. text/html;
     * Charset="gbk" gives gbk; a null header or no parameter gives UTF-8.
     */
    private static String charset(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.regionMatches(true, 0, "charset=", 0, 8)) {
                    return part.substring(8).replace("\"", "").trim();
                }
            }
        }
        return "UTF-8";
    }

    /**
     * 发出请求并转换结果。body 参数：允许请求体的方式（POST、PUT）作为表单发送，其余拼在查询串中。
     * 非 2xx 的状态码抛出 HttpException。可缓存的请求保存响应内容。
     */
    private static Object execute(HttpMethod method, RequestParams params, Type type, HttpTask task) throws Throwable {
        // Encoded once and used either as the query string or as the form body, depending on the
        // method.
        String query = encode(params.getBodyParams());
        boolean hasBody = HttpMethod.permitsRequestBody(method);
        String url = params.getUri();
        if (!hasBody && query.length() > 0) {
            url += (url.indexOf('?') < 0 ? "?" : "&") + query;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Publishing the connection before checking the flag lets a concurrent cancel disconnect
        // it, while a cancel that came earlier is caught by the check.
        if (task != null) {
            task.connection = conn;
            if (task.cancelled) throw new Callback.CancelledException("cancelled before request");
        }
        try {
            conn.setConnectTimeout(params.getConnectTimeout());
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setRequestMethod(method.toString());
            conn.setUseCaches(false);
            if (hasBody) {
                byte[] bytes = query.getBytes("UTF-8");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                // Sends a Content-Length equal to the UTF-8 byte count, not the character count,
                // and streams the body without buffering.
                conn.setFixedLengthStreamingMode(bytes.length);
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(bytes);
                } finally {
                    out.close();
                }
            }
            int code = conn.getResponseCode();
            // Read before the status check so an error body is decoded with the same charset.
            String charset = charset(conn.getContentType());
            // Any status outside 200 to 299 fails; the error body, when present, is attached to
            // the exception as text.
            if (code < 200 || code >= 300) {
                HttpException ex = new HttpException(code, conn.getResponseMessage());
                InputStream err = conn.getErrorStream();
                if (err != null) {
                    try {
                        ex.setResult(new String(XIOUtil.readBytes(err), charset));
                    } finally {
                        XIOUtil.closeQuietly(err);
                    }
                }
                throw ex;
            }
            String key = cacheKey(method, params);
            // Wraps the live connection so the parser's checkResponse can inspect status and
            // headers.
            UriRequest request = new UriRequest(params, key, conn);
            // getContentLength is -1 when the server sends no length, and that value is passed on
            // to onLoading as the total.
            byte[] body = read(request.getInputStream(), conn.getContentLength(), task);
            // Conversion comes before caching, so a response the parser rejects is never stored.
            Object result = convert(type, request, body, charset);
            if (cacheable(method, params)) {
                // Re-encoded from the response charset to UTF-8 so fromCache can decode every
                // entry the same way.
                HttpCache.put(key, new String(body, charset).getBytes("UTF-8"));
            }
            return result;
        } finally {
            // Runs on success and failure alike, after the body has been fully read.
            conn.disconnect();
        }
    }

    /**
     * Copies in 8 KB chunks, checks for cancel after each read, and reports progress at most once
     * per 300 ms plus once at the end, so a large body is not reported per chunk.
     */
    private static byte[] read(InputStream in, long total, HttpTask task) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Starting at 0 makes the first chunk always trigger a progress report.
            long last = 0;
            int len;
            while ((len = in.read(buffer)) != -1) {
                // Data already read is dropped; cancel notifies the callback itself, so run stays
                // silent on this exception.
                if (task != null && task.cancelled) throw new Callback.CancelledException("cancelled while loading");
                out.write(buffer, 0, len);
                long now = System.currentTimeMillis();
                if (task != null && now - last > 300) {
                    last = now;
                    task.loading(total, out.size());
                }
            }
            if (task != null) task.loading(total, out.size());
            return out.toByteArray();
        } finally {
            // Closed on every exit, including cancel.
            XIOUtil.closeQuietly(in);
        }
    }

    /** 一个异步请求 */
    private static final class HttpTask implements Callback.Cancelable, Runnable {
        private final HttpMethod method;
        private final RequestParams params;
        @SuppressWarnings("rawtypes")
        private final Callback.CommonCallback callback;
        private final Type type;
        /**
         * Set by whichever of success, error or cancel reaches the main thread first; every later
         * delivery checks it and drops out.
         */
        private final AtomicBoolean finished = new AtomicBoolean();
        /**
         * Written by cancel on any thread and read by the worker between steps.
         */
        volatile boolean cancelled;
        /**
         * Set by execute once opened so cancel can disconnect it and abort a blocked read.
         */
        volatile HttpURLConnection connection;
        // onCache 返回 false 后，第二次执行跳过缓存
        private volatile boolean skipCache;

        HttpTask(HttpMethod method, RequestParams params, Callback.CommonCallback<?> callback) {
            this.method = method;
            this.params = params;
            this.callback = callback;
            // Resolved once here, through reflection on the callback's class.
            this.type = resultType(callback);
        }

        void start() {
            if (callback instanceof Callback.ProgressCallback) {
                // Posted, not called, so onWaiting reaches the main thread after start returns and
                // is skipped if the task already finished, for example by cancel.
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (!finished.get()) ((Callback.ProgressCallback<?>) callback).onWaiting();
                    }
                });
            }
            EXECUTOR.execute(this);
        }

        @Override
        public void run() {
            // A task cancelled while queued does nothing; cancel has already posted onCancelled.
            if (cancelled) {
                return;
            }
            // skipCache is true only on the rerun queued after onCache returned false.
            if (!skipCache) {
                final Object cached = fromCache(method, params, type);
                if (cached != null) {
                    post(new Runnable() {
                        @SuppressWarnings("unchecked")
                        @Override
                        public void run() {
                            // Cancel or another outcome may have happened while this was queued.
                            if (finished.get()) return;
                            // A callback without onCache receives the cached value as the result.
                            if (!(callback instanceof Callback.CacheCallback)) {
                                finish(true, cached, null);
                                return;
                            }
                            boolean trusted;
                            try {
                                trusted = ((Callback.CacheCallback) callback).onCache(cached);
                            } catch (Throwable ex) {
                                finish(false, null, ex);
                                return;
                            }
                            if (trusted) {
                                // onCache accepted the value, so there is no onSuccess and finish
                                // runs only onFinished.
                                finish(false, null, null);
                            } else {
                                // Set before requeueing so the rerun of this same task goes
                                // straight to the network.
                                skipCache = true;
                                EXECUTOR.execute(HttpTask.this);
                            }
                        }
                    });
                    // The worker stops here; everything after a cache hit happens on the main
                    // thread.
                    return;
                }
            }
            if (callback instanceof Callback.ProgressCallback) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (!finished.get()) ((Callback.ProgressCallback<?>) callback).onStarted();
                    }
                });
            }
            try {
                Object result = execute(method, params, type, this);
                // After a cancel, both result and error are dropped; errors here include the
                // CancelledException from execute or read.
                if (!cancelled) finish(true, result, null);
            } catch (final Throwable ex) {
                if (!cancelled) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // Guards against a cancel whose runnable ran in between.
                            if (finished.compareAndSet(false, true)) {
                                try {
                                    callback.onError(ex, false);
                                } finally {
                                    callback.onFinished();
                                }
                            }
                        }
                    });
                }
            }
        }

        void loading(final long total, final long current) {
            if (callback instanceof Callback.ProgressCallback) {
                // Posted from the worker, so progress runs in order on the main thread and stops
                // once finished is set.
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (!finished.get()) ((Callback.ProgressCallback<?>) callback).onLoading(total, current, true);
                    }
                });
            }
        }

        /**
         * 在主线程结束：success 为 true 时调用 onSuccess（其中抛出的异常交给 onError(ex, true)），
         * error 不为空时调用 onError，最后总是 onFinished。只执行一次。
         */
        private void finish(final boolean success, final Object result, final Throwable callbackError) {
            post(new Runnable() {
                @SuppressWarnings("unchecked")
                @Override
                public void run() {
                    // finish may be called from the worker or the main thread; the check runs on
                    // the main thread so it is ordered against cancel's posted runnable.
                    if (!finished.compareAndSet(false, true)) return;
                    try {
                        if (success) {
                            try {
                                callback.onSuccess(result);
                            } catch (Throwable ex) {
                                callback.onError(ex, true);
                            }
                        } else if (callbackError != null) {
                            callback.onError(callbackError, true);
                        }
                    } finally {
                        callback.onFinished();
                    }
                }
            });
        }

        @Override
        public void cancel() {
            // Repeat calls are ignored; finished still lets only one posted runnable notify the
            // callback.
            if (cancelled) return;
            cancelled = true;
            HttpURLConnection conn = connection;
            if (conn != null) {
                // Disconnecting from another thread makes a blocked connect or read fail, ending
                // run through its catch, which stays silent because cancelled is set.
                conn.disconnect();
            }
            post(new Runnable() {
                @Override
                public void run() {
                    // If the task already finished, cancel changes only the flag and no callback
                    // fires.
                    if (finished.compareAndSet(false, true)) {
                        try {
                            callback.onCancelled(new Callback.CancelledException("cancelled by user"));
                        } finally {
                            callback.onFinished();
                        }
                    }
                }
            });
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }
    }
}
