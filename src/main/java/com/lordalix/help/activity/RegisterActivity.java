/*
 * Registers an account from a phone number, a verification code and a password. requestVerifCode
 * checks the phone field, sends a GET for a code and at once starts a countdown that disables the
 * code button. submitRegister checks all three fields in order and POSTs them, with the password
 * MD5-hashed. onHttpSuccess routes by tag: a failed "getverif" reply shows the server message and
 * stops the countdown, and a "register" reply with status 1 goes back to the previous screen.
 */
package com.lordalix.help.activity;

import android.os.Bundle;
import android.view.View;

import com.mivovel.app.BaseActivity;
import com.mivovel.net.NetworkInterface;
import com.mivovel.response.BaseResult;
import com.mivovel.view.Button;
import com.mivovel.view.TextView;
import com.mivovel.view.UserEditorView;
import com.mivovel.window.hint.ProgressBottomMessageDialog;
import com.mivovel.xutils.common.util.MD5;
import com.mivovel.xutils.http.RequestParams;
import com.mivovel.xutils.view.annotation.ContentView;
import com.mivovel.xutils.view.annotation.ViewInject;
import com.lordalix.help.R;
import com.lordalix.help.task.CodeCountdown;
import com.lordalix.help.task.RequestHelper;
import com.lordalix.help.user.UserSession;
import com.lordalix.help.utils.HUtils;

@ContentView(R.layout.activity_register)
public class RegisterActivity extends BaseActivity implements View.OnClickListener{

    @ViewInject(R.id.get_verif)
    private TextView verifButton;

    @ViewInject(R.id.register)
    private Button registerButton;

    @ViewInject(R.id.account)
    private UserEditorView accountEditor;

    @ViewInject(R.id.verif)
    private UserEditorView verifEditor;

    @ViewInject(R.id.password)
    private UserEditorView passwordEditor;

    /**
     * One countdown serves every code request; it is stopped on a failed code reply and on
     * destroy.
     */
    private CodeCountdown countdown;
    /**
     * submitRegister shows it, and onHttpComplete dismisses it after any request, including code
     * requests during which it was never shown.
     */
    private ProgressBottomMessageDialog progressDialog;

    @Override
    protected void onCreatePre(Bundle savedInstanceState) {
        super.onCreatePre(savedInstanceState);
        setTranslucentStatus();
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        setTitle(getResources().getString(R.string.register));
        setBackDrawable(getResources().getDrawable(R.drawable.back));
        countdown = new CodeCountdown();
        verifButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        progressDialog = new ProgressBottomMessageDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.in_register));
        progressDialog.setBackble(false);
    }

    @Override
    public void onBackClick(View view) {
        super.onBackClick(view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.get_verif:
                requestVerifCode();
                break;
            case R.id.register:
                submitRegister();
                break;
        }
    }

    /**
     * Each check() returns null to stop. The nesting checks the account first, then the code, then
     * the password, and the first null ends the submit without any request.
     */
    private void submitRegister() {
        String customer = accountEditor.check();
        if (customer != null) {
            String verifCode = verifEditor.check();
            if (verifCode != null) {
                String password = passwordEditor.check();
                if (password != null) {
                    progressDialog.show();
                    RequestParams params= new RequestParams("http://203.0.113.10:8080/help/user/userRegist");
                    params.addBodyParameter("userPhone", customer);
                    // Only the MD5 digest of the password is sent, not the typed text.
                    params.addBodyParameter("userPassword", MD5.md5(password));
                    params.addBodyParameter("code", verifCode);
                    httpPost(params, "register", false, true);
                }
            }
        }
    }

    /**
     * The countdown starts as soon as the request is sent, not when it succeeds; a failed reply
     * stops it in onHttpSuccess.
     */
    private void requestVerifCode() {
        String customer = accountEditor.check();
        if (customer != null) {
            RequestParams params= new RequestParams("http://203.0.113.10:8080/help/user/userRegistGetCode");
            params.addBodyParameter("userPhone", customer);
            httpGet(params, "getverif", false, true);
            countdown.start(new CodeCountdown.CountdownListener() {
                @Override
                public void onStart() {
                    verifButton.setTextColor(getResources().getColor(R.color.white));
                    verifButton.setBackgroundResource(R.drawable.bg_btn_verifcode_gray);
                    verifButton.setClickable(false);
                }
                @Override
                public void onGoing(String ... params) {
                    verifButton.setText(params[0]);
                }
                @Override
                public void onEnd() {
                    verifButton.setText(R.string.get_verif);
                    verifButton.setTextColor(getResources().getColor(R.color.white));
                    verifButton.setBackgroundResource(R.drawable.bg_btn_get_verifcode_green);
                    verifButton.setClickable(true);
                }
            });
        }
    }

    @Override
    public void onHttpSuccess(final BaseResult baseResult, String tag, boolean cache) {
        super.onHttpSuccess(baseResult, tag, cache);
        switch (tag) {
            case "getverif":
                // When resultJSON reports failure, the message from parseJSON is shown and the
                // countdown stops.
                if (!HUtils.resultJSON(baseResult.getResult())) {
                    showToast(HUtils.parseJSON(baseResult.getResult(), true));
                    countdown.stop();
                }
                break;
            case "register":
                RequestHelper.request(baseResult.getResult(), UserSession.class, new RequestHelper.ResultCallback<UserSession>() {
                    @Override
                    public void onSuccess(UserSession data) {
                        // Status 1 means success: a toast, then leaving through onBackPressed. Any
                        // other parsed status shows the generic failure text, while onFail shows
                        // the server's own message.
                        if (data.getStatus() == 1) {
                            showToast(getResources().getString(R.string.register_successful));
                            onBackPressed();
                        } else {
                            showToast(getResources().getString(R.string.register_failure));
                        }
                    }

                    @Override
                    public void onFail() {
                        showToast(HUtils.parseJSON(baseResult.getResult(), true));
                    }
                });
                break;
        }
    }

    /**
     * Runs after either request ends, whether it succeeded or not, so the dialog is taken down
     * after every register call.
     */
    @Override
    public void onHttpComplete(String tag, Throwable ex, NetworkInterface.HttpCompleteType type, boolean cache, boolean isSuccess) {
        super.onHttpComplete(tag, ex, type, cache, isSuccess);
        progressDialog.dismiss();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        countdown.stop();
    }
}
