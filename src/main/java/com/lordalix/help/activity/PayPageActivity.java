/*
 * Runs the payment screen for a help task. It reads the task details from the launching Intent and
 * shows them, then on load fetches the wallet balance and checks whether a pay password exists.
 * Each request carries an action string that onHttpSuccess and onHttpComplete switch on, so the
 * flow is a chain of callbacks: the pay button calls submitOrder; for the wallet, an order request
 * leads to the password dialog, a password check and then the payment. WxPayManager and
 * AliPayManager take the other two pay types and report through onWxPayResult or onFailure. With
 * the Intent tag "del_pay", a successful payment is followed by a request that deletes the task
 * named by taskId.
 */
package com.lordalix.help.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.mivovel.media.ImageUtils;
import com.mivovel.net.NetworkInterface;
import com.mivovel.response.BaseResult;
import com.mivovel.utils.Log;
import com.mivovel.utils.Utils;
import com.mivovel.view.TextView;
import com.mivovel.window.hint.ProgressBottomMessageDialog;
import com.mivovel.xutils.common.util.MD5;
import com.mivovel.xutils.http.RequestParams;
import com.mivovel.xutils.image.ImageOptions;
import com.mivovel.xutils.view.annotation.ContentView;
import com.mivovel.xutils.view.annotation.ViewInject;
import com.lordalix.help.R;
import com.lordalix.help.sign.SignUtils;
import com.lordalix.help.bean.OrderPay;
import com.lordalix.help.bean.PayResult;
import com.lordalix.help.pay.WxPayManager;
import com.lordalix.help.dialog.WalletPayDialog;
import com.lordalix.help.user.UserSession;
import com.lordalix.help.support.BASEActivity;
import com.lordalix.help.task.RequestHelper;
import com.lordalix.help.utils.HUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 支付页面
 *
 */
@ContentView(R.layout.activity_pay_page)
public class PayPageActivity extends BASEActivity implements RadioGroup.OnCheckedChangeListener {


    /**
     * Broadcast action sent after a successful payment when the tag is not "del_pay".
     * onBroadcastMessage also matches it but takes no action.
     */
    public final static String BROADCAST_UPDATE_HOME = "broadcast_update_home";

    @ViewInject(R.id.pay_sure)
    private Button payButton;
    @ViewInject(R.id.radio_group_pay)
    private RadioGroup payTypeGroup;
    @ViewInject(R.id.make_up_money)
    private TextView makeUpMoney;
    @ViewInject(R.id.wallet)
    private com.mivovel.view.RadioButton walletButton;
    @ViewInject(R.id.user_head)
    private ImageView userHead;
    @ViewInject(R.id.help_problem_name)
    private TextView problemName;
    @ViewInject(R.id.user_name)
    private TextView userName;
    @ViewInject(R.id.arrive_time)
    private TextView arriveTime;
    @ViewInject(R.id.task_price)
    private TextView taskPrice;
    @ViewInject(R.id.pay_price)
    private TextView payPrice;
    /**
     * Pay type code sent as the "payType" body parameter: 1 is wallet, 2 is WxPayManager and 3 is
     * AliPayManager. It starts at 1, so the wallet path runs until onCheckedChanged reports
     * another radio.
     */
    private int payType = 1;
    /**
     * Decoded balance text from the server. It stays null until a "money" or "wallet" response
     * arrives, and submitOrder checks this to decide whether to compare amounts or fetch the
     * balance first.
     */
    private String balance;
    /**
     * Set only by the "getorder" response. submitPay and pushTask send it as "orderId".
     */
    private String orderId;
    /**
     * Raw text from the password dialog, kept so that submitPay can send it after the check
     * succeeds. It is MD5-hashed each time it is sent.
     */
    private String payPassword;
    /**
     * Shared by the password check and the payment step, and created in initData, which must run
     * before showPayDialog can use it.
     */
    private ProgressBottomMessageDialog progressDialog6;
    private WalletPayDialog walletDialog;
    /**
     * startTime is either a one- or two-hour offset (3600000 or 7200000) or a timestamp. Both
     * values go to the server as the strings taskTime and taskTime2.
     */
    private long startTime, endTime;
    private String userId, userName2, taskTitle, taskContent, taskLabel, taskMoney, taskType, taskSite, taskHouse;
    private ArrayList<String> taskImages;
    /**
     * Stays empty unless the Intent tag is "del_pay". It names the task to delete after payment.
     */
    private String taskId = "";

