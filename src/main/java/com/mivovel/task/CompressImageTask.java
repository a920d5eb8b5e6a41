/*
 * Runs image compression off the UI thread behind a progress dialog. compress() starts a
 * background run that normalises its input into a BeanScanFolder, turns each path into a smaller
 * copy through ImageUtils, leaving GIF paths as they are, and hands the resulting path list to the
 * listener on the UI thread. Only one run exists at a time.
 */
package com.mivovel.task;

import android.app.Activity;
import android.os.AsyncTask;

import com.mivovel.R;
import com.mivovel.bean.BeanScan;
import com.mivovel.bean.BeanScanFolder;
import com.mivovel.io.StringUtils;
import com.mivovel.media.ImageUtils;
import com.mivovel.utils.Utils;
import com.mivovel.window.hint.ProgressMessageDialog;

import java.util.ArrayList;
import java.util.List;

/** 用于多个图片文件压缩的AsyncTask */
public class CompressImageTask<T> {
	
	public interface OnCompressListener{
		public void compress(ArrayList<String> paths);
	}
	
	private Activity mActivity;
	private OnCompressListener mOnCompressListener;
	private CompressTask mCompressTask;
	private ProgressMessageDialog mLoadMessageDialog;
	
	/**
	 * The activity and listener are replaced before the running check, so a call made during a run
	 * drops its data but redirects that run's result to the new listener.
	 */
	public void compress(Activity activity,Object data,OnCompressListener listener){
		mOnCompressListener = listener;
		mActivity = activity;
		
		// 保证只会有一个AsyncTask执行
		if(mCompressTask == null || !mCompressTask.isRunning){
			mCompressTask = new CompressTask();
			Utils.multiThreadAsyncTask(mCompressTask, data);
		}
	}
	
	/**
	 * isRunning is set and cleared on the UI thread around the background work, and compress()
	 * reads it to refuse a second run.
	 */
	private class CompressTask extends AsyncTask<Object, Void, ArrayList<String>> {
		private boolean isRunning;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isRunning = true;
			showProgressDialog(isRunning);
		}

		@Override
		protected ArrayList<String> doInBackground(Object... params) {

			BeanScanFolder scanFolder = new BeanScanFolder();
			ArrayList<String> file = new ArrayList<String>();
			// Accepted inputs are a String path, a String[] of paths, a non-empty List of BeanScan
			// or String (judged by its first element), or a BeanScanFolder; any other type, or
			// null, yields an empty list.
			Object t = params[0];

			// 生成数据
			if (t instanceof String) {
				BeanScan scan = new BeanScan();
				scan.setPath((String) t);
				scanFolder.getDatas().add(scan);
			} else if (t instanceof String[]) {
				String[] paths = (String[]) t;
				for (int i = 0; i < paths.length; i++) {
					BeanScan scan = new BeanScan();
					scan.setPath(paths[i]);
					scanFolder.getDatas().add(scan);
				}
			} else if (t instanceof List) {
				List<?> list = (List<?>) t;
				if (list.get(0) instanceof BeanScan) {
					for (int i = 0; i < list.size(); i++) {
						scanFolder.getDatas().add(
								((BeanScan) list.get(i)).copy());
					}
				} else if (list.get(0) instanceof String) {
					for (int i = 0; i < list.size(); i++) {
						BeanScan scan = new BeanScan();
						scan.setPath((String) list.get(i));
						scanFolder.getDatas().add(scan);
					}
				}
			} else if (t instanceof BeanScanFolder) {
				BeanScanFolder data = (BeanScanFolder) t;
				scanFolder.setResType(data.getResType());
				scanFolder.setSize(data.getSize());
				scanFolder.setId(data.getId());
				scanFolder.setCustom(data.isCustom());
				scanFolder.setFolder(data.getFolder());
				scanFolder.setOriginalImage(data.isOriginalImage());
				scanFolder.setTopPath(data.getTopPath());
				// Items are added as copy() results rather than as the caller's own BeanScan
				// objects.
				for (int i = 0; i < data.getDatas().size(); i++) {
					scanFolder.getDatas().add(
							((BeanScan) data.getDatas().get(i)).copy());
				}
			}
			
			// 将数据进行优化并压缩
			ImageUtils imageUtils = ImageUtils.get();
			for (int j = 0; j < scanFolder.getDatas().size(); j++) {
				String path = ((BeanScan) scanFolder.getDatas().get(j)).getPath();
				String suffix = StringUtils.getSuffix(path);
				if(!"gif".equals(suffix)){
					// gif格式优化不了
					path = imageUtils.getSmallBitmapPath(path);
				}
				// Output keeps input order: for [a.jpg, b.gif] it holds the compressed path for
				// a.jpg, then b.gif unchanged.
				file.add(path);
			}

			return file;
		}

		@Override
		protected void onPostExecute(ArrayList<String> path) {
			super.onPostExecute(path);
			isRunning = false;
			showProgressDialog(isRunning);
			if(mOnCompressListener != null){
				mOnCompressListener.compress(path);
			}
		}

	}
	
	/** 显示提示窗 */
	private void showProgressDialog(boolean isShow){
		// The dialog is built once, with the Activity current at first use and the processing
		// message, then only shown or hidden on later calls.
		if (mLoadMessageDialog == null) {
			mLoadMessageDialog = new ProgressMessageDialog(mActivity);
			mLoadMessageDialog.setMessage(mActivity.getString(R.string.in_loading_dispose));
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
