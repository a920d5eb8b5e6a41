package com.mivovel.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The framework's EditText; layouts and code use it in place of android.widget.EditText.
 */
public class EditText extends android.widget.EditText {

    public EditText(Context context) {
        super(context);
    }

    public EditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
