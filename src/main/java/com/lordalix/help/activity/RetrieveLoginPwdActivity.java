/*
 * Lets a logged-out user reset the login password using an SMS code. Tapping the code button
 * validates the account field, requests a code under tag "verif" and starts a countdown that greys
 * out and disables the button until it ends; a refused or unparseable reply stops the countdown
 * early. Tapping confirm validates all three fields, MD5-hashes the new password, posts it with
 * the phone and code under tag "sure" and shows a progress dialog, which onHttpComplete dismisses
 * for every finished request. The countdown is also stopped in onDestroy.
 */
package com.lordalix.help.activity;

import android.os.Bundle;
import android.view.View;

import com.mivovel.xutils.common.util.MD5;
import com.mivovel.app.BaseActivity;
import com.mivovel.net.NetworkInterface;
import com.mivovel.response.BaseResult;
import com.mivovel.view.Button;
import com.mivovel.view.TextView;
import com.mivovel.view.UserEditorView;
import com.mivovel.window.hint.ProgressBottomMessageDialog;
import com.mivovel.xutils.http.RequestParams;
import com.mivovel.xutils.view.annotation.ContentView;
import com.mivovel.xutils.view.annotation.ViewInject;
import com.lordalix.help.R;
import com.lordalix.help.bean.ModifyPwd;
import com.lordalix.help.task.CodeCountdown;
import com.lordalix.help.task.RequestHelper;
import com.lordalix.help.utils.HUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录-密码找回 页
 */
@ContentView(R.layout.activity_retrieve_pwd_user)
public class RetrieveLoginPwdActivity extends BaseActivity implements
        View.OnClickListener {

    @ViewInject(R.id.get_verif)
    private TextView verifButton; // 获取验证码按钮
    @ViewInject(R.id.account)
    private UserEditorView accountEditor; // 用户账号输入框
    @ViewInject(R.id.verif)
    private UserEditorView verifEditor; // 验证码输入框
    @ViewInject(R.id.password)
    private UserEditorView passwordEditor; // 密码输入框
    @ViewInject(R.id.sure)
    private Button sureButton; // 确定按钮

    /**
     * Created in onViewCreated and used by the code request, both error paths and onDestroy.
     */
    private CodeCountdown countDown; // 倒计时

    private ProgressBottomMessageDialog progressDialog; // 等待弹框
    /**
     * Set by submitPasswordReset from the code field's check result, then sent as the "userCode"
     * parameter.
     */
    private String userCode; // 验证码

    @Override
    protected void onCreatePre(Bundle bundle) {
        super.onCreatePre(bundle);
        setTranslucentStatus();
    }

    @Override
    protected void onViewCreated(Bundle bundle) {
        setTitle(getResources().getString(R.string.retrieve_pwd));
        setBackDrawable(getResources().getDrawable(R.drawable.back));
        verifButton.setOnClickListener(this);
        sureButton.setOnClickListener(this);

        countDown = new CodeCountdown();
        progressDialog = new ProgressBottomMessageDialog(this);
        progressDialog
                .setMessage(getResources().getString(R.string.in_submmit));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.get_verif: // 获取验证码
                requestVerifCode();
                break;

            case R.id.sure: // 确定
                submitPasswordReset();
                break;

            default:
                break;
        }
    }

    // 请求获取验证码
    private void requestVerifCode() {
        // A non-null result from check() counts as the field passing; otherwise nothing is
        // requested.
        if (accountEditor.check() != null) {

            RequestParams params = new RequestParams("http://203.0.113.10:8080/help/user/retrievePasswordGedCode");
            // The "" prefix turns the field's text into a String.
            params.addBodyParameter("userPhone", "" + accountEditor.getEditText().getText());
            httpGet(params, "verif");

            // The countdown starts immediately, before the reply arrives; onHttpSuccess stops it
            // if the server refuses or the JSON fails to parse.
            countDown.start(new CodeCountdown.CountdownListener() {

                @Override
                public void onStart() {
                    verifButton.setTextColor(getResources().getColor(
                            R.color.white));
                    verifButton
                            .setBackgroundResource(R.drawable.bg_btn_verifcode_gray);
                    // Disabling clicks prevents a second code request while the countdown runs;
                    // onEnd re-enables them.
                    verifButton.setClickable(false);
                }

                @Override
                public void onGoing(String... values) {
                    // values[0] carries the remaining-time text shown on the button.
                    verifButton.setText(values[0]);
                }

                @Override
                public void onEnd() {
                    verifButton.setText(R.string.get_verif);
                    verifButton.setTextColor(getResources().getColor(
                            R.color.white));
                    verifButton
                            .setBackgroundResource(R.drawable.bg_btn_get_verifcode_green);
                    verifButton.setClickable(true);
                }
            });
        }
    }

    // 请求重设密码
    private void submitPasswordReset() {
        // The checks run left to right and stop at the first failure, so userCode is assigned only
        // after the account check passes.
        if (accountEditor.check() != null && (userCode = verifEditor.check()) != null
                && passwordEditor.check() != null) {
            progressDialog.show();

            // Only the MD5 hash of the new password is sent, not the typed text.
            String pwMD5 = MD5.md5(String.valueOf(passwordEditor.getEditText().getText()));
            RequestParams params = new RequestParams(
                    "http://203.0.113.10:8080/help/user/modifyPassword");
            params.notUseCache();
            params.addBodyParameter("userPassword",pwMD5);
            params.addBodyParameter("userPhone", ""
                    + accountEditor.getEditText().getText());
            params.addBodyParameter("userCode", userCode);

            httpPost(params, "sure");
        }
    }

    @Override
    public void onHttpSuccess(BaseResult baseResult, String str, boolean fromCache) {
        super.onHttpSuccess(baseResult, str, fromCache);
        switch (str) {
            case "verif": // 获取验证码
                try {
                    JSONObject jsonObject = new JSONObject(
                            baseResult.getResult());
                    // A status of 1 means the code was sent; any other status shows the server's
                    // "msg" and stops the countdown.
                    if (jsonObject.getInt("status") == 1) {
                        showToast(getResources().getString(
                                R.string.getverif_success));
                    } else {
                        showToast(jsonObject.optString("msg"));
                        countDown.stop();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast(getResources().getString(R.string.error));
                    countDown.stop();
                }
                break;

            case "sure": // 重设密码
                // RequestHelper parses the reply into ModifyPwd; on success a toast appears only
                // when the status is 1, and on failure the message parsed from the raw reply is
                // shown.
                RequestHelper.request(baseResult.getResult(), ModifyPwd.class,
                        new RequestHelper.ResultCallback<ModifyPwd>() {

                            @Override
                            public void onSuccess(ModifyPwd t) {
                                if (t.getStatus() == 1) {
                                    showToast(t.getMsg());
                                }
                            }

                            @Override
                            public void onFail() {
                                showToast(HUtils.parseJSON(baseResult.getResult(), true));
                            }
                        });
                break;

            default:
                break;
        }
    }

    @Override
    public void onHttpComplete(String tag, Throwable throwable,
                               NetworkInterface.HttpCompleteType completeType, boolean canceled, boolean fromCache) {
        super.onHttpComplete(tag, throwable, completeType, canceled, fromCache);
        // Runs for both tags, though only the reset submit shows the dialog.
        progressDialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown when the page is destroyed.
        countDown.stop();
    }
}
