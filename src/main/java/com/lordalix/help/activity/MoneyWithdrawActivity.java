/*
 * Withdraws wallet money to a chosen bank card. The balance arrives as the "money" extra, and a
 * card is picked through SelectBankActivity with request code 3006 and kept in bankCardId. "Next"
 * checks the amount against the balance, then asks for the payment password in WalletPayDialog.
 * The entered password sends a signed "withdraw" POST. Success opens WithdrawSuccessfulActivity
 * with the bank name and amount and closes this screen; a "broadcast_back_page" broadcast also
 * closes it.
 */
package com.lordalix.help.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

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
import com.lordalix.help.sign.SignUtils;
import com.lordalix.help.dialog.WalletPayDialog;
import com.lordalix.help.user.UserSession;
import com.lordalix.help.support.BASEActivity;
import com.lordalix.help.utils.HUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 钱包—提现
 *
 */
@ContentView(R.layout.activity_remain_money_withdraw)
public class MoneyWithdrawActivity extends BASEActivity {
	//选择银行卡
	@ViewInject(R.id.select_bank)
	private TextView selectBankView;
	//剩余钱
	@ViewInject(R.id.money)
	private TextView moneyView;
	//银行卡ID
	private String bankCardId ="";
	//下一步
	@ViewInject(R.id.next)
	private Button nextButton;
	@ViewInject(R.id.all_withdraw)
	private TextView allWithdrawView;//全部提现按钮
	@ViewInject(R.id.withdraw_count)
	private UserEditorView withdrawCountInput;//提现金额输入框
	/**
	 * Balance text from the intent. The "all withdraw" button copies it into the input, and it is
	 * parsed as a float for the balance check.
	 */
	private String totalMoney;
	private ProgressBottomMessageDialog progressDialog5;
	@Override
	protected void onCreatePre(Bundle bundle) {
		super.onCreatePre(bundle);
		setTranslucentStatus();
	}

	@Override
	protected void onViewCreated(Bundle arg0) {
		super.onViewCreated(arg0);
		setSlideBack(true);//滑动返回
		setTitle(getResources().getString(R.string.remain_withdraw));
		setRightA(getResources().getString(R.string.cancel));
		//获取总金额
		totalMoney = getIntent().getStringExtra("money");
		moneyView.setText(totalMoney +"");
		nextButton.setOnClickListener(this);
		selectBankView.setOnClickListener(this);
		allWithdrawView.setOnClickListener(this);
		progressDialog5 = new ProgressBottomMessageDialog(this);
		progressDialog5.setMessage(getResources().getString(R.string.in_loading));
	}
	
	@Override
	public void onRightItemClick(View v, int Index) {
		super.onRightItemClick(v, Index);
		// Index 0 matches the cancel item set with setRightA.
		if(Index==0){
			onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.select_bank:
			startActivityForResult(new Intent(this,SelectBankActivity.class),3006);
			break;
		case R.id.all_withdraw:
			withdrawCountInput.setText( totalMoney);
			break;
		case R.id.next:
			submitWithdraw();
			break;
		}
	}
	
	private void submitWithdraw(){
		// An empty amount stops here with a prompt, before the card is checked.
		if(withdrawCountInput.getEditText().getText().toString() ==null||withdrawCountInput.getEditText().getText().toString().equals("")){
			showToast(getResources().getString(R.string.choose_withdraw_count));
		}else{
			//判断银行卡的ID，如果有选择，ID不是“”；
			if(bankCardId.equals("")){
				showToast(getResources().getString(R.string.choose_bank));
			}else{
				float remainMoney;
				float inputMoney;
				// Both texts are parsed as floats. An unparsable amount, or a null balance
				// (Float.parseFloat throws NullPointerException), shows the amount prompt and
				// sends nothing.
				try {
					remainMoney = Float.parseFloat(totalMoney);
					inputMoney = Float.parseFloat(withdrawCountInput.getEditText().getText().toString());
				} catch (NumberFormatException | NullPointerException e) {
					showToast(getResources().getString(R.string.choose_withdraw_count));
					return;
				}
				// Equal amounts pass. With a balance of 100.00, entering 100 or 99.5 goes on and
				// 100.01 is refused.
				if(remainMoney<inputMoney){
					showToast(getResources().getString(R.string.remain_money_insufficient));
				}else{
					final WalletPayDialog dialog = new WalletPayDialog(this);
					dialog.show();
					dialog.setOnListener(new WalletPayDialog.InputPwdListener() {						
						@Override
						public void inputStr(String pwd) {
							// The map follows the body fields in insertion order, and
							// LinkedHashMap.toString gives "{userId=…, withdrawMoney=…,
							// bankCardId=…, payPassword=…}", which is the text SignUtils.sign
							// receives. The amount is read from the input again at this point, so
							// the value in the field when the password is entered is what gets
							// signed and sent.
							Map<String,String> map = new LinkedHashMap<>();
							map.put("userId", UserSession.getInstance().getUserId());
							map.put("withdrawMoney", withdrawCountInput.getEditText().getText().toString());
							map.put("bankCardId", bankCardId);
							map.put("payPassword", MD5.md5(pwd));
							final String sign = SignUtils.sign(map.toString());
							RequestParams params = new RequestParams("http://203.0.113.10:8080/help/wallet/withdraw");
							params.addBodyParameter("userId", UserSession.getInstance().getUserId());
							params.addBodyParameter("withdrawMoney", withdrawCountInput.getEditText().getText().toString());
							params.addBodyParameter("bankCardId", bankCardId);
							params.addBodyParameter("payPassword", MD5.md5(pwd));
							params.addBodyParameter("sign", sign);
							httpPost(params, "withdraw", false, true);
							// The password dialog closes and the loading dialog stays up until
							// onHttpComplete.
							dialog.dismiss();
							progressDialog5.show();
						}
					});
				}
			}
		}
	}
	@Override
	public void onHttpSuccess(BaseResult result, String threadName, boolean responseUpdate) {
		super.onHttpSuccess(result, threadName, responseUpdate);
		switch (threadName) {
		case "withdraw":
			if(HUtils.resultJSON(result.getResult())){
				Intent intent = new Intent(this,WithdrawSuccessfulActivity.class);
				// The bank label and amount are read from the views when the reply arrives and
				// passed to the success screen.
				intent.putExtra("bank", selectBankView.getText().toString());
				intent.putExtra("money", withdrawCountInput.getEditText().getText().toString());
				startActivity(intent);
				onBackPressed();
			}else{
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
		progressDialog5.dismiss();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//返回选择银行卡的界面
		if(requestCode==3006&&data!=null&&data.getStringExtra("bank_id")!=null){
			//不是选择清空界面
			if(!data.getStringExtra("bank_id").equals("-1")){
				//银行卡名字
				String name = data.getStringExtra("bank_name");
				// The name is passed through HUtils.decode before display.
				selectBankView.setText(HUtils.decode(name));
				bankCardId = data.getStringExtra("bank_id");
			}
		}
	}
	
	@Override
	public void onBroadcastMessage(Context context, Intent intent, String action) {
		super.onBroadcastMessage(context, intent, action);
		switch (action) {
		//返回页面
		case "broadcast_back_page":
			// Another screen can close this one by sending "broadcast_back_page".
			onBackPressed();
			break;
        default:
        	break;
        }
		
    }
}
