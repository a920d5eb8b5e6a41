package com.mivovel.view.pull.base;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Pull-to-refresh container around one content view (getPullView()). Pulling down at the start of
 * the content shows the header and, once let go past the header's size, reports onPull(this, true);
 * pulling up at the end shows the footer and reports onPull(this, false). The loading view stays
 * until complete() is called. An empty label can be shown over the content.
 * <p>
 * Header and footer sit outside the visible area (negative padding) and are revealed by scrolling
 * this layout.
 */
public abstract class PullBase<T extends View> extends LinearLayout {

    public enum Mode {
        /** No pulling at all. */
        DISABLED,
        /** Only pull down to refresh. */
        HEADER,
        /** Pull down to refresh and pull up for the next page. */
        BOTH
    }

    public interface OnPullListener {
        /**
         * @param fromHeader true when pulled down at the start (refresh), false when pulled up at
         *                   the end (next page)
         */
        void onPull(PullBase pullBase, boolean fromHeader);
    }

    private static final float FRICTION = 2.0f;
    private static final int SCROLL_DURATION = 200;

    private T mPullView;
    private FrameLayout mContentLayout;
    private TextView mEmptyView;
    private LoadingLayout mHeaderLayout;
    private LoadingLayout mFooterLayout;
    private Mode mMode = Mode.BOTH;
    private OnPullListener mOnPullListener;

    private int mTouchSlop;
    private boolean isRefreshing;
    private boolean isBeingDragged;
    private boolean isPullFromHeader;
    private float mInitialMotion, mLastMotion, mInitialMotionOther;
    private ObjectAnimator mScrollAnimator;

    public PullBase(Context context) {
        this(context, null);
    }

    public PullBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(isHorizontal() ? HORIZONTAL : VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        mContentLayout = new FrameLayout(context);
        mPullView = createPullView(context, attrs);
        mContentLayout.addView(mPullView, new FrameLayout.LayoutParams(-1, -1));
        mEmptyView = new TextView(context);
        mEmptyView.setGravity(Gravity.CENTER);
        mEmptyView.setTextSize(14);
        mEmptyView.setTextColor(0xff999999);
        mEmptyView.setCompoundDrawablePadding((int) (10 * getResources().getDisplayMetrics().density));
        mEmptyView.setVisibility(GONE);
        mContentLayout.addView(mEmptyView, new FrameLayout.LayoutParams(-1, -1));
        // The content takes the whole visible size; header and footer come on top of it.
        LayoutParams lp = isHorizontal() ? new LayoutParams(0, -1, 1f) : new LayoutParams(-1, 0, 1f);
        addView(mContentLayout, lp);

        setHeaderLayout(new DefaultLoadingLayout(true));
        setFooterLayout(new DefaultLoadingLayout(false));
    }

    /**
     * Builds the content view, once, from the constructor.
     */
    protected abstract T createPullView(Context context, AttributeSet attrs);

    /**
     * True when the content shows its start, so a pull toward the end reveals the header.
     */
    protected abstract boolean isReadyForPullStart();

    /**
     * True when the content shows its end, so a pull toward the start reveals the footer.
     */
    protected abstract boolean isReadyForPullEnd();

    /**
     * Pulled left and right instead of up and down.
     */
    protected boolean isHorizontal() {
        return false;
    }

    public T getPullView() {
        return mPullView;
    }

