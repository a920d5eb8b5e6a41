/*
 * Draws a scrolling column of fixed-height adapter rows and tracks the scroll as a start row,
 * mInitPosition, plus a pixel offset; getCurrentItem and onDraw derive the middle row from both.
 * Drag moves change the offset directly. Release, cancel and fling call settle, which animates the
 * offset to the nearest whole row; onSettled then folds the offset into the start row and reports
 * the row if it differs from mReportedItem. Non-cyclic wheels clamp the offset to their first and
 * last rows, and cyclic ones wrap indices.
 */
package com.mivovel.view.pickerview.lib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.mivovel.view.pickerview.adapter.WheelAdapter;
import com.mivovel.view.pickerview.listener.OnItemSelectedListener;

/**
 * A vertical wheel of rows; the row in the middle is the selected one. Dragging or flinging
 * scrolls it, and when it comes to rest on a different row the listener is told. setCurrentItem
 * does not tell the listener.
 */
public class WheelView extends View {

    /**
     * Number of rows shown; it is odd, so one row sits in the middle.
     */
    private static final int VISIBLE_ITEMS = 7;
    /**
     * Row height is twice the text size: 16sp at density 3 gives 48 px text, 96 px rows and a
     * wheel 672 px tall.
     */
    private static final float LINE_SPACING = 2.0f;

    private WheelAdapter mAdapter;
    private OnItemSelectedListener mOnItemSelectedListener;
    private boolean isCyclic = true;
    private float mTextSize;
    private final Paint mPaintOuter = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintCenter = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintLine = new Paint();

