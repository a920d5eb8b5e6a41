/*
 * Shows a bottom-anchored dialog with an indeterminate ProgressBar and a message line. The setters
 * only store the message text and progress drawable; show() applies both after super.show(). On
 * the first show that call creates the dialog through onCreate, which finds the views and loads a
 * default drawable when none was set. The showing state is kept in the class's own flag, updated
 * by show, hide and dismiss.
 */
package com.mivovel.window.hint;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.mivovel.R;
import com.mivovel.bean.BaseData;
import com.mivovel.view.TextView;
import com.mivovel.window.Dialog;

/**
 * 带有进度条的底部消息窗口
 */
public class ProgressBottomMessageDialog extends Dialog {
    private TextView mMessage;
    private ProgressBar mProgressBar;
    private Drawable mAnimationDrawable;
    private boolean isShowing;
    private String mMessageStr;
    private View mLayout;

    public ProgressBottomMessageDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window size, gravity and animation are set before the content view is inflated.
        setWindow();
        setContentView(R.layout.f_dialog_bottom_message_progress);
        mLayout = findViewById(R.id.layout);
        // The layout is forced to full screen width with wrapped height, matching the window width
        // given in setWindow.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(BaseData.get().getScreenWidth(),
                FrameLayout.LayoutParams.WRAP_CONTENT);
        mLayout.setLayoutParams(layoutParams);
        setCanceledOnTouchOutside(false);
        mProgressBar = (ProgressBar) findViewById(R.id.progress);
        mMessage = (TextView) findViewById(R.id.message);
        //寻找默认加载动画
        if (null == mAnimationDrawable) {
            // Loaded only when setPeogressDrawable was not called first, so a drawable set before
            // the first show survives onCreate.
            mAnimationDrawable = getContext().getResources().getDrawable(R.drawable.f_loading_circle_dark);
        }
    }

    public void setPeogressDrawable(AnimationDrawable drawable) {
        mAnimationDrawable = drawable;
    }

    public void setMessage(CharSequence text) {
        mMessageStr = (String) text;
    }

    public View getRootView() {
        return mLayout;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        isShowing = false;
    }

    @Override
    public void hide() {
        super.hide();
        isShowing = false;
    }

    @Override
    public void show() {
        super.show();
        // Runs after super.show(), because the first show is what runs onCreate and creates
        // mMessage and mProgressBar.
        mMessage.setText(mMessageStr);
        isShowing = true;
        mProgressBar.setIndeterminateDrawable(mAnimationDrawable);
    }

    @Override
    public boolean isShowing() {
        return isShowing;
    }

    private void setWindow() {
        setWindow(BaseData.get().getScreenWidth(), WindowManager.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM);
        getWindow().setWindowAnimations(R.style.DialogAnimationBottomSideFast);
    }
}
