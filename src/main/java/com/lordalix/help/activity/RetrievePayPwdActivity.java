/*
 * Resets the pay password after checking the bank phone number, an SMS code and an ID card number.
 * The code button validates the phone number, requests a code under tag "verifcode" when no
 * countdown is running, and restyles the button while the countdown runs; a refused code request
 * stops it. The next button validates the fields in a fixed order, shows a progress dialog and
 * posts them under tag "retrieve"; a positive reply opens NewPayPwdActivity and closes this page.
 * onHttpComplete dismisses the dialog after either request.
 */
package com.lordalix.help.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.mivovel.io.StringUtils;
import com.mivovel.net.NetworkInterface;
import com.mivovel.response.BaseResult;
import com.mivovel.view.Button;
import com.mivovel.view.EditText;
import com.mivovel.view.TextView;
import com.mivovel.window.hint.ProgressBottomMessageDialog;
import com.mivovel.xutils.http.RequestParams;
import com.mivovel.xutils.view.annotation.ContentView;
import com.mivovel.xutils.view.annotation.ViewInject;
import com.lordalix.help.R;
import com.lordalix.help.support.BASEActivity;
import com.lordalix.help.task.CodeCountdown;
import com.lordalix.help.user.UserSession;
import com.lordalix.help.utils.HUtils;

/**
 * 我的-支付密码-重置密码
 */
@ContentView(R.layout.activity_retrieve_pwd_pay)
public class RetrievePayPwdActivity extends BASEActivity {

    @ViewInject(R.id.get_verif)
    private TextView verifButton; // 获取验证码按钮
    @ViewInject(R.id.phone_number)
    private EditText phoneEditor; // 手机号输入框
    @ViewInject(R.id.verif)
    private EditText verifEditor; // 验证码输入框
    @ViewInject(R.id.id_number)
    private EditText idNumberEditor; // 身份证号输入框
    @ViewInject(R.id.next)
    private Button nextButton; // 下一步按钮

    private CodeCountdown countDown;
    private ProgressBottomMessageDialog progressDialog;

    @Override
    protected void onCreatePre(Bundle bundle) {
        super.onCreatePre(bundle);
        setTranslucentStatus();
    }

    @Override
    protected void onViewCreated(Bundle bundle) {
        super.onViewCreated(bundle);
        setTitle(getResources().getString(R.string.retrieve_pwd));
        setBackDrawable(getResources().getDrawable(R.drawable.back));
        // The activity itself is the listener; onClick passes the click to the base class and then
        // dispatches on the view id.
        nextButton.setOnClickListener(this);
        verifButton.setOnClickListener(this);
        initHelpers();
    }

