/*
 * Signs a user in either with an account and password or through a QQ or WeChat authorization, and
 * both paths end in the same "login" POST whose reply is handled in onHttpSuccess. Clicks are
 * routed through onClick. Typing a phone number into the account field sends an "avatar" request
 * that fills in the head image and user name. A successful login stores the session, reconnects,
 * sends LOGIN_BROADCAST, registers a push alias built from the decrypted user id and closes the
 * screen. One progress dialog is shown before each request and dismissed in onHttpComplete or
 * onAuthResult.
 */
package com.lordalix.help.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.mivovel.bean.BaseData;
import com.mivovel.io.StringUtils;
import com.mivovel.media.ImageUtils;
import com.mivovel.net.NetworkInterface;
import com.mivovel.response.BaseResult;
import com.mivovel.view.Button;
import com.mivovel.view.RoundImageView;
import com.mivovel.view.TextView;
import com.mivovel.view.UserEditorView;
import com.mivovel.view.ViewUtils;
import com.mivovel.window.hint.ProgressBottomMessageDialog;
import com.mivovel.xutils.common.util.MD5;
import com.mivovel.xutils.ex.HttpException;
import com.mivovel.xutils.http.RequestParams;
import com.mivovel.xutils.image.ImageOptions;
import com.mivovel.xutils.view.annotation.ContentView;
import com.mivovel.xutils.view.annotation.ViewInject;
import com.lordalix.help.APP;
import com.lordalix.help.R;
import com.lordalix.help.bean.PlatformAuth;
import com.lordalix.help.auth.ShareAuth;
import com.lordalix.help.user.SessionManager;
import com.lordalix.help.user.UserSession;
import com.lordalix.help.support.BASEActivity;
import com.lordalix.help.utils.DESUtil;
import com.lordalix.help.utils.HUtils;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_login)
public class LoginActivity extends BASEActivity implements TextWatcher, View.OnClickListener,ShareAuth.AuthListener{
	/** 登陆广播**/
	public static final String LOGIN_BROADCAST = "login_broadcast";
	/** 推出广播**/
	public static final String LOGIN_OUT_BROADCAST = "login_out_broadcast";
	//手机号输入框
	@ViewInject(R.id.account)
	private UserEditorView accountInput;
	//密码输入框
	@ViewInject(R.id.password)
	private UserEditorView passwordInput;
	
	@ViewInject(R.id.forget_login_pwd)
	private TextView forgetPwdView;//找回密码
	@ViewInject(R.id.login)
	private Button loginButton;
	@ViewInject(R.id.register)
	private TextView registerView;//注册
	@ViewInject(R.id.back_img)
	private ImageView backImg;
	/**
	 * Set by the last QQ or WeChat button press so onActivityResult can forward the platform's
	 * result to it; it stays null until one of those buttons is pressed.
	 */
	private UMShareAPI shareApi;
	private SharedPreferences.Editor switchEditor;
	private SharedPreferences switchPrefs;
	/**
	 * Its "status" key is compared with the session ids to decide whether the push alias has to be
	 * registered.
	 */
	private SharedPreferences userIdPrefs;
	//头像显示
	@ViewInject(R.id.cache_image_head)
	private RoundImageView headImage;
	//用户名称显示
	@ViewInject(R.id.cache_user_name)
	private TextView userNameView;
	