    @Override
    protected void onCreatePre(Bundle savedInstanceState) {
        super.onCreatePre(savedInstanceState);
        setTranslucentStatus();
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        setTitle(getResources().getString(R.string.pay));
        setBackDrawable(getResources().getDrawable(R.drawable.back));
        // The activity itself handles the click through onClick and the radio changes through
        // onCheckedChanged.
        payButton.setOnClickListener(this);
        payTypeGroup.setOnCheckedChangeListener(this);
        initData();
    }

    private void initData() {
        progressDialog6 = new ProgressBottomMessageDialog(this);
        userId = getIntent().getStringExtra("user_id");
        userName2 = getIntent().getStringExtra("user_name");
        taskTitle = getIntent().getStringExtra("task_title");
        taskContent = getIntent().getStringExtra("task_content");
        taskLabel = getIntent().getStringExtra("task_label");
        taskMoney = getIntent().getStringExtra("task_money");
        taskType = getIntent().getStringExtra("task_type");
        // getLong returns 0 when the extra is absent. Both times are read from the Intent's extras
        // bundle.
        startTime = getIntent().getExtras().getLong("start_time");
        endTime = getIntent().getExtras().getLong("end_time");
        taskSite = getIntent().getStringExtra("task_site");
        taskHouse = getIntent().getStringExtra("task_house");
        taskImages = getIntent().getStringArrayListExtra("task_image");

        // The two offset values are shown as the current time plus one or two hours; any other
        // value is formatted as a date. For example, 7200000 at 09:15 shows today at 11:15.
        if (startTime == 3600000 || startTime == 7200000)
            arriveTime.setText(formatArriveTime(startTime));
        else
            arriveTime.setText(HUtils.getDataToString(Long.valueOf(startTime)));
        problemName.setText(taskTitle);
        userName.setText(userName2);
        taskPrice.setText(taskMoney + "");
        payPrice.setText(taskMoney + "");


        ImageOptions.Builder builder = ImageUtils.get().getImageOptionsBuilder();
        builder.setRadius(Utils.dipToPx(8.0F));
        builder.setFailureDrawable(getResources().getDrawable(R.drawable.image_failure));
        // Shows the signed-in user's own image from UserSession with rounded corners, not an image
        // for the Intent's user_id.
        ImageUtils.get().display(userHead, UserSession.getInstance().getUserImage(), builder.build());

        // The "del_pay" tag marks a payment for an existing task. It reveals the make-up notice
        // and loads the task id used for deletion after payment.
        if ("del_pay".equals(getIntent().getStringExtra("tag"))) {
            makeUpMoney.setVisibility(View.VISIBLE);
            taskId = getIntent().getStringExtra("taskId");
        }
        // Both startup requests use the session user id, not the Intent's user_id. The balance is
        // fetched by GET under "money", and the password check is posted under "setpaypwd".
        RequestParams params = new RequestParams("http://203.0.113.10:8080/help/wallet/getUserMoney");
        params.notUseCache();
        params.addBodyParameter("userId", UserSession.getInstance().getUserId());
        httpGet(params, "money", false, true);
        RequestParams paramsCheckPayPwd = new RequestParams("http://203.0.113.10:8080/help/wallet/checkUserPayPasswordExist");
        paramsCheckPayPwd.notUseCache();
        paramsCheckPayPwd.addBodyParameter("userId", UserSession.getInstance().getUserId());
        httpPost(paramsCheckPayPwd, "setpaypwd", false, true);
    }

