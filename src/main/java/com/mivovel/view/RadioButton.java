package com.mivovel.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The framework's RadioButton; layouts and code use it in place of android.widget.RadioButton.
 */
public class RadioButton extends android.widget.RadioButton {

    public RadioButton(Context context) {
        super(context);
    }

    public RadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
