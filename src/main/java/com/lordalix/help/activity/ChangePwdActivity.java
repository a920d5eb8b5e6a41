/*
 * Lets the signed-in user change the login password. loadUserInfo hides the form and requests the
 * user's phone and stored password hash under the "modify" tag. onHttpSuccess fills the account
 * field, keeps the hash in oldPwd and fades the form in. submitNewPassword compares the MD5 of the
 * typed old password with that hash and checks that the new and confirm fields match, then posts
 * the MD5 of the new password under "modify_pwd". A success reply opens ChangePwdSuccActivity and
 * closes this screen.
 */
package com.lordalix.help.activity;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.mivovel.net.NetworkInterface;
import com.mivovel.response.BaseResult;
import com.mivovel.view.TextView;
import com.mivovel.view.UserEditorView;
import com.mivovel.window.hint.ProgressBottomMessageDialog;
import com.mivovel.xutils.common.util.MD5;
import com.mivovel.xutils.http.RequestParams;
import com.mivovel.xutils.view.annotation.ContentView;
import com.mivovel.xutils.view.annotation.ViewInject;
import com.lordalix.help.R;
import com.lordalix.help.support.BASEActivity;
import com.lordalix.help.user.SessionManager;
import com.lordalix.help.user.UserSession;
import com.lordalix.help.utils.HUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 */
@ContentView(R.layout.activity_change_password)
public class ChangePwdActivity extends BASEActivity {

    @ViewInject(R.id.change_pwd_complete) private Button confirmButton;
    @ViewInject(R.id.account) private TextView accountText;
    @ViewInject(R.id.change_password) private UserEditorView oldPwdEditor;
    @ViewInject(R.id.set_new_password) private UserEditorView newPwdEditor;
    @ViewInject(R.id.confirm_new_pwd) private UserEditorView confirmPwdEditor;

    // loading
    private ProgressBottomMessageDialog loadingDialog;

    /**
     * MD5 digest of the current password, as returned by getUserInfo; it stays empty until that
     * reply arrives.
     */
    private String oldPwd = "";

    @Override
    protected void onCreatePre(Bundle savedInstanceState) {
        super.onCreatePre(savedInstanceState);
        setTranslucentStatus();
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);

        setTitle(getResources().getString(R.string.change_password));
        // The cancel item is handled in onRightItemClick as index 0.
        setRightA(getResources().getString(R.string.cancel));
        // Shows the session phone at first; onHttpSuccess may replace it with the server's value.
        accountText.setText(SessionManager.getInstance().getPhone());
        confirmButton.setOnClickListener(this);

        loadUserInfo();
    }

    private void loadUserInfo() {
        loadingDialog = new ProgressBottomMessageDialog(this);

        // The form stays invisible until the "modify" reply is parsed.
        findViewById(R.id.main).setVisibility(View.INVISIBLE);

        RequestParams params = new RequestParams("http://203.0.113.1:8080/help/modifyPassword/getUserInfo");
        params.notUseCache();
        params.addBodyParameter("userId", UserSession.getInstance().getUserId());
        httpGet(params, "modify", false, true);

        loadingDialog.setMessage(getResources().getString(R.string.in_loading));
        loadingDialog.show();
    }

    @Override
    public void onHttpSuccess(BaseResult info, String tag, boolean cached) {
        super.onHttpSuccess(info, tag, cached);

        switch (tag) {
            case "modify":
                // When the server reports failure, nothing is shown here and the form stays
                // hidden.
                if (HUtils.resultJSON(info.getResult())) {
                    try {
                        JSONObject jsonObject = new JSONObject(info.getResult()).getJSONObject("data");

                        String phone = jsonObject.getString("user_phone");
                        // Kept only so submitNewPassword can compare it with the MD5 of the typed
                        // old password.
                        oldPwd = jsonObject.getString("user_password");

                        // If the server has no phone for the user, a not-bound hint is shown
                        // instead.
                        if (phone != null && !phone.equals("")) {
                            accountText.setText(phone);
                        } else {
                            accountText.setHint(getResources().getString(R.string.not_bound_phone));
                        }

                        View adapterView = findViewById(R.id.main);
                        adapterView.setVisibility(View.VISIBLE);
                        ObjectAnimator anim = ObjectAnimator.ofFloat(adapterView, "alpha", 0.0f, 1.0f);
                        anim.setDuration(720L);
                        anim.start();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToast(getResources().getString(R.string.data_loading_failure));
                    }
                }
                break;
            case "modify_pwd":
                if(HUtils.resultJSON(info.getResult())){

                    // Opens the success screen, then closes this one.
                    startActivity(new Intent(this,ChangePwdSuccActivity.class));
                    onBackPressed();
                }else{
                    showToast(HUtils.parseJSON(info.getResult(),true));
                }
                break;
        }
    }

    @Override
    public void onHttpComplete(String tag, Throwable exception, NetworkInterface.HttpCompleteType type, boolean cached, boolean showErrorMsg) {
        // Closes the loading dialog when either request completes.
        loadingDialog.dismiss();
    }

    @Override
    public void onBackClick(View v) {
        super.onBackClick(v);
    }

    @Override
    public void onRightItemClick(View v, int itemIndex) {
        super.onRightItemClick(v, itemIndex);

        // Index 0 is the cancel item set by setRightA, which closes the screen without saving.
        if (itemIndex == 0) {
            onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.change_pwd_complete:
                submitNewPassword();
                break;
        }
    }

    private void submitNewPassword() {

        // Checks run in this order; only the first failing check shows a toast, and nothing is
        // sent until every check passes.
        if (oldPwdEditor.getEditText().getText().toString().equals("") || oldPwdEditor.getEditText().getText().toString() == null) {
            showToast(getResources().getString(R.string.input_pay_hint));
        } else if(! MD5.md5(oldPwdEditor.getEditText().getText().toString()).equals(oldPwd)){

            // Shown when the MD5 of the typed old password differs from oldPwd; typing the right
            // password gives the same digest and passes.
            showToast(getResources().getString(R.string.login_pwd_error));
        } else if (newPwdEditor.getEditText().getText().toString().equals("") || newPwdEditor.getEditText().getText().toString() == null) {
            showToast(getResources().getString(R.string.input_new_pwd));
        } else if (confirmPwdEditor.getEditText().getText().toString().equals("") || confirmPwdEditor.getEditText().getText().toString() == null) {
            showToast(getResources().getString(R.string.input_confirm_pwd));
        } else if (!newPwdEditor.getEditText().getText().toString().trim().equals(confirmPwdEditor.getEditText().getText().toString().trim())) {

            // The new and confirm fields are compared after trimming.
            showToast(getResources().getString(R.string.password_agree));
        } else {
            RequestParams params = new RequestParams("http://203.0.113.1:8080/help/modifyPassword/updatePassword");
            params.notUseCache();
            params.addBodyParameter("userId", UserSession.getInstance().getUserId());
            // The confirm field's text is hashed and sent; by this point it has passed the trimmed
            // match against the new field.
            params.addBodyParameter("userPassword", MD5.md5(confirmPwdEditor.getEditText().getText().toString()));
            // The reply is handled in the "modify_pwd" branch of onHttpSuccess.
            httpPost(params,"modify_pwd",false,true);

        }
    }
}
