/*
 * Sets the current user's payment password in two rounds of entry on a secure input widget. The
 * first completed entry is held in firstPayPassword and the title changes to the confirm prompt.
 * If the second entry matches, its MD5 hash is posted with the user id under the tag "setpwd". If
 * it does not match, the state resets to the first step. onHttpSuccess reads the integer "data"
 * field of the reply to choose a toast, and only closes the screen on success.
 */
package com.lordalix.help.activity;

import android.os.Bundle;

import com.mivovel.response.BaseResult;
import com.mivovel.view.SecurityEditView;
import com.mivovel.view.SecurityInputView;
import com.mivovel.view.TextView;
import com.mivovel.xutils.common.util.MD5;
import com.mivovel.xutils.http.RequestParams;
import com.mivovel.xutils.view.annotation.ContentView;
import com.mivovel.xutils.view.annotation.ViewInject;
import com.lordalix.help.R;
import com.lordalix.help.support.BASEActivity;
import com.lordalix.help.user.UserSession;
import com.lordalix.help.utils.HUtils;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_set_pay_pwd)
public class SetPayPwdActivity extends BASEActivity {

    /**
     * First entry awaiting confirmation; null or empty means the next completed entry is treated
     * as a first entry.
     */
    private String firstPayPassword;
    @ViewInject(R.id.set_pwd_title)
    private TextView titleView;

    @Override
    protected void onCreatePre(Bundle bundle) {
        super.onCreatePre(bundle);
        setTranslucentStatus();
    }

    @Override
    protected void onViewCreated(Bundle bundle) {
        super.onViewCreated(bundle);
        setTitle(getResources().getString(R.string.set_pay_pwd));
        setBackDrawable(getResources().getDrawable(R.drawable.back));

        setupPasswordInput();
    }

    private void setupPasswordInput() {
        final SecurityEditView securityEditView = (SecurityEditView) findViewById(R.id.SecurityEditView);
        securityEditView.setOnInputCompleteListener(new SecurityEditView.OnInputCompleteListener() {
        @Override
        public void onInputComplete(String password) {
            if (firstPayPassword == null || "".equals(firstPayPassword)) {
                // The widget is cleared after every completed entry, so each round starts from a
                // blank field.
                securityEditView.clear();
                firstPayPassword = password;
                titleView.setText(getResources().getString(R.string.confirm_new_pwd));
            } else {
                if (password.equals(firstPayPassword)) {
                    securityEditView.clear();

                    RequestParams params = new RequestParams("http://203.0.113.10:8080/help/wallet/setPayPassword");
                    // Caching is turned off for this request, so a stored reply is never used.
                    params.notUseCache();
                    params.addBodyParameter("userId", UserSession.getInstance().getUserId());
                    // Only the MD5 hash of the confirmed password is sent, never the plain text.
                    params.addBodyParameter("userPayPassword", MD5.md5(password));
                    httpPost(params, "setpwd", false, true);
                } else {
                    securityEditView.clear();
                    titleView.setText(getResources().getString(R.string.set_pay_pwd));
                    showToast(getResources().getString(R.string.password_agree));
                    // Resetting to null means the next entry starts over as a first entry.
                    firstPayPassword = null;
                    }
                }
            }
        });

        final SecurityInputView securityInputView = (SecurityInputView) findViewById(R.id.SecurityInputView);
        // Links the input view to the edit view that receives the password characters.
        securityInputView.setSecurityEditView(securityEditView);
    }

    @Override
    public void onHttpSuccess(BaseResult result, String tag, boolean cache) {
        super.onHttpSuccess(result, tag, cache);
        switch (tag) {
            case "setpwd":
                // The reply is only parsed when HUtils.resultJSON accepts it; otherwise the
                // failure toast is shown.
                if (HUtils.resultJSON(result.getResult()) == true) {
                    try {
                        JSONObject json = new JSONObject(result.getResult());
                        int datas = json.getInt("data");
                        // Only data 1 closes the screen. Data 0 and 2 show the is_bound and error
                        // toasts and stay on the screen, and any other value shows nothing.
                        if (datas == 1) {
                            showToast(getResources().getString(R.string.set_succ));
                            this.onBackPressed();
                        } else if (datas == 0) {
                            showToast(getResources().getString(R.string.is_bound));
                        } else if (datas == 2) {
                            showToast(getResources().getString(R.string.error));
                        }
                    } catch (JSONException e) {
                        // A reply with no integer "data" field lands here and is only printed,
                        // with no toast.
                        e.printStackTrace();
                    }
                } else {
                    showToast(getResources().getString(R.string.set_pay_pwd_failure));
                }
                break;
            default:
                break;
        }
    }
}
