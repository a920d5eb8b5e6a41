package com.mivovel.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The framework's TextView; layouts and code use it in place of android.widget.TextView.
 */
public class TextView extends android.widget.TextView {

    public TextView(Context context) {
        super(context);
    }

    public TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
