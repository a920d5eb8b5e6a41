package com.mivovel.view.pull;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;

import com.mivovel.R;
import com.mivovel.view.pull.base.PullBase;
import com.mivovel.view.pull.base.SlideViewPager;

/**
 * A pager pulled sideways: right on its first page shows the header, left on its last page the
 * footer.
 */
public class PullViewPager extends PullBase<SlideViewPager> {

    public PullViewPager(Context context) {
        super(context);
    }

    public PullViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected SlideViewPager createPullView(Context context, AttributeSet attrs) {
        SlideViewPager pager = new SlideViewPager(context);
        // Fragment pager adapters add their pages to the pager by its id.
        pager.setId(R.id.f_pull_view);
        return pager;
    }

    @Override
    protected boolean isHorizontal() {
        return true;
    }

    @Override
    protected boolean isReadyForPullStart() {
        return getPullView().getAdapter() == null || getPullView().getCurrentItem() == 0;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        PagerAdapter adapter = getPullView().getAdapter();
        return adapter == null || getPullView().getCurrentItem() >= adapter.getCount() - 1;
    }
}
