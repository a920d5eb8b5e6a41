/*
 * Pager adapter that makes a ViewPager loop endlessly over its items and can advance it on a
 * timer. It reports Integer.MAX_VALUE pages and starts the pager at a multiple of the list size.
 * The base instantiateItem and this class's page listener both map any page number back to a list
 * index with modulo. A Handler message re-posts itself to move one page forward per interval, and
 * touching the pager pauses that timer and the attached pull-to-refresh view until the finger
 * lifts.
 */
package com.mivovel.adapter;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;

import com.mivovel.bean.BaseData;
import com.mivovel.utils.Utils;
import com.mivovel.view.pull.base.PullBase;

import java.util.ArrayList;

public abstract class CyclePagerAdapter<F> extends PagerAdapter<F> implements OnTouchListener {

    /**
     * Auto-switch interval in ms: 0 means off, otherwise it is at least 200.
     */
    private long mDuration;
    /**
     * Kept in step with the base list so that the modulo mapping uses the current size.
     */
    private ArrayList<F> mList;
    private ViewPager mViewPager;
    private OnPageChangeListener mOnCyclePageChangeListener;
    private PullBase mPullToRefreshBase;

    /**
     * mList was already set by onCreate, which the super constructor calls before this body runs.
     * The pager is not given this adapter here; setAdapter attaches it on the first setData or
     * notifyDataSetChanged(list).
     */
    public CyclePagerAdapter(ViewPager pager) {
        mViewPager = pager;
        mViewPager.setOnTouchListener(this);
        mViewPager.addOnPageChangeListener(mOnPageChangeListener);
        // Start far from zero so the pager can be swiped in both directions
        mViewPager.setCurrentItem(1000000 * mList.size());
    }

    public void setPullToRefreshBase(PullBase base) {
        mPullToRefreshBase = base;
    }

    @Override
    protected void onCreate(ArrayList<F> list) {
        super.onCreate(list);
        mList = list;
    }

    private void setAdapter() {
        // Attaches only once, so a pager that already has an adapter keeps it.
        if (mViewPager.getAdapter() == null) {
            mViewPager.setAdapter(this);
        }
    }

    @Override
    public void setData(@NonNull ArrayList<F> list) {
        super.setData(list);
        setAdapter();
        mList = list;
        // Example: 3 items put the pager on page 3,000,000, and 3,000,000 % 3 = 0, so it opens on
        // the first item with room to swipe backwards.
        mViewPager.setCurrentItem(1000000 * mList.size());
    }

    @Override
    public int getCount() {
        // This makes the pager effectively endless; PagerAdapter.instantiateItem takes this value
        // as the signal to wrap positions. An empty list has no pages to wrap.
        return super.getCount() == 0 ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public void notifyDataSetChanged(@NonNull ArrayList<F> data) {
        super.notifyDataSetChanged(data);
        setAdapter();
        mList = data;
        mViewPager.setCurrentItem(1000000 * mList.size());
    }

    public void startAutoSwitch(long duration) {
        // A non-positive duration turns auto-switching off. Both branches remove any pending tick
        // first, so a restart replaces the queued tick instead of adding a second one.
        if (duration <= 0) {
            mDuration = 0;
            handler.removeMessages(1);
        } else {
            mDuration = duration;
            if (mDuration < 200) {
                mDuration = 200;
            }
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, mDuration);
        }
    }

    public void setAutoHeight() {
        ViewGroup.LayoutParams lp = mViewPager.getLayoutParams();
        lp.width = BaseData.get().getScreenWidth();
        lp.height = Utils.getScaleScreen16Than9Height();
        mViewPager.setLayoutParams(lp);
    }

    public void setOnCyclePageChangeListener(OnPageChangeListener listener) {
        mOnCyclePageChangeListener = listener;
    }

    private OnPageChangeListener mOnPageChangeListener = new OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Turns the virtual page number into a list index before forwarding it; for example,
            // page 3,000,004 with 3 items gives 1.
            int i = position % mList.size();
            if (mOnCyclePageChangeListener != null) {
                mOnCyclePageChangeListener.onPageScrolled(i, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            int i = position % mList.size();
            if (mOnCyclePageChangeListener != null) {
                mOnCyclePageChangeListener.onPageSelected(i);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (mOnCyclePageChangeListener != null) {
                mOnCyclePageChangeListener.onPageScrollStateChanged(state);
            }
        }
    };

    /**
     * Any touch other than lift or cancel stops the timer and disables pull-to-refresh, so the
     * swipe isn't taken as a pull. Lift or cancel restores mode BOTH and re-arms the timer.
     * Returning false leaves the touch to the ViewPager.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDuration > 0) {
                    handler.sendEmptyMessageDelayed(1, mDuration);
                }
                if (mPullToRefreshBase != null) {
                    mPullToRefreshBase.setMode(PullBase.Mode.BOTH);
                }
                break;

            default:
                if (mPullToRefreshBase != null) {
                    mPullToRefreshBase.setMode(PullBase.Mode.DISABLED);
                }
                handler.removeMessages(1);
                break;
        }
        return false;
    }

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case 1:
                    // Moves one virtual page forward, so the shown index wraps by modulo, and
                    // schedules the next tick with the current interval.
                    int item = mViewPager.getCurrentItem() + 1;
                    mViewPager.setCurrentItem(item);
                    sendEmptyMessageDelayed(1, mDuration);
                    break;

                default:
                    break;
            }
        }
    };
}
