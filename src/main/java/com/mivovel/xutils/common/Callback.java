/*
 * Defines the callback contracts for asynchronous tasks: the base type Callback, a common result
 * callback, and three variants that add a result type, a cache step or progress steps. It also
 * defines Cancelable for the task side and the exception passed on cancellation.
 */
package com.mivovel.xutils.common;

import java.lang.reflect.Type;

/**
 * 异步任务的回调接口。所有回调都在主线程执行。
 */
public interface Callback {

    /** 普通回调：onSuccess/onError/onCancelled 三者之一，随后总是 onFinished */
    interface CommonCallback<ResultType> extends Callback {
        void onSuccess(ResultType result);

        /** isOnCallback 为 true 表示异常产生于 onSuccess 等回调方法中 */
        void onError(Throwable ex, boolean isOnCallback);

        void onCancelled(CancelledException cex);

        void onFinished();
    }

    /** 指明结果类型的回调，类型由 getLoadType 给出 */
    interface TypedCallback<ResultType> extends CommonCallback<ResultType> {
        Type getLoadType();
    }

    /** 带缓存的回调：有未过期的缓存时先调用 onCache，返回 true 表示信任缓存，不再请求网络 */
    interface CacheCallback<ResultType> extends CommonCallback<ResultType> {
        boolean onCache(ResultType result);
    }

    /** 带进度的回调 */
    interface ProgressCallback<ResultType> extends CommonCallback<ResultType> {
        void onWaiting();

        void onStarted();

        void onLoading(long total, long current, boolean isDownloading);
    }

    /** 可取消的任务 */
    interface Cancelable {
        void cancel();

        boolean isCancelled();
    }

    /** 任务被取消时交给 onCancelled 的异常 */
    class CancelledException extends RuntimeException {
        /**
         * Unchecked, so task code can throw it without declaring it.
         */
        public CancelledException(String detailMessage) {
            super(detailMessage);
        }
    }
}
