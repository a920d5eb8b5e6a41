/*
 * Adds zoom and pan to an ImageView through three matrices. mBaseMatrix fits the drawable at 1x by
 * the scale type, and mSuppMatrix holds the user's zoom and pan in view coordinates. mDrawMatrix,
 * which is the base followed by the supp matrix, is the one handed to the view. Touch events feed
 * a scale detector and a gesture detector; their callbacks change mSuppMatrix and call
 * applyMatrix, which pulls the image back over the view and records whether it touches its left
 * and right edges. onScroll reads those flags to let the parent take the touch.
 */
package com.mivovel.view.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * Zoom and pan for an ImageView that uses ScaleType.MATRIX: pinch to zoom (1x to 3x), drag to
 * pan, double tap to switch between 1x and 2x, single tap reported to the OnViewTapListener, long
 * press passed on as the view's long click. While the image can pan further in the drag direction
 * the parent (e.g. a ViewPager) is kept from taking the touch.
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

    /**
     * Zoom limits are measured on mSuppMatrix alone, so 1x is the fitted size given by
     * mBaseMatrix.
     */
    private static final float MIN_SCALE = 1.0f;
    private static final float MID_SCALE = 2.0f;
    private static final float MAX_SCALE = 3.0f;

    public interface OnViewTapListener {
        /**
         * @param x, y where the view was tapped, in the view's coordinates
         */
        void onViewTap(View view, float x, float y);
    }

    private final ImageView mImageView;
    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mSuppMatrix = new Matrix();
    private final Matrix mDrawMatrix = new Matrix();
    private final RectF mRect = new RectF();
    private final float[] mValues = new float[9];
    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleDetector;
    private ImageView.ScaleType mScaleType = ImageView.ScaleType.FIT_CENTER;
    private OnViewTapListener mOnViewTapListener;
    /**
     * These are refreshed by each applyMatrix that has a drawable; both are true when the image is
     * no wider than the view.
     */
    private boolean isAtLeftEdge = true, isAtRightEdge = true;

    public PhotoViewAttacher(ImageView imageView) {
        mImageView = imageView;
        // Replaces any touch listener already set on the view.
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);
        mScaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                // Clamped zoom: at 2.5x a pinch factor of 1.5 would give 3.75, clamped to 3, so
                // the matrix is scaled by 3 / 2.5 = 1.2 about the focus.
                float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                mSuppMatrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        mGestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (mScaleDetector.isInProgress()) {
                    return false;
                }
                // distanceX and distanceY are the previous position minus the current one, hence
                // the minus signs.
                mSuppMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                // Dragging toward an edge the image already touches lets the parent page.
                boolean atEdge = (distanceX < 0 && isAtLeftEdge) || (distanceX > 0 && isAtRightEdge);
                // Only mostly horizontal drags release the touch; vertical ones stay with the
                // image.
                if (atEdge && Math.abs(distanceX) >= Math.abs(distanceY)) {
                    allowParentIntercept(true);
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mOnViewTapListener != null) {
                    mOnViewTapListener.onViewTap(mImageView, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float scale = getScale();
                // E.g. 1.4x goes to 2x; 2x or 2.7x goes back to 1x.
                float target = scale < MID_SCALE ? MID_SCALE : MIN_SCALE;
                mSuppMatrix.postScale(target / scale, target / scale, e.getX(), e.getY());
                applyMatrix();
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // Forwarded because onTouch consumes every event, which keeps the view's own
                // long-click detection from running.
                mImageView.performLongClick();
            }
        });
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        mOnViewTapListener = listener;
    }

    /**
     * How the image fits the view at 1x: CENTER_CROP fills it, anything else fits inside it.
     */
    public void setScaleType(ImageView.ScaleType scaleType) {
        mScaleType = scaleType;
        update();
    }

    public ImageView.ScaleType getScaleType() {
        return mScaleType;
    }

    /**
     * Back to 1x, centred.
     */
    public void reset() {
        mSuppMatrix.reset();
        applyMatrix();
    }

    /**
     * Call when the drawable changed: fits it again at 1x.
     */
    public void update() {
        updateBaseMatrix();
        reset();
    }

    public float getScale() {
        mSuppMatrix.getValues(mValues);
        // Only uniform scales and translations go into mSuppMatrix, so its X scale is the zoom.
        return mValues[Matrix.MSCALE_X];
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only a size change refits the base; the zoom in mSuppMatrix is kept and re-clamped by
        // applyMatrix.
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            updateBaseMatrix();
            applyMatrix();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Without a drawable the events are not consumed, so the view and its parent handle them
        // as usual.
        if (mImageView.getDrawable() == null) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Each gesture starts by keeping the parent out; onScroll lets it back in at an edge.
            allowParentIntercept(false);
        }
        // The scale detector runs first so isInProgress is already current when onScroll checks
        // it.
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    private void allowParentIntercept(boolean allow) {
        ViewParent parent = mImageView.getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(!allow);
        }
    }

    private int getViewWidth() {
        return mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
    }

    private int getViewHeight() {
        return mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
    }

    private void updateBaseMatrix() {
        mBaseMatrix.reset();
        Drawable drawable = mImageView.getDrawable();
        float viewWidth = getViewWidth(), viewHeight = getViewHeight();
        // Before the first layout, or with no drawable, the base stays the identity.
        if (drawable == null || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        float width = drawable.getIntrinsicWidth(), height = drawable.getIntrinsicHeight();
        // A drawable without an intrinsic size, such as a plain colour, reports -1 and is left
        // unscaled.
        if (width <= 0 || height <= 0) {
            return;
        }
        // View 1000x500, image 2000x2000: fit takes min(0.5, 0.25) = 0.25, giving 500x500 shifted
        // by (250, 0); CENTER_CROP takes 0.5, giving 1000x1000 shifted by (0, -250).
        float scale = mScaleType == ImageView.ScaleType.CENTER_CROP
                ? Math.max(viewWidth / width, viewHeight / height)
                : Math.min(viewWidth / width, viewHeight / height);
        mBaseMatrix.postScale(scale, scale);
        mBaseMatrix.postTranslate((viewWidth - width * scale) / 2f, (viewHeight - height * scale) / 2f);
    }

    /**
     * Keeps the image over the view (centred along a side where it is smaller), then shows it.
     */
    private void applyMatrix() {
        Drawable drawable = mImageView.getDrawable();
        if (drawable != null) {
            mDrawMatrix.set(mBaseMatrix);
            mDrawMatrix.postConcat(mSuppMatrix);
            mRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            mDrawMatrix.mapRect(mRect);
            float viewWidth = getViewWidth(), viewHeight = getViewHeight();
            float dx = 0, dy = 0;
            // Narrower than the view: centre it, e.g. width 500 in a 1000 view with left 100 gives
            // dx = 250 - 100 = 150.
            if (mRect.width() <= viewWidth) {
                dx = (viewWidth - mRect.width()) / 2f - mRect.left;
            } else if (mRect.left > 0) {
                dx = -mRect.left;
            } else if (mRect.right < viewWidth) {
                dx = viewWidth - mRect.right;
            }
            if (mRect.height() <= viewHeight) {
                dy = (viewHeight - mRect.height()) / 2f - mRect.top;
            } else if (mRect.top > 0) {
                dy = -mRect.top;
            } else if (mRect.bottom < viewHeight) {
                dy = viewHeight - mRect.bottom;
            }
            // The correction goes into mSuppMatrix so the next gesture starts from the clamped
            // position.
            mSuppMatrix.postTranslate(dx, dy);
            isAtLeftEdge = mRect.left + dx >= -0.5f;
            isAtRightEdge = mRect.right + dx <= viewWidth + 0.5f;
        }
        // Recomputed because mSuppMatrix may have moved; this also runs with no drawable, so the
        // view still gets a matrix.
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        mImageView.setImageMatrix(mDrawMatrix);
    }
}
