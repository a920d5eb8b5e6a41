/*
 * Collects the cardholder name, ID number, card number, bank, phone and SMS code, then posts them
 * to bind a bank card for the current user. The bank is picked in BankTypeListActivity, started
 * with request code 3008, and onActivityResult stores the returned id, which is sent as bankType.
 * requestVerifCode posts "getcode" and runs a CodeCountdown that locks the code button.
 * submitBinding validates the fields in order and posts "bound". onHttpSuccess handles both
 * replies by tag, and onHttpComplete hides the submit dialog.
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

@ContentView(R.layout.activity_binding_bank_cards)
public class BindingBankCardActivity extends BASEActivity {

    /**
     * Action sent through sendActionBroadcast after the server confirms the binding.
     */
    public static final String BOUND_CARD_ACTION = "broadcast_bound_card_succ";

    @ViewInject(R.id.binding) private Button bindingButton;
    @ViewInject(R.id.get_verif) private TextView getVerifButton;

    @ViewInject(R.id.cardholder) private EditText cardholderEdit;
    @ViewInject(R.id.id_number) private EditText idNumberEdit;
    @ViewInject(R.id.bank_cards_id) private EditText bankCardEdit;
    @ViewInject(R.id.phone_number) private EditText phoneEdit;
    @ViewInject(R.id.verif) private EditText verifEdit;
    @ViewInject(R.id.select_bank) private TextView selectBankText;

    private ProgressBottomMessageDialog loadingDialog;
    /**
     * Shared by requestVerifCode, which starts it, and by onHttpSuccess and onDestroy, which stop
     * it.
     */
    private CodeCountdown countDownTimer;

    private String bankName = "";

    /**
     * Bank id returned by BankTypeListActivity. It is sent as "bankType" and passed back to that
     * list as "bankId" so the current bank is preselected.
     */
    private String bankId = "";




    @Override
    protected void onCreatePre(Bundle savedInstanceState) {
        super.onCreatePre(savedInstanceState);
        setTranslucentStatus();
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);

        setSlideBack(true);
        setTitle(getResources().getString(R.string.binding_bank_card));
        setBackDrawable(getResources().getDrawable(R.drawable.back));

        initViews();
    }

    private void initViews() {
        loadingDialog = new ProgressBottomMessageDialog(this);
        loadingDialog.setMessage(getResources().getString(R.string.in_submmit));
        loadingDialog.isBackble();

        countDownTimer = new CodeCountdown();

        // The activity is the listener for all three views; onClick tells them apart by view id.
        bindingButton.setOnClickListener(this);
        getVerifButton.setOnClickListener(this);
        selectBankText.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the countdown started by requestVerifCode when the screen is destroyed.
        countDownTimer.stop();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.get_verif:
                requestVerifCode();
                break;

            case R.id.binding:
                submitBinding();
                break;
            case R.id.select_bank:
                Intent intent = new Intent(this,BankTypeListActivity.class);
                // Sends the current choice so the list can mark it.
                intent.putExtra("bankId",bankId);
                // Request code 3008 must match the case in onActivityResult.
                startActivityForResult(intent,3008);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode){
            case 3008:
                // Both extras must be non-empty. Leaving the list with back before tapping a row
                // returns empty strings, so the earlier choice is kept.
                if(data != null && ! data.getStringExtra("bank_name").equals("") && ! data.getStringExtra("bank_id").equals("")) {
                    selectBankText.setText(data.getStringExtra("bank_name"));
                    // Only the id is stored; the name lives in selectBankText, which submitBinding
                    // checks for emptiness.
                    bankId = data.getStringExtra("bank_id");
                }
                break;
        }
    }

    private void submitBinding() {
        // Checks run in this order; only the first failing check shows a toast, and nothing is
        // sent until every check passes.
        if (HUtils.isEditEmpty(cardholderEdit)) {
            showToast(getResources().getString(R.string.input_cardholder));
        } else if (HUtils.isEditEmpty(idNumberEdit)) {
            showToast(getResources().getString(R.string.input_id_num));
        } else if (!StringUtils.isIDCard(idNumberEdit.getText().toString())) {
            showToast(getResources().getString(R.string.identity_num_error));
        } else if (bankCardEdit.getText().toString().trim().length() < 16 || bankCardEdit.getText().toString().trim().length() > 19) {
            showToast(getResources().getString(R.string.bank_card_error));
        } else if (HUtils.isEditEmpty(bankCardEdit)) {
            showToast(getResources().getString(R.string.input_bank_card));
        } else if (selectBankText.getText().toString() == null || selectBankText.getText().toString().trim().equals("")) {
            showToast(getResources().getString(R.string.select_bank));
        } else if (HUtils.isEditEmpty(phoneEdit)) {
            showToast(getResources().getString(R.string.input_phone_number));
        } else if (!StringUtils.isPhoneNumber(phoneEdit.getText().toString())) {
            showToast(getResources().getString(R.string.phone_num_error));
        } else if (HUtils.isEditEmpty(verifEdit)) {
            showToast(getResources().getString(R.string.input_verif_code));
        } else if (verifEdit.getText().toString().trim().length() != 4) {
            showToast(getResources().getString(R.string.verif_error));
        } else {

            RequestParams params = new RequestParams("http://203.0.113.1:8080/help/wallet/userBoundBankCard");
            // Bypasses the cache because a binding is a one-time submission.
            params.notUseCache();
            params.addBodyParameter("userId", UserSession.getInstance().getUserId());
            params.addBodyParameter("bankPhone", phoneEdit.getText().toString().trim());
            params.addBodyParameter("bankUserName", cardholderEdit.getText().toString().trim());
            params.addBodyParameter("IDCard", idNumberEdit.getText().toString().trim());
            // The id comes from the bank list screen, not from the name shown in selectBankText.
            params.addBodyParameter("bankType", bankId);
            params.addBodyParameter("bankCardNum", bankCardEdit.getText().toString().trim());
            params.addBodyParameter("code", verifEdit.getText().toString().trim());
            httpPost(params, "bound", false, true);

            // Shown after the request is sent and dismissed in onHttpComplete.
            loadingDialog.show();

        }
    }

    @Override
    public void onHttpSuccess(BaseResult info, String tag, boolean cached) {
        super.onHttpSuccess(info, tag, cached);

        switch (tag){
            case "bound":
                // On success, opens the success screen, broadcasts BOUND_CARD_ACTION and closes
                // this screen; otherwise shows the message parsed from the reply.
                if (HUtils.resultJSON(info.getResult())) {
                    startActivity(new Intent(this, BindingBankCardSuccActivity.class));
                    sendActionBroadcast(BOUND_CARD_ACTION);
                    onBackPressed();
                }else{
                    showToast(HUtils.parseJSON(info.getResult(),true));
                }
                break;
            // On success the countdown keeps running. On failure the server message is shown and
            // the countdown is stopped.
            case "getcode":
                if(HUtils.resultJSON(info.getResult())){

                }else{
                    showToast(HUtils.parseJSON(info.getResult(),true));
                    countDownTimer.stop();
                }
                break;
        }
    }

    @Override
    public void onHttpComplete(String tag, Throwable exception, NetworkInterface.HttpCompleteType type, boolean cached, boolean showErrorMsg) {
        super.onHttpComplete(tag, exception, type, cached, showErrorMsg);

        loadingDialog.dismiss();
    }

    private void requestVerifCode() {

        // The phone must pass the same checks as in submitBinding before a code is requested.
        if (HUtils.isEditEmpty(phoneEdit)) {
            showToast(getResources().getString(R.string.input_phone_number));
        } else if (!StringUtils.isPhoneNumber(phoneEdit.getText().toString())) {
            showToast(getResources().getString(R.string.phone_num_error));
        } else {
            RequestParams params = new RequestParams("http://203.0.113.1:8080/help/wallet/getCode");
            params.notUseCache();
            params.addBodyParameter("userId", UserSession.getInstance().getUserId());
            params.addBodyParameter("userPhone", phoneEdit.getText().toString());
            httpPost(params,"getcode",false,true);

            // The countdown starts as soon as the request is sent, not when the reply arrives.
            // onStart greys out and disables the button, onGoing shows the first value it is
            // given, and onEnd restores the label, colour and clickability.
            countDownTimer.start(new CodeCountdown.CountdownListener() {
                @Override
                public void onStart() {
                    getVerifButton.setTextColor(getResources().getColor(R.color.hint_gray));
                    getVerifButton.setBackgroundResource(R.drawable.bg_btn_verifcode_gray_side);
                    getVerifButton.setClickable(false);
                }

                @Override
                public void onGoing(String... params) {
                    getVerifButton.setText(params[0]);
                }

                @Override
                public void onEnd() {
                    getVerifButton.setText(R.string.get_verif);
                    getVerifButton.setTextColor(getResources().getColor(R.color.blue_text));
                    getVerifButton.setBackgroundResource(R.drawable.bg_btn_verifcode_blue_side);
                    getVerifButton.setClickable(true);
                }
            });
        }
    }
}
