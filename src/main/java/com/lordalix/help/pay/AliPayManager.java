/*
 * Runs an Alipay payment in two steps. PayRequester posts the order parameters to the server and
 * returns a signed order string, then PayAsyncTask hands that string to the Alipay PayTask off the
 * main thread and reports the outcome to PayCallback. The task field is the shared state: pay
 * creates it before the request, clears it when the request fails, and isPaying uses it to turn
 * away new pay calls while one is outstanding.
 */
package com.lordalix.help.pay;

import android.os.AsyncTask;

import com.alipay.sdk.app.PayTask;
import com.mivovel.utils.Utils;
import com.mivovel.xutils.http.RequestParams;
import com.lordalix.help.bean.PayResult;

public class AliPayManager {

    private PayCallback callback;

    private PayAsyncTask task;

    public AliPayManager(PayCallback callback) {
        this.callback = callback;
    }

    public void pay(RequestParams params) {
        // A call made while a task is pending or running is dropped without any callback.
        if (isPaying()) {
            return;
        }
        // Created before the server request, so isPaying is already true while the request is in
        // flight. A PENDING status is neither cancelled nor FINISHED.
        task = new PayAsyncTask(callback);

        PayRequester.send(params, PayRequester.PayType.TYPE_ALIPAY,
                new PayRequester.PayRequestCallback<String>() {
                    @Override
                    public void onSuccess(String body) {
                        // body is the signed order string that PayRequester read from the server's
                        // data field.
                        Utils.multiThreadAsyncTask(task, body);
                    }

                    @Override
                    public void onFail() {
                        // Cleared so that isPaying turns false and the next pay call can start.
                        task = null;
                        callback.onFailure(new PayResult(WxPayManager.PayResultCode.TYPE_REQ_ERROR));
                    }
                });
    }

    public boolean isPaying() {
        return task != null && !task.isCancelled()
                && task.getStatus() != AsyncTask.Status.FINISHED;
    }

    private static class PayAsyncTask extends AsyncTask<String, Void, PayResult> {
        private PayCallback callback;

        public PayAsyncTask(PayCallback callback) {
            this.callback = callback;
        }

        @Override
        protected PayResult doInBackground(String... params) {
            return doPay(params);
        }

        @Override
        protected void onPostExecute(PayResult result) {
            deliverResult(result);
        }

        protected PayResult doPay(String... params) {
            try {
                String signedOrderInfo = params[0];
                PayTask aliPay = new PayTask(PayRequester.getActivity(callback));
                // Blocking call into the Alipay SDK, which is why it runs in doInBackground.
                String resultInfo = aliPay.pay(signedOrderInfo, true);
                PayResult result = new PayResult();
                result.copyAliPay(resultInfo);
                return result;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        protected void deliverResult(PayResult result) {
            super.onPostExecute(result);

            // A null result from doPay becomes a request-error PayResult. Otherwise the parsed
            // result is passed on unchanged.
            if (result == null) {
                callback.onFailure(new PayResult(WxPayManager.PayResultCode.TYPE_REQ_ERROR));
            } else {
                callback.onFailure(result);
            }
        }
    }
}
