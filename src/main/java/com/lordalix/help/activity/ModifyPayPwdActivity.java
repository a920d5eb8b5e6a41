/*
 * First step of changing the payment password. The user enters the current password in the
 * security input, the server checks it, and on success ConfirmPayPwdActivity opens while this
 * screen closes. initViews binds the keypad to the edit view. A completed entry sends the "check"
 * POST, whose reply is handled in onHttpSuccess; the progress dialog is dismissed when any request
 * ends.
 */
package com.lordalix.help.activity;

import android.content.Intent;
import android.os.Bundle;

import com.mivovel.net.NetworkInterface;
import com.mivovel.response.BaseResult;
import com.mivovel.view.SecurityEditView;
import com.mivovel.view.SecurityInputView;
import com.mivovel.window.hint.ProgressBottomMessageDialog;
import com.mivovel.xutils.common.util.MD5;
import com.mivovel.xutils.http.RequestParams;
import com.mivovel.xutils.view.annotation.ContentView;
import com.lordalix.help.R;
import com.lordalix.help.support.BASEActivity;
import com.lordalix.help.user.UserSession;
import com.lordalix.help.utils.HUtils;

/**
 * 修改支付密码
 */
@ContentView(R.layout.activity_modify_pay_pwd)
public class ModifyPayPwdActivity extends BASEActivity {
	private ProgressBottomMessageDialog progressDialog;

    @Override
    protected void onCreatePre(Bundle bundle) {
        super.onCreatePre(bundle);
        setTranslucentStatus();
    }

    @Override
	protected void onViewCreated(Bundle savedInstanceState) {
		super.onViewCreated(savedInstanceState);

		setSlideBack(true);
		setBackDrawable(getResources().getDrawable(R.drawable.back));
		setTitle(getResources().getString(R.string.modify_pay_pwd));
		initViews();
	}
	
	/**初始化视图**/
	private void initViews(){
		this.progressDialog = new ProgressBottomMessageDialog(this);
		progressDialog.setMessage(getResources().getString(R.string.in_confirm));
		final SecurityEditView securityEditView = (SecurityEditView) findViewById(R.id.SecurityEditView);
		// Fires when the edit view reports a complete entry. The user id and hashed password are
		// posted, and the boxes are cleared at once, so after a rejected check the user can type
		// again.
		securityEditView.setOnInputCompleteListener(new SecurityEditView.OnInputCompleteListener() {
			
			@Override
			public void onInputComplete(String psw) {	
				progressDialog.show();
				RequestParams params = new RequestParams("http://203.0.113.10:8080/help/wallet/checkUserPayPassword");
				params.notUseCache();
				params.addBodyParameter("userId", UserSession.getInstance().getUserId());
				params.addBodyParameter("userPayPassword", MD5.md5(psw));
				httpPost(params, "check", false, true);	
				securityEditView.clear();
			}
		});
		SecurityInputView securityInputView = (SecurityInputView) findViewById(R.id.SecurityInputView);
		// Links the on-screen keypad to the edit view so its key presses fill the boxes.
		securityInputView.setSecurityEditView(securityEditView);		
	}

	@Override
	public void onHttpSuccess(BaseResult result, String threadName, boolean responseUpdate) {
		super.onHttpSuccess(result, threadName, responseUpdate);
		switch (threadName) {
		case "check":
			if(HUtils.resultJSON(result.getResult())){
				startActivity(new Intent(this, ConfirmPayPwdActivity.class));
				onBackPressed();
			}else{
				// When the check is rejected, the server's message is shown and the screen stays
				// open.
				showToast(HUtils.parseJSON(result.getResult(), true));
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onHttpComplete(String threadName, Throwable ex, NetworkInterface.HttpCompleteType completeType,boolean isSuccess, boolean isOnCache) {
		super.onHttpComplete(threadName, ex, completeType, isSuccess, isOnCache);
		// Dismissed when any request ends, whatever the outcome.
		progressDialog.dismiss();
	}
	

}
