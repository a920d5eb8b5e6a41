/*
 * Static helpers for dp and px conversion, aspect-ratio heights, running an AsyncTask in parallel
 * and injecting a key press. The conversions that take no Context read density and width from the
 * display metrics held by BaseData.get().
 */
package com.mivovel.utils;

import android.annotation.SuppressLint;
import android.app.Instrumentation;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.mivovel.bean.BaseData;

/**
 * 基础运算辅助类
 */
public class Utils {

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 * */
	public static int dipToPx(float dpValue) {
		final float scale = BaseData.get().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive results to the nearest pixel: 11dp at
		// density 1.5 gives 16.5 + 0.5 = 17. Negative results truncate toward zero, so -1dp at
		// density 2 gives -1.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 * */
	public static int dipToPx(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 px(像素)的单位 转成为 dp
	 * */
	public static int pxToDip(float pxValue) {
		final float scale = BaseData.get().getDisplayMetrics().density;
		int dipTxt = (int) (pxValue / scale + 0.5f);
		return dipTxt;
	}

	/**
	 * 获取当前屏幕16:9时高度
	 * **/
	public static int getScaleScreen16Than9Height() {
		return getScale16Than9Height(BaseData.get().getDisplayMetrics().widthPixels);
	}

	/**
	 * 获取当前屏幕的4:3时高度
	 * **/
	public static int getScaleScreen4Than3Height() {
		return getScale4Than3Height(BaseData.get().getDisplayMetrics().widthPixels);
	}

	/**
	 * 获取16:9时高度
	 * **/
	public static int getScale16Than9Height(int w) {
		// A width of 1080 gives 1080 * 9 / 16 = 607.5, truncated to 607.
		return (int) (w * 1.0 * 9 / 16);
	}

	/**
	 * 获取4:3时高度
	 * **/
	public static int getScale4Than3Height(int w) {
		// Dividing by 4/3 gives three quarters of the width, so 1080 becomes 810.
		return (int) (w * 1.0 / (4.0 / 3));
	}

	/**
	 * 多线程执行 AsyncTask(避免AsyncTask版本间执行的差异)
	 * 
	 * @param task
	 *            AsyncTask的实例
	 * @param params
	 *            AsyncTask 多线程执行任务
	 */
	@SuppressLint("NewApi")
	public static <Params> void multiThreadAsyncTask(AsyncTask<Params, ?, ?> task, Params... params) {
		// On newer SDKs the task runs on the shared thread pool, so several tasks can run at once.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD)
			task.execute(params);
		else
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}

	/**
	 * 模拟点击事件,传递修改来的点击事件，子线程无法操作UI
	 * 
	 * @param keyCode
	 *            键盘码
	 */
	public static void sendKey(final int keyCode) {
		// The key is sent from a new thread so the caller does not wait on the synchronous
		// injection. Failures are only printed.
		new Thread() {
			@Override
			public void run() {
				try {
					Instrumentation inst = new Instrumentation();
					inst.sendKeyDownUpSync(keyCode);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

}