    public void setOnPullListener(OnPullListener listener) {
        mOnPullListener = listener;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public void setHeaderLayout(LoadingLayout layout) {
        if (mHeaderLayout != null) {
            removeView(mHeaderLayout.getView());
        }
        mHeaderLayout = layout;
        addView(layout.createView(getContext(), this), 0, makeLoadingLayoutParams());
    }

    public void setFooterLayout(LoadingLayout layout) {
        if (mFooterLayout != null) {
            removeView(mFooterLayout.getView());
        }
        mFooterLayout = layout;
        addView(layout.createView(getContext(), this), makeLoadingLayoutParams());
    }

    /**
     * Ends the loading started by a pull: the header or footer scrolls away and both loading
     * layouts are reset.
     */
    public void complete() {
        isRefreshing = false;
        isBeingDragged = false;
        smoothScrollTo(0);
        mHeaderLayout.onReset();
        mFooterLayout.onReset();
    }

    public void setEmptyLabel(String label) {
        mEmptyView.setText(label);
    }

    public void setEmptyDrawable(Drawable drawable) {
        mEmptyView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
    }

    public void setEmptyDrawable(@DrawableRes int resId) {
        setEmptyDrawable(getResources().getDrawable(resId));
    }

    public void setOnEmptyClickListener(OnClickListener listener) {
        mEmptyView.setOnClickListener(listener);
    }

    public void showEmptyView(boolean show) {
        mEmptyView.setVisibility(show ? VISIBLE : GONE);
    }

    private LayoutParams makeLoadingLayoutParams() {
        return isHorizontal() ? new LayoutParams(-2, -1) : new LayoutParams(-1, -2);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Header and footer are pushed outside the visible area by negative padding of their own
        // size, so the content gets exactly this view's size.
        int header = measureLoadingView(mHeaderLayout.getView(), widthMeasureSpec, heightMeasureSpec);
        int footer = measureLoadingView(mFooterLayout.getView(), widthMeasureSpec, heightMeasureSpec);
        if (isHorizontal()) {
            if (getPaddingLeft() != -header || getPaddingRight() != -footer) {
                setPadding(-header, 0, -footer, 0);
            }
        } else if (getPaddingTop() != -header || getPaddingBottom() != -footer) {
            setPadding(0, -header, 0, -footer);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private int measureLoadingView(View view, int widthMeasureSpec, int heightMeasureSpec) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        if (isHorizontal()) {
            view.measure(unspecified, getChildMeasureSpec(heightMeasureSpec, 0, lp.height));
            return view.getMeasuredWidth();
        }
        view.measure(getChildMeasureSpec(widthMeasureSpec, 0, lp.width), unspecified);
        return view.getMeasuredHeight();
    }

    private float mainAxis(MotionEvent event) {
        return isHorizontal() ? event.getX() : event.getY();
    }

    private float otherAxis(MotionEvent event) {
        return isHorizontal() ? event.getY() : event.getX();
    }

    private boolean isPullable() {
        return mMode != Mode.DISABLED && !isRefreshing;
    }

    private void startMotion(MotionEvent event) {
        mInitialMotion = mLastMotion = mainAxis(event);
        mInitialMotionOther = otherAxis(event);
        isBeingDragged = false;
    }

    /**
     * Starts a drag once the move passes the touch slop along the pull axis, toward a loading
     * view that the mode allows and the content is ready for.
     */
    private void checkDragStart(MotionEvent event) {
        float diff = mainAxis(event) - mLastMotion;
        float otherDiff = otherAxis(event) - mInitialMotionOther;
        if (Math.abs(diff) <= mTouchSlop || Math.abs(diff) <= Math.abs(otherDiff)) {
            return;
        }
        if (diff > 0 && isReadyForPullStart()) {
            isPullFromHeader = true;
            isBeingDragged = true;
        } else if (diff < 0 && mMode == Mode.BOTH && isReadyForPullEnd()) {
            isPullFromHeader = false;
            isBeingDragged = true;
        }
        if (isBeingDragged) {
            mLastMotion = mainAxis(event);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!isPullable()) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            isBeingDragged = false;
            return false;
        }
        if (action == MotionEvent.ACTION_DOWN) {
            startMotion(event);
        } else if (action == MotionEvent.ACTION_MOVE && !isBeingDragged) {
            checkDragStart(event);
        }
        return isBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isPullable()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when no child took the touch, e.g. over an empty list.
                startMotion(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!isBeingDragged) {
                    checkDragStart(event);
                }
                if (isBeingDragged) {
                    mLastMotion = mainAxis(event);
                    pull();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isBeingDragged) {
                    isBeingDragged = false;
                    release();
                    return true;
                }
                break;
        }
        return false;
    }

    private LoadingLayout currentLoadingLayout() {
        return isPullFromHeader ? mHeaderLayout : mFooterLayout;
    }

    private int loadingSize(LoadingLayout layout) {
        View view = layout.getView();
        return isHorizontal() ? view.getWidth() : view.getHeight();
    }

    private int getPullScroll() {
        return isHorizontal() ? getScrollX() : getScrollY();
    }

    private void scrollPull(int value) {
        if (isHorizontal()) {
            scrollTo(value, 0);
        } else {
            scrollTo(0, value);
        }
    }

    /**
     * Follows the finger at half its distance: negative scroll shows the header, positive the
     * footer.
     */
    private void pull() {
        float distance = isPullFromHeader
                ? Math.min(mInitialMotion - mLastMotion, 0)
                : Math.max(mInitialMotion - mLastMotion, 0);
        int scroll = Math.round(distance / FRICTION);
        scrollPull(scroll);
        LoadingLayout layout = currentLoadingLayout();
        int size = loadingSize(layout);
        if (size > 0) {
            layout.onPull(Math.abs(scroll) / (float) size);
        }
    }

    /**
     * Let go: past the loading view's size (and with a listener to load) loading starts and the
     * loading view stays shown; otherwise everything scrolls back.
     */
    private void release() {
        LoadingLayout layout = currentLoadingLayout();
        int size = loadingSize(layout);
        if (mOnPullListener != null && size > 0 && Math.abs(getPullScroll()) >= size) {
            isRefreshing = true;
            smoothScrollTo(isPullFromHeader ? -size : size);
            layout.onRefreshing();
            mOnPullListener.onPull(this, isPullFromHeader);
        } else {
            smoothScrollTo(0);
            layout.onReset();
        }
    }

    private void smoothScrollTo(int value) {
        if (mScrollAnimator != null) {
            mScrollAnimator.cancel();
        }
        if (getPullScroll() == value) {
            return;
        }
        mScrollAnimator = ObjectAnimator.ofInt(this, isHorizontal() ? "scrollX" : "scrollY", value);
        mScrollAnimator.setDuration(SCROLL_DURATION);
        mScrollAnimator.start();
    }

    /**
     * For list contents: true when the list is empty or its first item is fully shown.
     */
    protected static boolean isFirstItemVisible(AbsListView view) {
        Adapter adapter = view.getAdapter();
        if (adapter == null || adapter.isEmpty() || view.getChildCount() == 0) {
            return true;
        }
        return view.getFirstVisiblePosition() == 0
                && view.getChildAt(0).getTop() >= view.getPaddingTop();
    }

    /**
     * For list contents: true when the list is empty or its last item is fully shown.
     */
    protected static boolean isLastItemVisible(AbsListView view) {
        Adapter adapter = view.getAdapter();
        if (adapter == null || adapter.isEmpty() || view.getChildCount() == 0) {
            return true;
        }
        View last = view.getChildAt(view.getChildCount() - 1);
        return view.getLastVisiblePosition() >= adapter.getCount() - 1
                && last.getBottom() <= view.getHeight() - view.getPaddingBottom();
    }
}
