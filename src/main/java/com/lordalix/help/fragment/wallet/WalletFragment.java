/*
 * Shows the user's account balance and starts the withdrawal flow. The balance request runs behind
 * a loading dialog, and the content fades in only when the result succeeds. Pressing withdraw
 * fetches the bound-card count: with no cards, a confirm dialog leads to the pay-password check,
 * which opens card binding or pay-password setup; otherwise the withdraw screen opens with the
 * displayed balance. Each request's reply is routed by its identity name in onHttpSuccess.
 */
package com.lordalix.help.fragment.wallet;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;

import com.mivovel.net.NetworkInterface;
import com.mivovel.response.BaseResult;
import com.mivovel.view.TextView;
import com.mivovel.window.hint.ProgressBottomMessageDialog;
import com.mivovel.xutils.http.RequestParams;
import com.mivovel.xutils.view.annotation.ContentView;
import com.mivovel.xutils.view.annotation.ViewInject;
import com.lordalix.help.R;
import com.lordalix.help.activity.BindingBankCardActivity;
import com.lordalix.help.activity.MoneyWithdrawActivity;
import com.lordalix.help.activity.SetPayPwdActivity;
import com.lordalix.help.dialog.MenuDialog;
import com.lordalix.help.user.UserSession;
import com.lordalix.help.support.BASEFragment;
import com.lordalix.help.utils.HUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的钱包
 * 
 */
@ContentView(R.layout.fragment_wallet)
public class WalletFragment extends BASEFragment {
	@ViewInject(R.id.account_money)
	private TextView accountMoney;
	@ViewInject(R.id.withdrawal_sure)
	private Button withdrawalButton;
	/**
	 * Created and shown once, in onViewCreated, and dismissed in onHttpComplete.
	 */
	private ProgressBottomMessageDialog loadingDialog;

	public static WalletFragment newInstance(String title) {
		WalletFragment newFragment = new WalletFragment();
		Bundle mBundle = new Bundle();
		mBundle.putString("title", title);
		newFragment.setArguments(mBundle);
		return newFragment;
	}

	@Override
	protected void onViewCreated(Bundle savedInstanceState) {
		// The click is routed through this fragment's onClick override, which calls super first.
		withdrawalButton.setOnClickListener(this);
		findViewById(R.id.main).setVisibility(View.INVISIBLE);
		RequestParams params = new RequestParams("http://203.0.113.1:8080/help/wallet/getUserMoney");
		params.notUseCache();
		params.addBodyParameter("userId", UserSession.getInstance().getUserId());
		// The dialog is shown before the request is sent, so it covers the whole balance load.
		loadingDialog = new ProgressBottomMessageDialog(getActivity());
		loadingDialog.setMessage(getResources().getString(R.string.in_loading));
		loadingDialog.show();
		httpGet(params, "money", false, true);
	}

	@Override
	public void onHttpSuccess(BaseResult baseResult, String identityName, boolean isLoadEnd) {
		super.onHttpSuccess(baseResult, identityName, isLoadEnd);
		switch (identityName) {
		case "money":
			// On a failed result, the balance is not shown and the content stays invisible.
			if (HUtils.resultJSON(baseResult.getResult())) {
				showMoney(HUtils.parseJSON(baseResult.getResult(), false));
				final View contentMain = findViewById(R.id.main);
				contentMain.setVisibility(View.VISIBLE);
				ObjectAnimator animator = ObjectAnimator.ofFloat(contentMain, "alpha", 0f, 1f);
				animator.setDuration(720);
				animator.start();
			}
			break;
		// Same decision as in the bank-card screen: a reply matching the bounded string goes to
		// card binding, and anything else goes to pay-password setup.
		case "verifpwd":
			if (HUtils.parseJSON(baseResult.getResult(), true).equals(getResources().getString(R.string.bounded)))
				startActivity(new Intent(getActivity(), BindingBankCardActivity.class));
			else
				startActivity(new Intent(getActivity(), SetPayPwdActivity.class));
			break;
		case "bankcard":
			if (HUtils.resultJSON(baseResult.getResult())) {
				JSONObject jsonObj;
				try {
					jsonObj = new JSONObject(baseResult.getResult());
					// The msg field carries the number of bound cards as an integer. If it is
					// missing or not a number, getInt throws, and the catch below ends the flow.
					int count = jsonObj.getInt("msg");
					if (count == 0) {
						final MenuDialog menuDialog = new MenuDialog(getActivity(), getResources().getString(R.string.menu_sure));
						menuDialog.setTitle(getResources().getString(R.string.is_bound_bank_card));
						menuDialog.show();
						menuDialog.setOnItemClickListener(new OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								if (menuDialog.getMenuItem(position).equals(getResources().getString(R.string.menu_sure))) {
									checkPayPassword();
								}
							}
						});
					} else {
						// Passes the balance text as currently displayed, not a value fetched
						// again, to the withdraw screen.
						Intent intent = new Intent(getActivity(), MoneyWithdrawActivity.class);
						intent.putExtra("money", String.valueOf(accountMoney.getText()));
						startActivity(intent);
					}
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
	public void onHttpComplete(String identityName, Throwable ex, NetworkInterface.HttpCompleteType type, boolean isCacheData, boolean isLoadEnd) {
		super.onHttpComplete(identityName, ex, type, isCacheData, isLoadEnd);
		// Runs after every request, not only the balance load.
		loadingDialog.dismiss();
	}

	private void showMoney(String money) {
		accountMoney.setText(HUtils.decode(money));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.withdrawal_sure:
			loadBankCards();
			break;
		default:
			break;
		}
	}

	private void checkPayPassword() {
		RequestParams params = new RequestParams("http://203.0.113.1:8080/help/wallet/checkUserPayPasswordExist");
		params.notUseCache();
		params.addBodyParameter("userId", UserSession.getInstance().getUserId());
		httpPost(params, "verifpwd", false, true);
	}

	/**
	 * The card list is fetched only so the "bankcard" handler can read its count from the msg
	 * field.
	 */
	private void loadBankCards() {
		RequestParams params = new RequestParams("http://203.0.113.1:8080/help/wallet/getUserBankCardList");
		params.notUseCache();
		params.addBodyParameter("userId", UserSession.getInstance().getUserId());
		httpGet(params, "bankcard", false, true);
	}
}
