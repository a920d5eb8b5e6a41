/*
 * Collects a payment password in a bottom dialog and hands the finished entry to an
 * InputPwdListener. The SecurityEditView reports completion, and onCreate links the
 * SecurityInputView to it so its input feeds that field. The close button dismisses, and the
 * retrieve button opens RetrievePayPwdActivity before dismissing.
 */
package com.lordalix.help.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.mivovel.bean.BaseData;
import com.mivovel.view.SecurityEditView;
import com.mivovel.view.SecurityInputView;
import com.mivovel.window.Dialog;
import com.lordalix.help.R;
import com.lordalix.help.activity.RetrievePayPwdActivity;

public class WalletPayDialog extends Dialog implements View.OnClickListener {
    private Context mContext;
    private InputPwdListener onListener;
    private LinearLayout linearLayout;

    public WalletPayDialog(Context context) {
        // Uses the transparent dialog style. The context is kept for starting the password
        // retrieval screen.
        super(context, R.style.Dialog_Transparent);
        this.mContext = context;
    }

    public void setOnListener(InputPwdListener onListener) {
        this.onListener = onListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_wallet_pay);
        setCanceledOnTouchOutside(false);
        setWindow();
        linearLayout = (LinearLayout)findViewById(R.id.linear_up);
        findViewById(R.id.close).setOnClickListener(this);
        findViewById(R.id.retrieve_pwd).setOnClickListener(this);
        final SecurityEditView securityEditView = (SecurityEditView) findViewById(R.id.SecurityEditView);
        securityEditView.setOnInputCompleteListener(new SecurityEditView.OnInputCompleteListener() {
            @Override
            public void onInputComplete(String password) {
                // The field is cleared before the listener runs, so a rejected password can be
                // retyped at once. The dialog stays open, which leaves dismissal to the listener.
                securityEditView.clear();
                if (onListener != null) {
                    onListener.inputStr(password);
                }
            }
        });
        SecurityInputView securityInputView = (SecurityInputView) findViewById(R.id.SecurityInputView);
        securityInputView.setSecurityEditView(securityEditView);
    }

    /**
     * Anchors the window to the bottom with height wrapping the layout. The second width
     * assignment, full screen width, is the one that takes effect.
     */
    private void setWindow() {
        final WindowManager.LayoutParams p = getWindow().getAttributes();
        p.gravity = Gravity.BOTTOM;
        p.width = 1;
        p.width = BaseData.get().getScreenWidth();
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(p);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                dismiss();
                break;
            case R.id.retrieve_pwd:
                // The activity is started from the context given to the constructor, and then the
                // dialog closes.
                Intent intent = new Intent(mContext, RetrievePayPwdActivity.class);
                mContext.startActivity(intent);
                dismiss();
                break;
            default:
                break;
        }

    }

    public interface InputPwdListener {

        void inputStr(String password);
    }

}