	@ViewInject(R.id.login_qq)
	private ImageView qqLoginView;
	@ViewInject(R.id.login_wx)
	private ImageView wxLoginView;
	/**
	 * One dialog is shared by password login, third-party authorization and the login request, and
	 * its message is reset before each show.
	 */
	private ProgressBottomMessageDialog progressDialog4;
	
	
	@Override
	protected void onCreatePre(Bundle savedInstanceState) {
		super.onCreatePre(savedInstanceState);
		setSlideBack(true);
	}
	
	
	@Override
	protected void onViewCreated(Bundle savedInstanceState) {
		forgetPwdView.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		registerView.setOnClickListener(this);
		backImg.setOnClickListener(this);
		qqLoginView.setOnClickListener(this);
		wxLoginView.setOnClickListener(this);
		accountInput.setOutSlideClose(true);
		passwordInput.setOutSlideClose(true);	  
		// Only the account field is watched, so each edit there goes through onTextChanged and may
		// send an avatar lookup.
		accountInput.getEditText().addTextChangedListener(this);
		progressDialog4 = new ProgressBottomMessageDialog(this);
			switchPrefs = getSharedPreferences("switch", MODE_PRIVATE);
		switchEditor = switchPrefs.edit();	
		userIdPrefs = getSharedPreferences("userid", MODE_PRIVATE);
		com.mivovel.content.SharedPreferences sharedPreferences = new com.mivovel.content.SharedPreferences();
		// Values saved under "phone" and "psw" in this store prefill the two fields; an empty
		// value leaves the field as laid out.
		String phone =sharedPreferences.readData("phone", "");
		String psw =sharedPreferences.readData("psw", "");
		if(!TextUtils.isEmpty(phone)){
				accountInput.setText(phone);	
		}
		if(!TextUtils.isEmpty(psw)){
			passwordInput.setText(psw);
		}
		// A caller can pass a "tip" extra, which is shown once as a toast when the screen opens.
		String stringExtra = getIntent().getStringExtra("tip");
		if(!TextUtils.isEmpty(stringExtra)){
			showToast(stringExtra);			
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.forget_login_pwd://找回密码
			startActivity(new Intent(this, RetrieveLoginPwdActivity.class));
			break;
		case R.id.login://登录
			login();
			break;
		case R.id.register://注册
			startActivity(new Intent(this, RegisterActivity.class));
			break;
		case R.id.back_img:
			onBackPressed();
			break;
		case R.id.login_qq:
			progressDialog4.setMessage(getString(R.string.callback_qq_login));
			progressDialog4.show();
			// The returned API is kept for onActivityResult, and the dialog stays up until
			// onAuthResult dismisses it.
			shareApi = new ShareAuth(this).login(SHARE_MEDIA.QQ, this);
			break;
		case R.id.login_wx:
			progressDialog4.setMessage(getString(R.string.callback_wx_login));
			progressDialog4.show();
			shareApi = new ShareAuth(this).login(SHARE_MEDIA.WEIXIN, this);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Null when no third-party login has been started, so other activity results are not
		// forwarded.
		if(shareApi != null){
			shareApi.onActivityResult(requestCode, resultCode, data);			
		}
	}
	
	/**
	 * 验证输入内容
	 */
	private void login(){
		String account = accountInput.check();//用户名或手机号
		String password = passwordInput.check();//密码
		// check() returns null for a field that fails its own validation, and then no request is
		// sent.
		if(account == null || password == null){
			return;
		}
		RequestParams params = new RequestParams("http://203.0.113.10:8080/help/user/userLogin");
		params.addBodyParameter("userPhone", account);
		// Only the MD5 hash of the password is sent. The same "userPhone" and hashed
		// "userPassword" are read back from the request params in onHttpSuccess.
		params.addBodyParameter("userPassword", MD5.md5(password));
		params.notUseCache();
		progressDialog4.setMessage(getResources().getString(R.string.hint_login_message));
		progressDialog4.show();
		// The thread name "login" is shared with loginWithThirdParty, so both paths reach the same
		// success and completion branches.
		httpPost(params, "login", false, true);
	}
	
	@Override
	public void onBackPressed() {
		// Hides the soft keyboard of whichever view has focus before leaving; the same call closes
		// the screen after a successful login.
		View focusView = getWindow().getCurrentFocus();
		if(focusView != null){
			ViewUtils.get().hideSoftKeyboard(focusView);
		}
		super.onBackPressed();
	}
	
	@Override
	public void onHttpSuccess(BaseResult result, String threadName, boolean responseUpdate) {
		super.onHttpSuccess(result, threadName, responseUpdate);
		switch (threadName) {
		//登陆
		case "login":
			// HUtils.resultJSON decides success from the body, and only then is the login JSON
			// parsed into UserSession.
			if(HUtils.resultJSON(result.getResult())){
				UserSession.parseLoginJson(result.getResult());
				//保存登录信息
				String userPhone = result.getParams().getStringParameter("userPhone");//账号
				String userPassword = result.getParams().getStringParameter("userPassword");//密码
				String openId = result.getParams().getStringParameter("userOpenId");//用户openId
				// The request params show which path sent the request. A password login carries
				// userPhone, while a third-party login carries only userOpenId, so an empty phone
				// stores an openId session instead of the phone and hash.
				if(TextUtils.isEmpty(userPhone)){				
					SessionManager.getInstance().saveOpenIdLogin(openId);
					UserSession.getInstance().setOpenId(openId);
				}else{
						SessionManager.getInstance().saveLogin(userPhone, userPassword);	
				}

				// Reconnect, broadcast, alias registration and closing run only when the session
				// manager now reports a login; otherwise the screen stays open.
				if(SessionManager.getInstance().isLoggedIn()){
					APP.reconnect();
					sendBroadcastMessage(LOGIN_BROADCAST);
					//注册推送
					 String status = userIdPrefs.getString("status", "");
					if(!UserSession.getInstance().getUserId().equals(status)||
							!UserSession.getInstance().getOpenId().equals(status)){
						try {
							// The alias is the decrypted user id with every "-" removed. Any
							// exception in this block is printed and skips registration without
							// stopping the login.
							String decryption = DESUtil.decryption(UserSession.getInstance().getUserId());
							final String userId =decryption.replace("-", "");
							JPushInterface.setAlias(BaseData.get().getContext(), userId, new TagAliasCallback() {
								
								@Override
								public void gotResult(int arg0, String arg1, Set<String> arg2) {
									// A zero result code means the alias was accepted, and only
									// then is the flag in the "jpush" prefs set to true.
									if(arg0 == 0){									       
										saveJpushStatus(true);
									}
								}
							});
						
						
						
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					onBackPressed();	
				}
			}else{
				String parseJSON = HUtils.parseJSON(result.getResult(), true);
				// An empty server message falls back to the generic wrong-credentials text.
				showToast(TextUtils.isEmpty(parseJSON) ? getString(R.string.username_or_psw_error) : parseJSON);
			}
			break;
		//头像
		case "avatar":
			if(HUtils.resultJSON(result.getResult())){
				String image = null;
				String user_name = null;
				try {
					// Reads data.user_image and data.user_name before touching any view, so a
					// missing key throws JSONException, which is printed and leaves the name and
					// image as they were.
					JSONObject resultByJson = new JSONObject(result.getResult());
					JSONObject jsonObject = resultByJson.getJSONObject("data");
					image=jsonObject.getString("user_image");
					user_name=jsonObject.getString("user_name");
					userNameView.setText(user_name);
					ImageOptions.Builder imageOptionsBuilder = ImageUtils.get().getImageOptionsBuilder();
					// If the image fails to load, the default avatar is shown.
					imageOptionsBuilder.setFailureDrawableId(R.drawable.ic_default_avatar);
					ImageUtils.get().display(headImage, image,imageOptionsBuilder.build());
				} catch (JSONException e) {				
					e.printStackTrace();
				}			
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onHttpComplete(String threadName, Throwable ex, NetworkInterface.HttpCompleteType completeType,boolean isSuccess, boolean isOnCache) {
		super.onHttpComplete(threadName, ex, completeType, isSuccess, isOnCache);
		switch (threadName) {
		case "login":
			// Dismisses the dialog for both password and third-party login. A failed request shows
			// a poor-network text for HttpException and a generic failure text for anything else.
			progressDialog4.dismiss();
			if(!isSuccess){
				showToast(ex instanceof HttpException ? getString(R.string.network_condition_poor) : getString(R.string.login_fail));
			}
			break;
		default:
			break;
		}
	}


	@Override
	public void afterTextChanged(Editable s) {
	
		
	}



	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
		
	}



	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	
		// Runs on every change of the account text, and each change that leaves a valid phone
		// number sends a new "avatar" GET for that number.
		boolean phoneNumber = StringUtils.isPhoneNumber(accountInput.getEditText().getText().toString().trim());
		if(phoneNumber){
			//手机号请求接口，显示用户信息
			RequestParams params = new RequestParams("http://203.0.113.10:8080/help/user/showUserImage");
			params.notUseCache();
			params.addBodyParameter("userPhone", accountInput.getEditText().getText().toString().trim());
			httpGet(params, "avatar", false, true);
		}else{
			{
				//默认显示
				userNameView.setText(getResources().getString(R.string.nick));
				ImageOptions.Builder imageOptionsBuilder = ImageUtils.get().getImageOptionsBuilder();
				imageOptionsBuilder.setFailureDrawableId(R.drawable.ic_default_avatar);
				ImageUtils.get().display(headImage, "",imageOptionsBuilder.build());
			}
			
		}
	}



	@Override
	public void onAuthResult(PlatformAuth platformAuth,
			SHARE_MEDIA sharePlatform, Throwable throwable, ShareAuth.AuthAction authAction) {
		// Dismissed for every outcome. Only ACTION_COMPLETE continues, and QQ and WeChat are
		// handled alike: the openId is stored in UserSession before the login request is sent.
		progressDialog4.dismiss();
		switch (sharePlatform) {
		case QQ:
			switch (authAction) {
			case ACTION_COMPLETE:
				UserSession.getInstance().setOpenId(platformAuth.getOpenid());
				loginWithThirdParty(platformAuth);
				break;
				default:
					break;
			}
			break;
		case WEIXIN:
			switch (authAction) {
			case ACTION_COMPLETE:
				UserSession.getInstance().setOpenId(platformAuth.getOpenid());
				loginWithThirdParty(platformAuth);
				break;
			default:
				break;
			}
			break;
		}
	}
	
	/**
	 * 第三方登录
	 */
	private void loginWithThirdParty(PlatformAuth platformAuth){
		RequestParams params = new RequestParams("http://203.0.113.10:8080/help/user/wxLogin");
		params.addBodyParameter("userName", platformAuth.getName());
		params.addBodyParameter("userOpenId", platformAuth.getOpenid());
		params.addBodyParameter("userImage", platformAuth.getAvatar());
		params.addBodyParameter("userGender", platformAuth.getGender());
		// Province and city are joined with one space, e.g. "Guangdong" and "Shenzhen" give
		// "Guangdong Shenzhen". No userPhone is added, which is how onHttpSuccess tells this path
		// apart.
		params.addBodyParameter("userLocation", platformAuth.getProvince() + " " + platformAuth.getCity());	
		params.notUseCache();
		progressDialog4.setMessage(getResources().getString(R.string.hint_login_message));
		progressDialog4.show();
		httpPost(params, "login", false, true);		
	}
	
	/**保存极光推送注册状态**/
	private void saveJpushStatus(boolean isRegister){
		SharedPreferences jpush = getSharedPreferences("jpush", MODE_PRIVATE);
		SharedPreferences.Editor editor = jpush.edit();
		// The file is cleared and committed before the flag is written, so "status" is the only
		// key left in it.
		editor.clear().commit();
		editor.putBoolean("status",isRegister);
		editor.commit();
	}
	
	private void saveUserId(String status){
		SharedPreferences jpush = getSharedPreferences("userid", MODE_PRIVATE);
		SharedPreferences.Editor editor = jpush.edit();
		editor.clear().commit();
		editor.putString("status",status);
		editor.commit();
	}
}
