/*
 * Counts down once per second on a background thread and reports each new value to timeChange on
 * the UI thread. start() ignores calls while a count is running, and stop() ends the loop by
 * clearing the flag and cancelling the task.
 */
package com.mivovel.task;

import android.os.AsyncTask;

import com.mivovel.utils.Utils;

/** 异步倒计时 */
public abstract class CountdownTask {
	private CountdownTaskImp mCountdownTaskImp;

	/** 开始倒数 */
	public void start(long countdown) {
		if (mCountdownTaskImp == null || !mCountdownTaskImp.isRunning) {
			mCountdownTaskImp = new CountdownTaskImp();
			Utils.multiThreadAsyncTask(mCountdownTaskImp, new Long[]{countdown});
		}
	}

	public void stop() {
		if (mCountdownTaskImp != null) {
			mCountdownTaskImp.stop();
		}
	}

	public boolean isRunning() {
		return mCountdownTaskImp != null && mCountdownTaskImp.isRunning;
	}

	/** 时间发生变化时调用 */
	protected abstract void timeChange(long currentTimer);

	private class CountdownTaskImp extends AsyncTask<Long, Long, Void> {
		private boolean isRunning;

		public void stop() {
			isRunning = false;
			if (!isCancelled()) {
				cancel(true);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isRunning = true;
		}

		@Override
		protected Void doInBackground(Long... params) {
			long currentTimer = params[0];
			// The value is decremented before it is published, so start(3) reports 2, 1, 0 and -1,
			// a second apart, then ends.
			while (isRunning && currentTimer >= 0) {
				currentTimer--;
				publishProgress(currentTimer);
				try {
					// cancel(true) interrupts this sleep; the exception is swallowed and the
					// cleared flag ends the loop.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			isRunning = false;
			return null;
		}

		@Override
		protected void onProgressUpdate(Long... values) {
			super.onProgressUpdate(values);
			timeChange(values[0]);
		}
	}
}
