/*
 * Decodes a QR code from an image off the UI thread behind a progress dialog, then hands the
 * result to the listener on the UI thread. scaning() starts a background run only when none is in
 * progress; a call made during a run only swaps the listener and activity, so the running task's
 * result goes to the newest listener.
 */
package com.mivovel.task;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.google.zxing.Result;
import com.mivovel.R;
import com.mivovel.bean.BeanQrcodeResult;
import com.mivovel.media.ImageUtils;
import com.mivovel.utils.Utils;
import com.mivovel.window.hint.ProgressMessageDialog;

/** 用于识别图片中二维码的AsyncTask */
public class ScanImageTask<T> {
	
	public interface OnScanListener{
		public void scan(BeanQrcodeResult result);
	}
	
	private Activity mActivity;
	private OnScanListener mOnScanListener;
	private CompressTask mCompressTask;
	private ProgressMessageDialog mLoadMessageDialog;
	
	public void scaning(Activity activity,T data,OnScanListener listener){
		mOnScanListener = listener;
		mActivity = activity;
		
		// 保证只会有一个AsyncTask执行
		if(mCompressTask == null || !mCompressTask.isRuning){
			mCompressTask = new CompressTask();
			Utils.multiThreadAsyncTask(mCompressTask, data);
		}
	}
	
	private class CompressTask extends AsyncTask<T, Void, BeanQrcodeResult> {
		private boolean isRuning;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isRuning = true;
			showProgressDialog(isRuning);
		}
		
		@SuppressWarnings("unchecked")
		@Override
		protected BeanQrcodeResult doInBackground(T... params) {

			// 获取识别后的数据
			Result result = null;
			T t = params[0];
			
			// Only a String path or a Bitmap is accepted; any other data throws RuntimeException
			// inside the background step.
			if(t instanceof String){
				result = ImageUtils.get().scanningImage((String)t);
			}else if(t instanceof Bitmap){
				result = ImageUtils.get().scanningImage((Bitmap)t);
			}else{
				throw new RuntimeException("Not support this data type.");
			}
			
			// 将返回的消息重新封装并反回
			return result == null ? null : new BeanQrcodeResult(result);
		}

		@Override
		protected void onPostExecute(BeanQrcodeResult path) {
			super.onPostExecute(path);
			isRuning = false;
			showProgressDialog(isRuning);
			if(mOnScanListener != null){
				mOnScanListener.scan(path);
			}
		}

	}
	
	/** 显示提示窗 */
	private void showProgressDialog(boolean isShow){
		// Built once with the Activity current at first use and the recognising message, then
		// reused.
		if (mLoadMessageDialog == null) {
			mLoadMessageDialog = new ProgressMessageDialog(mActivity);
			mLoadMessageDialog.setMessage(mActivity.getString(R.string.in_loading_discern));
			mLoadMessageDialog.setBackble(false);
		}
		if (isShow) {
			if (!mLoadMessageDialog.isShowing()) {
				mLoadMessageDialog.show();
			}
		} else {
			if (mLoadMessageDialog.isShowing()) {
				mLoadMessageDialog.dismiss();
			}
		}
	}
}