    @Override
    public void onHttpSuccess(BaseResult result, String action, boolean isBackground) {
        super.onHttpSuccess(result, action, isBackground);
        switch (action) {
            case "money":
                // balance is assigned before the status check, so a failed response still
                // overwrites it with whatever the parser returns.
                balance = HUtils.decode(HUtils.parseJSON(result.getResult(), false));
                if (HUtils.resultJSON(result.getResult())) {
                    // Builds the wallet radio label through Html.fromHtml: the wallet text, then
                    // the balance word and value in small grey and yellow fonts inside
                    // parentheses.
                    walletButton.setText(Html.fromHtml(getResources().getString(R.string.zero_wallet_pay) + "<font color= '#666666'><small>(" + getResources().getString(R.string.balance) + "</small></font><font color= '#F9DA28'><small>" + balance + "</small></font><font color= '#666666'><small>)</small></font>"));
                } else {
                    Log.i("money loading failure===========================");
                }
                break;
            case "getorder":
                // RequestHelper parses the body into OrderPay and calls onSuccess. orderId must be
                // stored before the dialog opens, because submitPay reads it later.
                RequestHelper.request(result.getResult(), OrderPay.class, new RequestHelper.ResultCallback<OrderPay>() {
                    @Override
                    public void onSuccess(OrderPay bean) {
                        orderId = bean.getData().getOrder_id();
                        showPayDialog();
                    }
                });
                break;
            case "setpaypwd":
                if (HUtils.resultJSON(result.getResult())) {
                    // When the returned message equals the not_bound string, the user has no pay
                    // password yet, so SetPayPwdActivity opens to create one.
                    if (HUtils.parseJSON(result.getResult(), true).equals(getResources().getString(R.string.not_bound))) {
                        startActivity(new Intent(PayPageActivity.this, SetPayPwdActivity.class));
                    }
                } else {
                    showToast(getResources().getString(R.string.data_loading_failure));
                }
                break;
            case "paypwd":
                // A correct password moves straight on to submitPay with the stored payPassword.
                // For a wrong one, only a toast shows here, and onHttpComplete closes the dialogs.
                if (HUtils.resultJSON(result.getResult())) {
                    submitPay();
                } else {
                    showToast(getResources().getString(R.string.pay_pwd_error));
                }
                break;
            case "pay":
                if (HUtils.resultJSON(result.getResult())) {
                    // After a paid "del_pay" order, the old task is deleted with type 2. The
                    // screen then closes from onHttpComplete's "delete_order" case rather than
                    // here.
                    if ("del_pay".equals(getIntent().getStringExtra("tag"))) {
                        RequestParams params = new RequestParams("http://203.0.113.10:8080/help/release/delUserReleaseTask");
                        params.addBodyParameter("type", String.valueOf(2));
                        params.addBodyParameter("taskId", taskId);
                        params.addBodyParameter("userId", UserSession.getInstance().getUserId());
                        httpPost(params, "delete_order", false, true);
                    } else {
                        sendActionBroadcast(BROADCAST_UPDATE_HOME);
                        onBackPressed();
                    }
                    // The success toast shows in both branches, after the delete request is queued
                    // or the back navigation starts.
                    showToast(getResources().getString(R.string.pay_succ));
                } else {
                    showToast(getResources().getString(R.string.pay_failure));
                }
                break;
            // "delete_order" is handled in onHttpComplete, and the "order_id" response from
            // pushTask needs no handling.
            case "delete_order":
                break;
            case "order_id":
                break;
            case "wallet":
                // This response only refreshes balance and does not continue the order, so the
                // user taps pay again to proceed with the wallet.
                if (!HUtils.resultJSON(result.getResult())) {
                    showToast(getResources().getString(R.string.loading_failure_money));
                } else {
                    balance = HUtils.decode(HUtils.parseJSON(result.getResult(), false));
                }
                break;
        }
    }

    @Override
    public void onHttpComplete(String action, Throwable ex, NetworkInterface.HttpCompleteType type, boolean success, boolean isBackground) {
        super.onHttpComplete(action, ex, type, success, isBackground);
        // onHttpComplete runs for an action whether it succeeded or failed, so cleanup placed here
        // covers both outcomes.
        switch (action) {
            case "paypwd":
                if (walletDialog != null && walletDialog.isShowing())
                    walletDialog.dismiss();
                progressDialog6.dismiss();
                break;
            case "delete_order":
                // The screen closes whether the delete succeeded or not; only the toast differs.
                if (success) {
                    showToast(getResources().getString(R.string.delete_succ));
                    onBackPressed();
                } else {
                    onBackPressed();
                }
                break;
        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.pay_sure:
                submitOrder();
                break;
        }
    }


