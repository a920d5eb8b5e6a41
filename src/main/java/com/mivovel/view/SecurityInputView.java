package com.mivovel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.mivovel.R;
import com.mivovel.utils.Utils;

/**
 * Number pad for a SecurityEditView: keys 1 to 9 and 0 type a digit into it, the delete key
 * removes the last one. The edit view reports completion itself once its boxes are full.
 */
public class SecurityInputView extends LinearLayout implements View.OnClickListener {

    /** Key texts, row by row; the empty key does nothing. */
    private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", null};

    private SecurityEditView mSecurityEditView;

    public SecurityInputView(Context context) {
        this(context, null);
    }

    public SecurityInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(0xffd0d0d0);
        int line = Math.max(1, Utils.dipToPx(context, 0.5f));
        int height = Utils.dipToPx(context, 52);
        LinearLayout row = null;
        for (int i = 0; i < KEYS.length; i++) {
            if (i % 3 == 0) {
                row = new LinearLayout(context);
                LayoutParams rowLp = new LayoutParams(LayoutParams.MATCH_PARENT, height);
                rowLp.topMargin = line;
                addView(row, rowLp);
            }
            TextView key = new TextView(context);
            key.setGravity(Gravity.CENTER);
            key.setTextSize(22);
            key.setTextColor(0xff333333);
            key.setBackgroundColor(0xffffffff);
            if (KEYS[i] == null) {
                // The delete key: its tag is null, digit keys hold their digit.
                key.setText(R.string.f_security_input_delete);
                key.setTextSize(16);
                key.setBackgroundColor(0xffe8e8e8);
                key.setOnClickListener(this);
            } else if (KEYS[i].length() > 0) {
                key.setText(KEYS[i]);
                key.setTag(Integer.valueOf(KEYS[i]));
                key.setOnClickListener(this);
            } else {
                key.setBackgroundColor(0xffe8e8e8);
            }
            LayoutParams keyLp = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
            if (i % 3 != 0) {
                keyLp.leftMargin = line;
            }
            row.addView(key, keyLp);
        }
    }

    public void setSecurityEditView(SecurityEditView securityEditView) {
        mSecurityEditView = securityEditView;
    }

    @Override
    public void onClick(View v) {
        if (mSecurityEditView == null) {
            return;
        }
        if (v.getTag() == null) {
            mSecurityEditView.remove();
        } else {
            mSecurityEditView.input((Integer) v.getTag());
        }
    }
}
