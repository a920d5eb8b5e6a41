package com.mivovel.window.hint;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.mivovel.R;
import com.mivovel.window.Dialog;

/**
 * 加载框
 */
@SuppressWarnings("all")
public final class ProgressDialog extends Dialog {
    private ImageView mImageView;
    private AnimationDrawable mAnimationDrawable;
    private boolean isShowing;
    private View mLayout;

    public ProgressDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f_dialog_progress);
        mLayout = findViewById(R.id.layout);
        setCanceledOnTouchOutside(false);
        mImageView = (ImageView) findViewById(R.id.progress);
        // A drawable given to setPeogressDrawable before the first show is kept; otherwise the
        // layout's drawable is used. A drawable set after that is used from the next show().
        if (mAnimationDrawable == null) {
            mAnimationDrawable = (AnimationDrawable) mImageView.getDrawable();
        }
    }

    public void setPeogressDrawable(AnimationDrawable drawable) {
        mAnimationDrawable = drawable;
    }

    public View getRootView() {
        return mLayout;
    }

    @Override
    public void dismiss() {
        // mAnimationDrawable may still be null before the first show(), when onCreate has not
        // run and no drawable was set.
        isShowing = false;
        if (mAnimationDrawable != null) {
            mAnimationDrawable.stop();
        }
        super.dismiss();
    }

    @Override
    public void hide() {
        isShowing = false;
        if (mAnimationDrawable != null) {
            mAnimationDrawable.stop();
        }
        super.hide();
    }

    @Override
    public void show() {
        isShowing = true;
        super.show();
        // The drawable is set on the view on every show, so a replacement is picked up. It is
        // started once the window is up.
        mImageView.setImageDrawable(mAnimationDrawable);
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