    private void submitPay() {
        progressDialog6.setMessage(getResources().getString(R.string.in_pay));
        progressDialog6.show();
        // LinkedHashMap keeps insertion order, so toString gives a fixed text such as "{userId=u1,
        // orderId=o9, userPayPassword=…, taskMoney=10}". The signature is computed over that text,
        // so changing the keys or the put order changes the sign value.
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("userId", UserSession.getInstance().getUserId());
        map.put("orderId", orderId);
        map.put("userPayPassword", MD5.md5(payPassword));
        map.put("taskMoney", taskMoney);
        String signs = SignUtils.sign(map.toString());
        RequestParams params = new RequestParams("http://203.0.113.10:8080/help/pay/smallMoneyPay");
        params.notUseCache();
        // The body carries the same four values that were signed, plus the sign itself.
        params.addBodyParameter("userId", UserSession.getInstance().getUserId());
        params.addBodyParameter("taskMoney", taskMoney);
        params.addBodyParameter("sign", signs);
        params.addBodyParameter("userPayPassword", MD5.md5(payPassword));
        params.addBodyParameter("orderId", orderId);
        httpPost(params, "pay", false, true);
    }

    private void showPayDialog() {
        // A new dialog is created on each call. Its listener runs once the user finishes entering
        // the password.
        walletDialog = new WalletPayDialog(this);
        walletDialog.show();
        walletDialog.setOnListener(new WalletPayDialog.InputPwdListener() {
            @Override
            public void inputStr(String str) {
                // Stored here because submitPay runs later, from the "paypwd" success callback,
                // and needs the same text.
                payPassword = str;
                progressDialog6.setMessage(getResources().getString(R.string.confirm_password));
                progressDialog6.show();
                RequestParams params = new RequestParams("http://203.0.113.10:8080/help/wallet/checkUserPayPassword");
                params.notUseCache();
                params.addBodyParameter("userId", UserSession.getInstance().getUserId());
                params.addBodyParameter("userPayPassword", MD5.md5(str));
                httpPost(params, "paypwd", false, true);
            }
        });
    }

    private void submitOrder() {
        // The order body is built from the Intent values. The same params object also goes to the
        // pay managers for types 2 and 3.
        RequestParams params = new RequestParams("http://203.0.113.10:8080/help/pay/getOrder");
        params.addBodyParameter("payType", String.valueOf(payType));
        params.addBodyParameter("userId", userId);
        params.addBodyParameter("userName", userName2);
        params.addBodyParameter("taskTitle", taskTitle);
        params.addBodyParameter("taskContent", taskContent);
        params.addBodyParameter("taskLabel", taskLabel);
        params.addBodyParameter("taskMoney", taskMoney);
        params.addBodyParameter("taskType", taskType);
        params.addBodyParameter("taskTime", String.valueOf(startTime));
        params.addBodyParameter("taskTime2", String.valueOf(endTime));
        params.addBodyParameter("taskSite", taskSite);
        params.addBodyParameter("taskHouse", taskHouse);

        // The image paths are joined with commas and no trailing comma, so ["a","b","c"] gives
        // "a,b,c". An empty list sends an empty string.
        if (taskImages.size() != 0) {
            String image = "";
            for (int i = 0; i < taskImages.size(); i++) {
                if ((taskImages.size() - 1) == i) {
                    image = image + taskImages.get(i);
                } else {
                    image = image + taskImages.get(i) + ",";
                }
            }
            params.addBodyParameter("taskImage", image);
        } else {
            params.addBodyParameter("taskImage", "");
        }

        if (payType == 1) {
            if (balance != null && !balance.equals("")) {
                // The amounts are compared as floats parsed from text. For example, taskMoney
                // "12.5" against balance "10.00" shows the insufficient-balance toast and sends no
                // order.
                if (Float.valueOf(taskMoney) > Float.valueOf(balance)) {
                    showToast(getResources().getString(R.string.remain_money_insufficient));
                } else {
                    httpPost(params, "getorder", false, true);
                }
            } else {
                // With no balance known yet, it is fetched under "wallet", and the order is not
                // sent in this tap.
                RequestParams requestParams = new RequestParams("http://203.0.113.10:8080/help/wallet/getUserMoney");
                requestParams.notUseCache();
                requestParams.addBodyParameter("userId", UserSession.getInstance().getUserId());
                httpGet(requestParams, "wallet", false, true);
            }
        } else if (payType == 2) {
            // The payment result comes back through onWxPayResult or onFailure, not through the
            // HTTP callbacks.
            new WxPayManager(this).pay(params);
        } else if (payType == 3) {
            new com.lordalix.help.pay.AliPayManager(this).pay(params);
        }
    }

