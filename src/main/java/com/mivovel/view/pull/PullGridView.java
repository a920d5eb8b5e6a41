/*
 * Puts a GridView, built in code, inside PullBase, which does the pulling. A pull down is allowed
 * once the first item is fully shown and a pull up once the last item is, both judged by
 * PullBase's list checks.
 */
package com.mivovel.view.pull;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.GridView;

import com.mivovel.view.pull.base.PullBase;

/**
 * A GridView with pull down to refresh and pull up for the next page.
 */
public class PullGridView extends PullBase<GridView> {

    public PullGridView(Context context) {
        super(context);
    }

    public PullGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected GridView createPullView(Context context, AttributeSet attrs) {
        // attrs is not applied to the grid, so its adapter, column count and other settings go
        // through getPullView().
        return new GridView(context);
    }

    @Override
    protected boolean isReadyForPullStart() {
        return isFirstItemVisible(getPullView());
    }

    @Override
    protected boolean isReadyForPullEnd() {
        return isLastItemVisible(getPullView());
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        // Forwards to the inner grid, since this container is not an AdapterView itself.
        getPullView().setOnItemClickListener(listener);
    }
}
