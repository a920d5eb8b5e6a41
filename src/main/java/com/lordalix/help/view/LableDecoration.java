/*
 * Gives every grid item 5 dp of space on all four sides, so neighbouring items end up 10 dp apart
 * and outer items sit 5 dp from the list edge.
 */
package com.lordalix.help.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.mivovel.utils.Utils;

/**
 * 标签网格的间距
 */
public class LableDecoration extends RecyclerView.ItemDecoration {
    private int space = Utils.dipToPx(5);

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(space, space, space, space);
    }
}
