/*
 * Runs a background countdown of about two minutes and reports each remaining second as text to a
 * listener on the UI thread. CodeCountdown keeps one CountdownTask at a time and a listener field
 * that the task reads each time it reports, so a later start call redirects the updates of a
 * countdown already under way. The task sets both running flags in onPreExecute and clears them in
 * finish, which both normal completion and cancellation reach.
 */
package com.lordalix.help.task;

import android.os.AsyncTask;

import com.mivovel.utils.Utils;

public class CodeCountdown
{
    private CountdownTask task;
    private CountdownListener listener;
    private boolean running = false;

    /**
     * Replaces the listener even while a countdown is active. A new task is created only when
     * there is none yet or the previous one has cleared its running flag, so repeated calls do not
     * start parallel countdowns.
     */
    public void start(CountdownListener listener)
    {
        this.listener = listener;
        if (task == null || !task.running)
        {
            task = new CountdownTask();
            Utils.multiThreadAsyncTask(task);
        }
    }

    public void stop()
    {
        if (task != null)
        {
            task.stop();
        }
    }

    /**
     * True from the task's onPreExecute until its finish, both of which run on the UI thread.
     */
    public boolean isRunning()
    {
        return running;
    }

    public interface CountdownListener
    {
        void onStart();

        void onEnd();

        void onGoing(String... values);
    }

    public class CountdownTask extends AsyncTask<Void, String, Void>
    {
        public boolean running;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            running = true;
            CodeCountdown.this.running = true;

            if (listener != null)
            {
                listener.onStart();
            }
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            return countdown(params);
        }

        @Override
        protected void onProgressUpdate(String... values)
        {
            notifyProgress(values);
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            finish(aVoid);
        }

        @Override
        protected void onCancelled(Void aVoid)
        {
            finish(aVoid);
        }

        /**
         * Clearing running makes the loop exit at its next check. cancel(true) interrupts the
         * sleep so that check comes without waiting out the second, and the task then ends through
         * onCancelled.
         */
        public void stop()
        {
            running = false;
            if (!isCancelled())
            {
                cancel(true);
            }
        }

        protected Void countdown(Void... params)
        {
            // Starts at 119, so the loop publishes 119 down to 1, one per second, and stops once
            // the value reaches 0.
            int timeout = 2 * 60 - 1;
            while (timeout > 0 && running)
            {
                String msg = "获取验证码" + timeout + "秒";
                publishProgress(msg);
                try
                {
                    Thread.sleep(1000);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
                timeout--;
            }
            return null;
        }

        protected void notifyProgress(String... values)
        {
            super.onProgressUpdate(values);
            if (listener != null)
            {
                // Only the first value is forwarded; countdown publishes a single message per
                // call.
                listener.onGoing(values[0]);
            }
        }

        /**
         * Shared by onPostExecute and onCancelled, so the listener gets onEnd once whichever way
         * the task ends. Both flags are cleared after the callback, which lets start create a
         * fresh task.
         */
        protected void finish(Void aVoid)
        {
            super.onPostExecute(aVoid);
            if (listener != null)
            {
                listener.onEnd();
            }
            this.running = false;
            CodeCountdown.this.running = false;
        }
    }
}
