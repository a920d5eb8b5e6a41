/*
 * Builds a centered row of a small ProgressBar and a gray label as the pull view, then reacts to
 * LoadingLayout callbacks. onPull swaps the hint text, onRefreshing shows the spinner, and onReset
 * hides the spinner and restores the pull hint. label and progress are created in onCreateView, so
 * the callbacks rely on it having run first.
 */
package com.lordalix.help.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.mivovel.utils.Utils;
import com.mivovel.view.TextView;
import com.mivovel.view.pull.base.LoadingLayout;
import com.lordalix.help.R;

/**
 * 帮帮列表的下拉刷新头部
 */
public class HelpLoadingLayoutHeader extends LoadingLayout {
    private TextView label;
    private ProgressBar progress;
    /** 提示文字: 拉动中, 拉够可松开, 进行中 */
    private final int pullText, releaseText, workingText;

    public HelpLoadingLayoutHeader() {
        this(R.string.pull_down_refresh, R.string.pull_release_refresh, R.string.pull_refreshing);
    }

    /**
     * Lets subclasses such as the footer supply their own three string resources.
     */
    protected HelpLoadingLayoutHeader(int pullText, int releaseText, int workingText) {
        this.pullText = pullText;
        this.releaseText = releaseText;
        this.workingText = workingText;
    }

    @Override
    protected View onCreateView(Context context, ViewGroup parent) {
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(0, Utils.dipToPx(12), 0, Utils.dipToPx(12));
        progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        layout.addView(progress);
        label = new TextView(context);
        label.setTextColor(context.getResources().getColor(R.color.light_gray_text));
        label.setPadding(Utils.dipToPx(6), 0, 0, 0);
        layout.addView(label);
        // Sets the starting state, spinner hidden and pull hint shown, before the view is
        // returned.
        onReset();
        return layout;
    }

    @Override
    public void onPull(float scale) {
        // A scale of 1 or more shows the release hint, while 0.6, for example, keeps the pull
        // hint.
        label.setText(scale >= 1 ? releaseText : pullText);
    }

    @Override
    public void onRefreshing() {
        progress.setVisibility(View.VISIBLE);
        label.setText(workingText);
    }

    @Override
    public void onReset() {
        progress.setVisibility(View.GONE);
        label.setText(pullText);
    }
}
