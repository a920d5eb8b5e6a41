/*
 * Manages one directory and addresses the files in it by name. The constructor makes sure the
 * directory exists through IOUtils.newDirs. The add and clear methods run as AsyncTasks through
 * Utils.multiThreadAsyncTask and report back in onPostExecute through the listener interfaces. The
 * other methods, including clearSync, run on the caller's thread.
 */
package com.mivovel.io;

import android.os.AsyncTask;

import com.mivovel.utils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;

public class FileManager {
	private File mDir;
	private IOUtils mIoUtils;

	public FileManager(String strPath) {
		this(new File(strPath));
	}

	public FileManager(File dir) {
		mDir = dir;
		mIoUtils = IOUtils.get();
		// If the path already exists as a plain file, newDirs deletes it and creates a directory
		// in its place.
		mIoUtils.newDirs(dir.getAbsolutePath());
	}

	public File getDir() {
		return mDir;
	}

	public boolean contains(String strFileName) {
		return new File(mDir, strFileName).exists();
	}

	public boolean delete(String strFileName) {
		return mIoUtils.deleteFileOrDir(new File(mDir, strFileName));
	}

	public boolean clearSync() {
		// This deletes the directory itself, not only its contents; a later add still works
		// because newFile recreates missing parent directories.
		return mIoUtils.deleteFileOrDir(mDir);
	}

	public void clear(OnDeleteFileListener clearLocalCacheListener) {
		Utils.multiThreadAsyncTask(new ClearTask(clearLocalCacheListener));
	}

	private class ClearTask extends AsyncTask<Void, Void, Boolean> {
		private OnDeleteFileListener mListener;

		public ClearTask(OnDeleteFileListener mListener) {
			this.mListener = mListener;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return clearSync();
		}

		@Override
		protected void onPostExecute(Boolean aBoolean) {
			super.onPostExecute(aBoolean);
			// The listener is optional; with null the deletion still runs and its result is
			// dropped.
			if (null != mListener) {
				mListener.delete(mDir.getAbsolutePath(), aBoolean);
			}
		}
	}

	public File get(String strFileName) {
		// Only builds the path, so the file may not exist.
		return new File(mDir, strFileName);
	}

	public long size() {
		// Recursive sum of the lengths of all files under the directory; a missing directory gives
		// 0.
		return IOUtils.getFileOrDirSize(mDir);
	}

	public int getCount() {
		String[] strChild = mDir.list();
		// list returns null when the path is not a readable directory, which is counted as 0;
		// subdirectories count as one entry each and are not descended into.
		return strChild != null ? strChild.length : 0;
	}

	public void add(Object object, String strFileName, OnWriteToLocalListener writeToLocalListener) {
		// Overwriting is the default for this overload.
		add(object, strFileName, true, writeToLocalListener);
	}

	public void add(Object object, String strFileName, boolean isOverwrite, OnWriteToLocalListener writeToLocalListener) {
		// The full output path is passed as the task parameter and read back as params[0] in
		// doInBackground.
		Utils.multiThreadAsyncTask(new WriteToLocalTask(object, isOverwrite, writeToLocalListener),
			new File(mDir, strFileName).getAbsolutePath());
	}

	private class WriteToLocalTask extends AsyncTask<String, Void, Integer> {
		private String mOutPath;
		private boolean isOverride;

		public OnWriteToLocalListener mListener;
		private Object mObj;

		public WriteToLocalTask(Object object, boolean override, OnWriteToLocalListener writeToLocalListener) {
			mListener = writeToLocalListener;
			isOverride = override;
			mObj = object;
		}

		@Override
		protected Integer doInBackground(String... params) {
			int nCode = 0;
			mOutPath = params[0];
			// The input is dispatched by its runtime type; any other type throws here, so
			// onPostExecute and the listener are not reached.
			if (mObj instanceof InputStream) {
				nCode = mIoUtils.writeToLocal((InputStream) mObj, mOutPath, isOverride);
			} else if (mObj instanceof byte[]) {
				nCode = mIoUtils.writeToLocal((byte[]) mObj, mOutPath, isOverride);
			} else if (mObj instanceof BufferedReader) {
				nCode = mIoUtils.writeToLocal((BufferedReader) mObj, mOutPath, isOverride);
			} else if (mObj instanceof String) {
				nCode = mIoUtils.writeToLocal((String) mObj, mOutPath, isOverride);
			} else {
				throw new ClassCastException("不支持的输入对象");
			}
			return nCode;
		}

		@Override
		protected void onPostExecute(Integer nCode) {
			super.onPostExecute(nCode);
			if (null != mListener) {
				// The code comes from IOUtils.writeToLocal: 1 written, 0 existing non-empty file
				// kept, -1 I/O failure.
				mListener.finish(mOutPath, nCode);
			}
		}
	}

	public interface OnDeleteFileListener {
		void delete(String strDir, boolean isSuccess);
	}

	public interface OnWriteToLocalListener {
		void finish(String strOutPath, int code);
	}
}
