package com.mivovel.view.pull.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * The view a PullBase shows above its content (header, pull down to refresh) or below it (footer,
 * pull up for the next page). Subclasses build the view once and follow the pull through the
 * three state callbacks. Each PullBase needs its own instance.
 */
public abstract class LoadingLayout {

    private View mView;

    /**
     * Builds the view. Called once, when the layout is set on a PullBase; parent is the PullBase,
     * the view is not yet added to it.
     */
    protected abstract View onCreateView(Context context, ViewGroup parent);

    /**
     * Called while the content is pulled. scale is the pulled distance divided by the view's size,
     * so from 1 on, letting go starts loading.
     */
    public abstract void onPull(float scale);

    /**
     * Let go far enough: loading has started and the view stays shown until PullBase.complete().
     */
    public abstract void onRefreshing();

    /**
     * Back at rest: loading completed, or the pull was let go too early.
     */
    public abstract void onReset();

    public View getView() {
        return mView;
    }

    View createView(Context context, ViewGroup parent) {
        if (mView == null) {
            mView = onCreateView(context, parent);
        }
        return mView;
    }
}
