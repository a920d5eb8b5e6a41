/*
 * Builds a centred row with a small spinner and a label, and turns PullBase's pull callbacks into
 * texts. Below scale 1 the label shows the pull hint, from 1 on the release hint, and while
 * loading the spinner shows with the loading text. isHeader chooses the refresh texts or the
 * next-page texts.
 */
package com.mivovel.view.pull.base;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mivovel.R;

/**
 * The loading layout a PullBase uses until another is set: a label telling what letting go does,
 * and a spinner while loading.
 */
class DefaultLoadingLayout extends LoadingLayout {

    private final boolean isHeader;
    private TextView mLabel;
    private ProgressBar mProgress;

    DefaultLoadingLayout(boolean isHeader) {
        this.isHeader = isHeader;
    }

    @Override
    protected View onCreateView(Context context, ViewGroup parent) {
        // 12 dp in pixels: at density 2 this is 24 px on every side.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);
        // Hidden until onRefreshing, and hidden again by onReset.
        mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mProgress.setVisibility(View.GONE);
        layout.addView(mProgress);
        mLabel = new TextView(context);
        mLabel.setTextSize(13);
        mLabel.setTextColor(0xff888888);
        mLabel.setPadding(padding / 2, 0, 0, 0);
        layout.addView(mLabel);
        // Gives the label its resting text at once, so the size PullBase measures to hide this
        // view already counts a line of text.
        onReset();
        return layout;
    }

    @Override
    public void onPull(float scale) {
        // 1 means pulled as far as this view's own size: a 60 px view scrolled 60 px gives exactly
        // 1.
        if (scale >= 1) {
            mLabel.setText(isHeader ? R.string.f_pull_release_refresh : R.string.f_pull_release_load);
        } else {
            mLabel.setText(isHeader ? R.string.f_pull_down_refresh : R.string.f_pull_up_load);
        }
    }

    @Override
    public void onRefreshing() {
        mProgress.setVisibility(View.VISIBLE);
        mLabel.setText(isHeader ? R.string.f_pull_refreshing : R.string.f_pull_loading);
    }

    @Override
    public void onReset() {
        mProgress.setVisibility(View.GONE);
        mLabel.setText(isHeader ? R.string.f_pull_down_refresh : R.string.f_pull_up_load);
    }
}
