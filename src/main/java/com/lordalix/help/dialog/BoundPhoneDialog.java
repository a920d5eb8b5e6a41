/*
 * Dialog that collects a phone number and a verification code to bind the phone. The confirm
 * button checks the fields in order: phone present, code present, code exactly four characters,
 * phone format. It shows the first failing message as a toast and passes both values to
 * OnBoundListener.onSure only when every check passes. The get-code button checks the phone, asks
 * the listener to send a code, and starts a CodeCountdown that greys the button, shows the
 * countdown text and restores the button when it ends.
 */
package com.lordalix.help.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.mivovel.bean.BaseData;
import com.mivovel.io.StringUtils;
import com.mivovel.view.TextView;
import com.mivovel.view.UserEditorView;
import com.mivovel.window.Dialog;
import com.lordalix.help.R;
import com.lordalix.help.task.CodeCountdown;

public class BoundPhoneDialog extends Dialog implements View.OnClickListener {
    private UserEditorView phone;
    private UserEditorView verif;

    private TextView getVerif;
    /**
     * Created in onCreate and shared across clicks, so a countdown that is already running is not
     * restarted.
     */
    private CodeCountdown mTask;

    private OnBoundListener onBoundListener;
    /**
     * Used for the resource lookups behind the toasts and the button colours.
     */
    private Context mContext;

    public void setOnBoundListener(OnBoundListener onBoundListener) {
        this.onBoundListener = onBoundListener;
    }

    public BoundPhoneDialog(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setWindow();
        setContentView(R.layout.popup_window_binding_phone);
        setCanceledOnTouchOutside(true);

        phone = (UserEditorView) findViewById(R.id.input_phone);
        verif = (UserEditorView) findViewById(R.id.input_verif);
        getVerif = (TextView) findViewById(R.id.get_verif);
        findViewById(R.id.sure).setOnClickListener(this);
        getVerif.setOnClickListener(this);

        mTask = new CodeCountdown();
    }

    private void setWindow() {
        // Screen-wide and centred. -2 is the value of Android's WRAP_CONTENT layout constant, so
        // the height follows the content.
        setWindow(BaseData.get().getScreenWidth(), -2, Gravity.CENTER);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sure:
                if (phone.getEditText().getText().toString().trim().equals("") || phone.getEditText().getText().toString().trim() == null) {
                    showToast(mContext.getResources().getString(R.string.input_phone_num));
                } else if (verif.getEditText().getText().toString().trim().equals("") || verif.getEditText().getText().toString().trim() == null) {
                    showToast(mContext.getResources().getString(R.string.input_verif_code));
                } else if (verif.getEditText().getText().toString().trim().length() != 4) {
                    showToast(mContext.getResources().getString(R.string.input_verif_error));
                } else if (!StringUtils.isPhoneNumber(phone.getEditText().getText().toString().trim())) {
                    showToast(mContext.getResources().getString(R.string.phone_num_error));
                } else {
                    if (onBoundListener != null) {
                        // Reached only when all four checks pass. Without a listener, a valid
                        // confirm does nothing.
                        onBoundListener.onSure(phone.getEditText().getText().toString(), verif.getEditText().getText().toString().trim());
                    }
                }
                break;
            case R.id.get_verif:
                if (phone.getEditText().getText().toString().trim().equals("") || phone.getEditText().getText().toString().trim() == null) {
                    showToast(mContext.getResources().getString(R.string.input_phone_num));
                } else{
                    if (!StringUtils.isPhoneNumber(phone.getEditText().getText().toString().trim())) {
                        showToast(mContext.getResources().getString(R.string.phone_num_error));
                    }else{

                        if (onBoundListener != null) {
                            // The code request is sent on every valid click, even while the
                            // countdown runs. Only starting the countdown is guarded by isRunning.
                            onBoundListener.onVerif(phone.getEditText().getText().toString().trim());

                            // With no listener set, neither a request nor a countdown happens.
                            if (!mTask.isRunning()) {
                                startTime();
                            }
                        }
                    }
                }
                break;
        }
    }

    private void startTime() {
        mTask.start(new CodeCountdown.CountdownListener() {
            @Override
            public void onStart() {
                getVerif.setTextColor(mContext.getResources().getColor(R.color.hint_gray));
                getVerif.setBackgroundResource(R.drawable.bg_btn_verifcode_gray_side);
            }

            @Override
            public void onGoing(String... strs) {
                // strs[0] is the text CodeCountdown supplies for each tick.
                getVerif.setText(strs[0]);
            }

            @Override
            public void onEnd() {
                // Puts back the original label, colour and background once the countdown ends.
                getVerif.setText(R.string.get_verif);

                getVerif.setTextColor(mContext.getResources().getColor(R.color.blue_text));
                getVerif.setBackgroundResource(R.drawable.bg_btn_verifcode_blue_side);
            }
        });
    }

    public interface OnBoundListener {
        void onSure(String phone, String verification);

        void onVerif(String phone);
    }
}
