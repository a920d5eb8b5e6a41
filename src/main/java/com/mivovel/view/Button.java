package com.mivovel.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The framework's Button; layouts and code use it in place of android.widget.Button.
 */
public class Button extends android.widget.Button {

    public Button(Context context) {
        super(context);
    }

    public Button(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Button(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
