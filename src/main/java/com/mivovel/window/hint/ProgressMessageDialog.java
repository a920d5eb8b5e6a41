/*
 * Shows a dialog with a frame-animated ImageView and a message TextView. The setters only store
 * the message and drawable; show() applies them and starts the animation after super.show(), which
 * on its first call runs onCreate to find the views and take the layout's drawable as the default.
 * hide() and dismiss() stop the animation and clear the class's own showing flag.
 */
package com.mivovel.window.hint;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.mivovel.R;
import com.mivovel.view.TextView;
import com.mivovel.window.Dialog;

/**
 * 带进度消息的加载框
 */
@SuppressWarnings("all")
public class ProgressMessageDialog extends Dialog {
    private ImageView mImageView;
    private TextView mMessage;
    private AnimationDrawable mAnimationDrawable;
    private boolean isShowing;
    private String mMessageStr;
    private View mLayout;

    public ProgressMessageDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f_dialog_message_progress);
        mLayout = findViewById(R.id.layout);
        setCanceledOnTouchOutside(false);
        mImageView = (ImageView) findViewById(R.id.progress);
        mMessage = (TextView) findViewById(R.id.message);
        //寻找默认加载动画
        if (null == mAnimationDrawable) {
            // Taken from the ImageView as inflated only when setProgressDrawable was not called
            // first; the cast requires the layout's drawable to be an AnimationDrawable.
            mAnimationDrawable = (AnimationDrawable) mImageView.getDrawable();
        }
    }

    public void setProgressDrawable(AnimationDrawable drawable) {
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
        // Null until onCreate has run, so dismiss() or hide() before the first show() has nothing to stop.
        if (mAnimationDrawable != null) {
            mAnimationDrawable.stop();
        }
        super.dismiss();
        isShowing = false;
    }

    @Override
    public void hide() {
        if (mAnimationDrawable != null) {
            mAnimationDrawable.stop();
        }
        super.hide();
        isShowing = false;
    }

    @Override
    public void show() {
        // super.show() comes first, so on the first call onCreate has already created mMessage and
        // mImageView.
        super.show();
        mMessage.setText(mMessageStr);
        isShowing = true;
        mImageView.setImageDrawable(mAnimationDrawable);
        // The animation is restarted on every show, since hide and dismiss stop it.
        mAnimationDrawable.start();
    }

    @Override
    public boolean isShowing() {
        return isShowing;
    }

    /**
     * 获取圆圈控件
     *
     * @return ImageView
     */
    public ImageView getImageView() {
        return mImageView;
    }
}