    /**
     * Called from onViewCreated before any click can arrive, since both click paths use the dialog
     * and the countdown.
     */
    private void initHelpers() {
        progressDialog = new ProgressBottomMessageDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.in_submmit));

        countDown = new CodeCountdown();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.get_verif: // 获取验证码
                requestRecoverCode();
                break;

            case R.id.next: // 下一步
                submitRecover();
                break;

            default:
                break;
        }
    }

    // 验证重置密码信息
    private void submitRecover() {
        // The first failing check shows its toast and stops; e.g. a valid phone with a 3-digit
        // code reports verif_error and never reaches the ID number.
        if (HUtils.isEditEmpty(phoneEditor)) {
            showToast(getResources().getString(R.string.input_phone_num));
        } else if (!StringUtils.isPhoneNumber(phoneEditor.getText().toString())) {
            showToast(getResources().getString(R.string.phone_num_error));
        } else if (HUtils.isEditEmpty(verifEditor)) {
            showToast(getResources().getString(R.string.input_verif_code));
        } else if (verifEditor.getText().length() != 4) {
            showToast(getResources().getString(R.string.verif_error));
        } else if (HUtils.isEditEmpty(idNumberEditor)) {
            showToast(getResources().getString(R.string.input_id_num));
        } else if (!StringUtils.isIDCard(idNumberEditor.getText().toString())) {
            showToast(getResources().getString(R.string.identity_num_error));
        } else {
            progressDialog.show();
            RequestParams requestParams = new RequestParams(
                    "http://203.0.113.10:8080/help/wallet/recoveredPayPassword");
            requestParams.notUseCache();
            requestParams.addBodyParameter("userId", UserSession.getInstance()
                    .getUserId());
            // Values are trimmed here, while the checks above ran on the untrimmed text.
            requestParams.addBodyParameter("bankPhone", phoneEditor.getText()
                    .toString().trim());
            requestParams.addBodyParameter("IDCard", idNumberEditor.getText()
                    .toString().trim());
            requestParams.addBodyParameter("code", verifEditor.getText()
                    .toString().trim());
            // Tag "retrieve" routes the reply to the matching case in onHttpSuccess.
            httpPost(requestParams, "retrieve", true, true);
        }
    }

    @Override
    public void onHttpComplete(String tag, Throwable throwable, NetworkInterface.HttpCompleteType completeType, boolean canceled, boolean fromCache) {
        super.onHttpComplete(tag, throwable, completeType, canceled, fromCache);
        // Runs for every tag, though only submitRecover shows the dialog.
        progressDialog.dismiss();
    }

    // 请求获取验证码
    private void requestRecoverCode() {
        if (HUtils.isEditEmpty(phoneEditor)) {
            showToast(getResources().getString(R.string.input_phone_num));
        } else if (!StringUtils.isPhoneNumber(phoneEditor.getText().toString())) {
            showToast(getResources().getString(R.string.phone_num_error));
        } else if (!StringUtils.isPhoneNumber(phoneEditor.getText().toString())) {
            showToast(getResources().getString(R.string.phone_num_error));
        } else {
            // A code is requested only while no countdown is running.
            if (!countDown.isRunning()) {
                RequestParams requestParams = new RequestParams(
                        "http://203.0.113.10:8080/help/wallet/getRecoveredCode");
                requestParams.notUseCache();
                requestParams.addBodyParameter("userId", UserSession
                        .getInstance().getUserId());
                requestParams.addBodyParameter("bankPhone", phoneEditor
                        .getText().toString());
                httpGet(requestParams, "verifcode");
            }

            countDown.start(new CodeCountdown.CountdownListener() {

                @Override
                public void onStart() {
                    // Only the button's colours and background change during the countdown; its
                    // clickability is left as is.
                    verifButton.setTextColor(getResources().getColor(
                            R.color.hint_gray));
                    verifButton
                            .setBackgroundResource(R.drawable.bg_btn_verifcode_gray_side);
                }

                @Override
                public void onGoing(String... values) {
                    // values[0] holds the remaining-time text for the button.
                    verifButton.setText(values[0]);
                }

                @Override
                public void onEnd() {
                    verifButton.setText(R.string.get_verif);
                    verifButton.setTextColor(getResources().getColor(
                            R.color.blue_text));
                    verifButton
                            .setBackgroundResource(R.drawable.bg_btn_verifcode_blue_side);
                }

            });
        }
    }

    @Override
    public void onHttpSuccess(BaseResult baseResult, String tag, boolean fromCache) {
        super.onHttpSuccess(baseResult, tag, fromCache);
        switch (tag) {
            // Both branches show the server's message; only a refused request also stops the
            // countdown early.
            case "verifcode":
                if (HUtils.resultJSON(baseResult.getResult())) {
                    showToast(HUtils.parseJSON(baseResult.getResult(), true));
                } else {
                    showToast(HUtils.parseJSON(baseResult.getResult(), true));
                    countDown.stop();
                }
                break;

            case "retrieve":
                if (HUtils.resultJSON(baseResult.getResult())) {
                    // The new-password screen is started before this page closes, so the user
                    // lands on it next.
                    startActivity(new Intent(this, NewPayPwdActivity.class));
                    onBackPressed();
                } else {
                    showToast(HUtils.parseJSON(baseResult.getResult(), true));
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown when the page is destroyed.
        countDown.stop();
    }
}
