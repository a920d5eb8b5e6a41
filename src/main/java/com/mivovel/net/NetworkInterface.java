package com.mivovel.net;

import android.support.annotation.NonNull;

import com.mivovel.response.BaseResult;
import com.mivovel.xutils.common.Callback;
import com.mivovel.xutils.http.HttpMethod;
import com.mivovel.xutils.http.RequestParams;

/**
 * Each callback receives the params string and the showHint flag chosen when the request was made,
 * so one implementation can tell its requests apart.
 */
public interface NetworkInterface {
	
	/**
	 * Passed to onHttpComplete to say whether the request ended in success, cancellation or error.
	 */
	public enum HttpCompleteType{
		/**
		 * Code that relies on ordinal() would break if these values were reordered.
		 */
		SUCCEED, CANCEL, ERROR
	}
	
	/** 获取是否激活http服务 */
	boolean isHttpActivate();
	/** 获取是否显示Http的提示信息 */
	boolean isHttpActivateShowHint();

	/**
	 * http回调的咨询
	 * 
	 * @param result
	 *            返回的结果
	 * @param params
	 *            参数，通过httpGet，httpGet传入进来的值
	 * @param showHint
	 *            是否显示提示窗口
	 */
	void onHttpSuccess(BaseResult result, String params, boolean showHint);

	/**
	 * Http回调的错误信息
	 * 
	 * @param throwable
	 *            异常
	 * @param onCallback
	 *            是否在回调方法中产生的异常
	 * @param params
	 *            参数，通过httpGet，httpGet传入进来的值
	 * @param showHint
	 *            是否显示提示窗口
	 */
	void onHttpError(Throwable throwable, boolean onCallback, String params,
			boolean showHint);

	/** 取消Http */
	void onHttpCancelled(final Callback.CancelledException cancelledException, String params, boolean showHint);

	/**
	 * 当Http访问完成后，无论成功或失败都执行
	 * 
	 * @param throwable
	 *            异常(onHttpSuccess时此参数为空)
	 * @param params
	 *            参数，通过httpGet，httpGet传入进来的值
	 * @param completeType
	 *            完成的类型
	 * @param isOnCallback
	 *            是否在回调方法中产生的异常
	 * @param showHint
	 *            是否显示提示窗口
	 */
	void onHttpComplete(String params, Throwable throwable, HttpCompleteType completeType,
			boolean isOnCallback, boolean showHint);

	/** 在开始Http服务时调用 */
	void onHttpStart(String params, boolean showHint);

	/** 耗时操作过程中，每隔一段时间就调用一次 */
	void onHttpLoading(String params, long total, long current, boolean isDownloading,
			boolean showHint);

	/**
	 * 发出GET请求
	 * 
	 * @param params
	 *            参数
	 */
	Callback.Cancelable httpGet(@NonNull RequestParams params);

	/**
	 * Shorter GET overload. prompt is the hint text, as in the overloads below; the flags it
	 * leaves out are chosen by the implementation.
	 */
	Callback.Cancelable httpGet(@NonNull RequestParams params, String prompt);

	/**
	 * 发出GET请求
	 * 
	 * @param params
	 *            参加
	 * @param isCancellable
	 *            是否可取消
	 * @param prompt
	 *            提示信息
	 */
	Callback.Cancelable httpGet(@NonNull RequestParams params, String prompt,
			boolean isCancellable);

	/**
	 * 发出GET请求
	 * 
	 * @param params
	 *            参数
	 * @param prompt
	 *            提示信息
	 * @param isShowHint
	 *            是否显示提示框
	 * @param isCancellable
	 *            是否可取消
	 */
	Callback.Cancelable httpGet(@NonNull RequestParams params, String prompt,
			boolean isShowHint, boolean isCancellable);
	
	/**
	 * 发出GET请求
	 * 
	 * @param callback
	 *            Http回调
	 */
	Callback.Cancelable httpGetCallback(@NonNull RequestParams params, @NonNull Callback.CommonCallback callback);

	/**
	 * 发出POST请求
	 * 
	 * @param params
	 *            参数
	 */
	Callback.Cancelable httpPost(@NonNull RequestParams params);

	/**
	 * Shorter POST overload. content is the hint text; the three-argument form says an empty
	 * content shows no hint.
	 */
	Callback.Cancelable httpPost(@NonNull RequestParams params, String content);

	/**
	 * 发出Post请求
	 * 
	 * @param params
	 *            参加
	 * @param content
	 *            提示的内容，如果为空不显示
	 * @param isCancellable
	 *            是否可取消
	 */
	Callback.Cancelable httpPost(@NonNull RequestParams params, String content,
			boolean isCancellable);

	/**
	 * 发出Post请求
	 * 
	 * @param params
	 *            参数
	 * @param content
	 *            提示的内容
	 * @param isShowHint
	 *            是否显示提示框
	 * @param isCancellable
	 *            是否可取消
	 */
	Callback.Cancelable httpPost(@NonNull RequestParams params, String content,
			boolean isShowHint, boolean isCancellable);
	
	/**
	 * 发出Post请求
	 * 
	 * @param callback
	 *            Http回调
	 */
	Callback.Cancelable httpPostCallback(@NonNull RequestParams params, @NonNull Callback.CommonCallback callback);

	/**
	 * 发出请求
	 * 
	 * @param type
	 *            请求类型
	 * @param params
	 *            参加
	 * @param proposal
	 *            需要返回的标识符
	 * @param isShowHint
	 *            是否显示提示框。设置false显示参数<code>proposal</code>直接将赋值给params；
	 *            设置true提示窗如果为null则显示默认提示
	 * @param isCancellable
	 *            是否可取消
	 */
	Callback.Cancelable httpRequest(@NonNull HttpMethod type, @NonNull RequestParams params,
			String proposal, boolean isShowHint, boolean isCancellable);
	
	/**
	 * 发出请求
	 * 
	 * @param type
	 *            请求类型
	 * @param params
	 *            参加
	 * @param callback
	 *            Http回调
	 */
	Callback.Cancelable httpRequestCallback(@NonNull HttpMethod type, 
			@NonNull RequestParams params, @NonNull Callback.CommonCallback callback);

}
