/*
 * Puts a ListView, built in code, inside PullBase, which does the pulling. A pull down is allowed
 * once the first row is fully shown and a pull up once the last row is, both judged by PullBase's
 * list checks, which read the list's adapter.
 */
package com.mivovel.view.pull;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.mivovel.view.pull.base.PullBase;

/**
 * A ListView with pull down to refresh and pull up for the next page.
 */
public class PullListView extends PullBase<ListView> {

    public PullListView(Context context) {
        super(context);
    }

    public PullListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createPullView(Context context, AttributeSet attrs) {
        // attrs is not applied to the list; other list settings go through getPullView().
        return new ListView(context);
    }

    @Override
    protected boolean isReadyForPullStart() {
        return isFirstItemVisible(getPullView());
    }

    @Override
    protected boolean isReadyForPullEnd() {
        return isLastItemVisible(getPullView());
    }

    /**
     * Set on the inner list, whose adapter the start and end checks read; an empty or missing
     * adapter allows pulling either way.
     */
    public void setAdapter(ListAdapter adapter) {
        getPullView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getPullView().setOnItemClickListener(listener);
    }
}