    /** Row shown in the middle when the offset is 0. */
    private int mInitPosition;
    /** Scrolled distance in pixels from mInitPosition; positive moves to later rows. */
    private float mOffset;
    /**
     * Last row reported or set, so settling back on it reports nothing.
     */
    private int mReportedItem = -1;
    private float mLastY;
    /**
     * Running settle animation; it is cancelled by a new touch or by setCurrentItem so it cannot
     * overwrite the offset.
     */
    private ValueAnimator mAnimator;
    private final GestureDetector mGestureDetector;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaintOuter.setColor(0xffa8a8a8);
        mPaintOuter.setTextAlign(Paint.Align.CENTER);
        mPaintCenter.setColor(0xff2a2a2a);
        mPaintCenter.setTextAlign(Paint.Align.CENTER);
        mPaintLine.setColor(0xffd5d5d5);
        setTextSize(16);
        // Downward flings (positive velocityY) move to earlier rows: 3000 px/s pulls the offset
        // back 1000 px before rounding.
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A fling carries on for a third of a second's worth of its speed.
                settle(mOffset - velocityY / 3f);
                return true;
            }
        });
    }

    /**
     * Size in sp.
     */
    public void setTextSize(float size) {
        mTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics());
        mPaintOuter.setTextSize(mTextSize);
        mPaintCenter.setTextSize(mTextSize);
        // requestLayout is needed because the measured height follows the text size.
        requestLayout();
        invalidate();
    }

    public void setAdapter(WheelAdapter adapter) {
        mAdapter = adapter;
        mInitPosition = 0;
        mOffset = 0;
        // Sets the reporting baseline, so a new adapter is not reported.
        mReportedItem = getCurrentItem();
        requestLayout();
        invalidate();
    }

    public WheelAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * Cyclic wheels go round from the last row to the first.
     */
    public void setCyclic(boolean cyclic) {
        isCyclic = cyclic;
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mOnItemSelectedListener = listener;
    }

    public void setCurrentItem(int index) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // Not range-checked: getCurrentItem wraps or clamps it, e.g. 7 on a cyclic wheel of 5 rows
        // gives row 2.
        mInitPosition = index;
        mOffset = 0;
        mReportedItem = getCurrentItem();
        invalidate();
    }

    /**
     * The row in the middle; 0 without rows.
     */
    public int getCurrentItem() {
        int count = getCount();
        if (count == 0) {
            return 0;
        }
        // Rounds to the nearest row: start 3, offset 130 and row height 96 give 3 + round(1.35) =
        // 4.
        int index = mInitPosition + Math.round(mOffset / getItemHeight());
        if (isCyclic) {
            // The double modulo keeps negatives in range: -1 with 5 rows gives 4.
            index = ((index % count) + count) % count;
        } else {
            index = Math.max(0, Math.min(count - 1, index));
        }
        return index;
    }

    private int getCount() {
        return mAdapter == null ? 0 : mAdapter.getItemsCount();
    }

    private float getItemHeight() {
        return mTextSize * LINE_SPACING;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Seven rows tall unless the parent's spec limits it; the width comes from the spec.
        int height = (int) (getItemHeight() * VISIBLE_ITEMS);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getCount();
        float itemHeight = getItemHeight();
        float centerY = getHeight() / 2f;
        float lineTop = centerY - itemHeight / 2f;
        float lineBottom = centerY + itemHeight / 2f;
        canvas.drawLine(0, lineTop, getWidth(), lineTop, mPaintLine);
        canvas.drawLine(0, lineBottom, getWidth(), lineBottom, mPaintLine);
        if (count == 0) {
            return;
        }
        // Fractional row at the centre, e.g. start 4 and offset 48 with 96 px rows give 4.5.
        float position = mInitPosition + mOffset / itemHeight;
        // Three rows on each side plus one more, so rows sliding in at the edges are drawn: at 4.5
        // this covers rows 0 to 9.
        int first = (int) Math.floor(position) - VISIBLE_ITEMS / 2 - 1;
        int last = (int) Math.ceil(position) + VISIBLE_ITEMS / 2 + 1;
        int current = getCurrentItem();
        for (int i = first; i <= last; i++) {
            int index = i;
            if (isCyclic) {
                index = ((i % count) + count) % count;
            } else if (i < 0 || i >= count) {
                continue;
            }
            // Centre of row i, moved by its distance in rows from the middle.
            float y = centerY + (i - position) * itemHeight;
            Object item = mAdapter.getItem(index);
            String text = item == null ? "" : item.toString();
            // The dark paint is used only while the current row is within half a row of the
            // centre.
            Paint paint = index == current && Math.abs(y - centerY) < itemHeight / 2f ? mPaintCenter : mPaintOuter;
            // Baseline so the text is centred on y.
            float baseline = y - (paint.descent() + paint.ascent()) / 2f;
            canvas.drawText(text, getWidth() / 2f, baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getCount() == 0) {
            return false;
        }
        // A fling returns true on its up event after settle has run, so that up is not settled
        // again; down always goes on to set up the drag.
        if (mGestureDetector.onTouchEvent(event) && event.getActionMasked() != MotionEvent.ACTION_DOWN) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (mAnimator != null) {
                    mAnimator.cancel();
                }
                mLastY = event.getY();
                // Keeps the parent, e.g. a scroll view, from taking the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // A finger moving up lowers y and raises the offset, bringing later rows to the
                // middle.
                mOffset = clampOffset(mOffset + mLastY - event.getY());
                mLastY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                settle(mOffset);
                break;
        }
        return true;
    }

    /**
     * Non-cyclic wheels stop at their first and last rows.
     */
    private float clampOffset(float offset) {
        if (isCyclic) {
            return offset;
        }
        float itemHeight = getItemHeight();
        // These bounds put row 0 or the last row in the middle: start 3, 10 rows and 96 px rows
        // give -288 to 576.
        float min = -mInitPosition * itemHeight;
        float max = (getCount() - 1 - mInitPosition) * itemHeight;
        return Math.max(min, Math.min(max, offset));
    }

    /**
     * Scrolls to the row nearest the given offset, then reports it.
     */
    private void settle(float offset) {
        float itemHeight = getItemHeight();
        // Rounds to a whole row before clamping, e.g. 130 with 96 px rows becomes 96.
        float target = clampOffset(Math.round(offset / itemHeight) * itemHeight);
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofFloat(mOffset, target);
        // 150 ms plus 1 ms per 4 px, at most 600 ms: 400 px takes 250 ms.
        mAnimator.setDuration(Math.min(600, 150 + (long) Math.abs(target - mOffset) / 4));
        mAnimator.setInterpolator(new DecelerateInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mOffset = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            // onAnimationEnd also follows a cancel; this flag keeps a cancelled settle from
            // reporting.
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!canceled) {
                    onSettled();
                }
            }
        });
        mAnimator.start();
    }

    private void onSettled() {
        // Fold the offset into the start row so it stays small on cyclic wheels.
        int current = getCurrentItem();
        mInitPosition = current;
        mOffset = 0;
        invalidate();
        // A row is reported only when it changes, and only once the wheel is at rest.
        if (current != mReportedItem) {
            mReportedItem = current;
            if (mOnItemSelectedListener != null) {
                mOnItemSelectedListener.onItemSelected(current);
            }
        }
    }
}
