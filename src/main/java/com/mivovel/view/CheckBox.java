package com.mivovel.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The framework's CheckBox; layouts and code use it in place of android.widget.CheckBox.
 */
public class CheckBox extends android.widget.CheckBox {

    public CheckBox(Context context) {
        super(context);
    }

    public CheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
