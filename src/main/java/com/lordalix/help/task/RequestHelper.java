/*
 * Turns a response string fetched elsewhere into a typed object off the UI thread, then hands it
 * to a callback on the UI thread. request packs the string, the target class and the callback into
 * one task. parseResponse checks the JSON status and, when it is nonzero, converts the whole text
 * with Gson. deliverResult calls onSuccess with that object, or onFail when there is none. Every
 * started task stays in a static list until cancelAll cancels them and empties it.
 */
package com.lordalix.help.task;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.mivovel.utils.Log;
import com.mivovel.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestHelper
{
    /**
     * onFail does nothing by default, so subclasses override it only when a failure needs
     * handling.
     */
    public abstract static class ResultCallback<T>
    {
        public abstract void onSuccess(T obj);

        public void onFail()
        {

        }
    }

    /**
     * Only request adds to this list and only cancelAll clears it, so tasks pile up, finished ones
     * included, until cancelAll runs.
     */
    private static List<AsyncTask> tasks = new ArrayList<>();

    private RequestHelper()
    {

    }

    public static AsyncTask request(String response, Class dataClass, ResultCallback callback)
    {
        AsyncTask task = new RequestTask();
        // the three values travel together as the single first parameter
        Utils.multiThreadAsyncTask(task, new Object[]{new Object[]{response, dataClass, callback}});
        tasks.add(task);
        return task;
    }

    public static void cancelAll()
    {
        for (int i = 0; i < tasks.size(); i++)
        {
            RequestTask task = (RequestTask) tasks.get(i);
            if (task != null && !task.isCancelled())
            {
                task.cancel(true);
            }
        }

        tasks.clear();
    }

    private static class RequestTask extends AsyncTask<Object, Void, Object[]>
    {
        @Override
        protected Object[] doInBackground(Object[] params)
        {
            return parseResponse(params);
        }

        @Override
        protected void onPostExecute(Object[] objarr)
        {
            deliverResult(objarr);
        }

        protected Object[] parseResponse(Object... params)
        {
            Object[] objarr = (Object[])params[0];
            // Only the exact text "msg": "true", with one space after the colon, is rewritten; any
            // other spacing passes through unchanged.
            String response = ((String)objarr[0]).replace(
                    "\"msg\": \"true\"", "\"msg\": \"OK\"");
            Class clz = (Class)objarr[1];
            // Stays 0 when the text is not JSON or has no numeric status, so such responses count
            // as failures. Example: {"status":1,...} goes on to Gson, while {"status":0} or plain
            // text goes straight to onFail.
            int status = 0;
            try
            {
                JSONObject json = new JSONObject(response);
                status = json.getInt("status");
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

            Object[] respObj;
            if (status == 0)
            {
                respObj = new Object[]{objarr[2], null}; // {callback, data}
            }
            else
            {
                Object obj = null;
                try
                {
                    // A Gson error leaves obj null, which deliverResult also reports through
                    // onFail.
                    obj = new Gson().fromJson(response, clz);
                }
                catch (Exception e)
                {
                    Log.i(response);
                    e.printStackTrace();
                }
                respObj = new Object[]{objarr[2], obj}; // {callback, data}
            }
            return respObj;
        }

        protected void deliverResult(Object[] objarr)
        {
            super.onPostExecute(objarr);
            ResultCallback callback = (ResultCallback)objarr[0];
            // A null data slot is the only failure signal, covering status 0, JSON errors and Gson
            // errors alike.
            if (objarr[1] == null)
            {
                callback.onFail();
            }
            else
            {
                callback.onSuccess(objarr[1]);
            }
        }
    }

}