    private void pushTask() {
        // Posts the order id under "order_id" using the two-argument httpPost. The response is
        // ignored in onHttpSuccess.
        RequestParams params = new RequestParams("http://203.0.113.10:8080/help/pay/pushTask");
        params.notUseCache();
        params.addBodyParameter("orderId", orderId);
        httpPost(params, "order_id");
    }

    @Override
    public void onWxPayResult(PayResult result) {
        super.onWxPayResult(result);
        // On success, the task is pushed and then either the old task is deleted (for "del_pay")
        // or the home screen is told to update and the screen closes.
        switch (result.getResultType()) {
            case TYPE_SUCCESS:
                pushTask();
                if ("del_pay".equals(getIntent().getStringExtra("tag"))) {
                    RequestParams params = new RequestParams("http://203.0.113.10:8080/help/release/delUserReleaseTask");
                    params.addBodyParameter("type", String.valueOf(2));
                    params.addBodyParameter("taskId", taskId);
                    params.addBodyParameter("userId", UserSession.getInstance().getUserId());
                    httpPost(params, "delete_order", false, true);
                    // Only this handler also sends broadcast_delete_progress_order for the
                    // "del_pay" case.
                    sendActionBroadcast("broadcast_delete_progress_order");
                } else {
                    sendActionBroadcast(BROADCAST_UPDATE_HOME);
                    onBackPressed();
                }
                break;
            case TYPE_CANCEL:
                showToast(getResources().getString(R.string.pay_cancel));
                break;
            case TYPE_REQ_ERROR:
                showToast(getResources().getString(R.string.order_error));
                break;
            case TYPE_PAY_ERROR:
                showToast(getResources().getString(R.string.pay_error));
                break;
        }
    }

    @Override
    public void onFailure(PayResult result) {
        super.onFailure(result);
        // Uses the same result-type switch as onWxPayResult, including a success branch, but sends
        // no broadcast_delete_progress_order.
        switch (result.getResultType()) {
            case TYPE_SUCCESS:
                pushTask();
                if ("del_pay".equals(getIntent().getStringExtra("tag"))) {
                    RequestParams params = new RequestParams("http://203.0.113.10:8080/help/release/delUserReleaseTask");
                    params.addBodyParameter("type", String.valueOf(2));
                    params.addBodyParameter("taskId", taskId);
                    params.addBodyParameter("userId", UserSession.getInstance().getUserId());
                    httpPost(params, "delete_order", false, true);
                } else {
                    sendActionBroadcast(BROADCAST_UPDATE_HOME);
                    onBackPressed();
                }
                break;
            case TYPE_CANCEL:
                showToast(getResources().getString(R.string.pay_cancel));
                break;
            case TYPE_REQ_ERROR:
                showToast(getResources().getString(R.string.order_error));
                break;
            case TYPE_PAY_ERROR:
                showToast(getResources().getString(R.string.pay_error));
                break;
        }
    }

    @Override
    public void onBroadcastMessage(Context context, Intent intent, String action) {
        super.onBroadcastMessage(context, intent, action);
        switch (action) {
            case BROADCAST_UPDATE_HOME:
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any other checked id leaves payType unchanged.
        switch (checkedId) {
            case R.id.wallet:
                payType = 1;
                break;
            case R.id.weixin:
                payType = 2;
                break;
            case R.id.alipay:
                payType = 3;
                break;
        }
    }

    private String formatArriveTime(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // Starts from the current time, so the shown arrival time depends on the moment the screen
        // opens.
        Date date = new Date();
        // time is one or two hours in milliseconds
        if (time == 3600000L) {
            // Date.setHours is lenient, so the hour rolls over into the next day: 23:30 plus one
            // hour formats as 00:30 on the following date.
            date.setHours(date.getHours() + 1);
        } else {
            date.setHours(date.getHours() + 2);
        }
        return sdf.format(date);
    }
}
