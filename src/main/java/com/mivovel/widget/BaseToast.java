/*
 * Shows a text toast as a window added directly through WindowManager, with its own timing. The
 * constructor inflates a default layout, and the text, image, colour and size setters all write to
 * that layout's message TextView. ToastWindow holds the layout params and the attached view.
 * show() and cancel() only send message codes to ToastHandler. The SHOW case hands the content
 * view to ToastWindow, which posts the add on its own Handler, and schedules a delayed HIDE unless
 * the duration is LENGTH_ALWAYS; HIDE drops pending hides and shows and removes the view at once.
 */
package com.mivovel.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.ColorInt;
import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.text.Spanned;
import android.view.Gravity;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.mivovel.R;
import com.mivovel.bean.BaseData;
import com.mivovel.exception.EmptyTextException;
import com.mivovel.io.Check;
import com.mivovel.utils.Utils;
import com.mivovel.view.TextView;
import com.mivovel.view.ViewUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

@SuppressWarnings("unused")
public class BaseToast {
    /**
     * Message codes for ToastHandler; the delayed auto-hide is queued under the same HIDE code, so
     * removeMessages(HANDLER_HIDE) clears it together with any plain cancel.
     */
    private final int HANDLER_SHOW = 1;
    private final int HANDLER_HIDE = 0;
    /**
     * Sentinels read by setDuration: -1 maps to 3500 ms, -2 to 2000 ms, and 0 keeps the toast up
     * until cancel() or another show() replaces it.
     */
    public static final int LENGTH_LONG = -1;
    public static final int LENGTH_SHORT = -2;
    public static final int LENGTH_ALWAYS = 0;
    private final Context mContext;
    private BaseData mBaseData;
    public static final String BROADCAST_TOAST_PERMISSIONS = "Broadcast_Toast_Permissions";
    private ViewUtils mUiUtils;
    private ToastHandler mToastHandler;
    private View mView;
    private TextView mMessage;
    /**
     * Used as the delay of the auto-hide message, in milliseconds; 0 means no auto-hide is
     * scheduled.
     */
    private int mDuration = 2000;
    private ToastWindow mToastWindow;
    private int mStyleResId;
    /**
     * Default y offset, reused whenever setGravity is given a yOffset of 0.
     */
    private int mToastOffset;

    public BaseToast(@NonNull Context context) {
        this(context, com.mivovel.R.style.Animation_Toast);
    }

    public BaseToast(@NonNull Context context, @StyleRes int styleResId) {
        mContext = context;
        mStyleResId = styleResId;
        mUiUtils = ViewUtils.get();
        mBaseData = BaseData.get();
        // Status bar height passed through Utils.pxToDip, plus 12.
        mToastOffset = Utils.pxToDip(ViewUtils.get().getStateBarHeight()) + 12;
        mToastWindow = new ToastWindow();
        mToastWindow.mY = mToastOffset;
        // Replaces the animation style set in the ToastWindow constructor with the one passed to
        // this constructor.
        mToastWindow.mParams.windowAnimations = mStyleResId;
        LayoutInflater inflate = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // If inflation fails the exception is swallowed and mView and mMessage stay null; every
        // mMessage setter and setBackground then do nothing, and show() skips the empty-text
        // check.
        try {
            mView = inflate.inflate(com.mivovel.R.layout.f_widget_toast_base, null);
            mMessage = (TextView) mView.findViewById(com.mivovel.R.id.message);
        } catch (InflateException ignored) {
        }
        // Created on the constructing thread and bound to its Looper, which must exist;
        // ToastWindow's own Handler is bound the same way.
        mToastHandler = new ToastHandler();
    }

    public void show() {
        // Text that is blank after trimming is refused with EmptyTextException before anything is
        // queued.
        if (null != mMessage) {
            if (mMessage.getText().toString().trim().equals("")) {
                throw new EmptyTextException();
            }
        }
        // When already showing, a HIDE is queued ahead of the SHOW; the handler runs them in
        // order, so the old view is removed and the earlier auto-hide is cancelled before the new
        // show schedules its own.
        if (isShowing()) {
            mToastHandler.sendEmptyMessage(HANDLER_HIDE);
        }
        mToastHandler.sendEmptyMessage(HANDLER_SHOW);
    }

    /**
     * Goes through the handler like show(), so the removal happens when the message is handled,
     * not inside this call.
     */
    public void cancel() {
        mToastHandler.sendEmptyMessage(HANDLER_HIDE);
    }

    /**
     * Trace: LENGTH_LONG (-1) gives 3500; LENGTH_ALWAYS (0) gives 0; LENGTH_SHORT (-2) or anything
     * under 2000, e.g. 1500, gives 2000; 5000 stays 5000. The -1 and 0 checks must come first,
     * since both values are also under 2000.
     */
    public BaseToast setDuration(int milliseconds) {
        if (milliseconds == LENGTH_LONG) { //3.5s
            mDuration = 3500;
        } else if (milliseconds == LENGTH_ALWAYS) {
            mDuration = LENGTH_ALWAYS;
        } else if (milliseconds < 2000 || milliseconds == LENGTH_SHORT) { //2s
            mDuration = 2000;
        } else {
            mDuration = milliseconds;
        }
        return this;
    }

    /**
     * Replaces only mView, the view the next show attaches; mMessage still points into the layout
     * inflated in the constructor, so the message and image setters keep writing there.
     */
    protected void setContentView(View view) {
        mView = view;
    }

    /**
     * Stored on ToastWindow and copied into the layout params only when handleShow next attaches
     * the view.
     */
    public BaseToast setMargin(float horizontalMargin, float verticalMargin) {
        mToastWindow.mHorizontalMargin = horizontalMargin;
        mToastWindow.mVerticalMargin = verticalMargin;
        return this;
    }

    public BaseToast setGravity(int gravity) {
        return setGravity(gravity, 0, 0);
    }

    /**
     * A yOffset of 0 falls back to mToastOffset, so setGravity(Gravity.TOP, 0, 0) still leaves
     * that gap; like the margins, these values take effect at the next attach.
     */
    public BaseToast setGravity(int gravity, int xOffset, int yOffset) {
        mToastWindow.mGravity = gravity;
        mToastWindow.mX = xOffset;
        mToastWindow.mY = yOffset == 0 ? mToastOffset : yOffset;
        return this;
    }

    /**
     * Resolved with getText, which keeps styling spans, and handed to the CharSequence overload.
     */
    public BaseToast setMessage(int resId) {
        return setMessage(mContext.getText(resId));
    }

    public BaseToast setMessage(CharSequence message) {
        if (null != mMessage) {
            mMessage.setText(message);
        }
        return this;
    }

    public BaseToast setMessage(Spanned message) {
        if (null != mMessage) {
            mMessage.setText(message);
        }
        return this;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        if (null != mMessage) {
            mMessage.setPadding(left, top, right, bottom);
        }
    }

    public void setDrawablePadding(int pad) {
        if (null != mMessage) {
            mMessage.setCompoundDrawablePadding(pad);
        }
    }

    /**
     * 设置图片
     *
     * @param resId  图片
     * @param anchor 图片位置
     * @return Toast
     */
    public BaseToast setImage(@DrawableRes int resId, int anchor) {
        // Placement of the image next to the text is left to ViewUtils.setTextViewImage; anchor is
        // passed through unchanged.
        if (null != mMessage) {
            mUiUtils.setTextViewImage(mMessage, resId, anchor);
        }
        return this;
    }

    public BaseToast setImage(Bitmap bitmap, int anchor) {
        if (null != mMessage) {
            mUiUtils.setTextViewImage(mMessage, bitmap, anchor);
        }
        return this;
    }

    public BaseToast setImage(Drawable drawable, int anchor) {
        if (null != mMessage) {
            mUiUtils.setTextViewImage(mMessage, drawable, anchor);
        }
        return this;
    }

    public BaseToast setTextColor(@ColorInt int tintColor) {
        if (null != mMessage) {
            mMessage.setTextColor(tintColor);
        }
        return this;
    }

    /**
     * getDimension returns pixels, and dividing by scaledDensity turns them into scaled units for
     * setTextSize(float); e.g. 42 px at scaledDensity 3.0 gives 14.
     */
    public BaseToast setTextSize(@DimenRes int resId) {
        return setTextSize(mContext.getResources().getDimension(resId)
                / mContext.getResources().getDisplayMetrics().scaledDensity);
    }

    public BaseToast setTextSize(float size) {
        if (null != mMessage) {
            mMessage.setTextSize(size);
        }
        return this;
    }

    /**
     * A color of -1 passes null, which clears the background instead of drawing a ColorDrawable.
     */
    public BaseToast setBackgroundColor(@ColorInt int color) {
        return setBackground(color != -1 ? new ColorDrawable(color) : null);
    }

    /**
     * An id of -1 clears the background; any other id is loaded through Resources.getDrawable.
     */
    public BaseToast setBackground(@DrawableRes int resid) {
        return setBackground(resid != -1 ? mContext.getResources().getDrawable(resid) : null);
    }

    public BaseToast setBackground(Bitmap bitmap) {
        return setBackground(null != bitmap ? new BitmapDrawable(bitmap) : null);
    }

    /**
     * Applied to the whole content view, not the message TextView; does nothing when no view
     * exists.
     */
    public BaseToast setBackground(Drawable drawable) {
        if (null != mView) {
            mView.setBackgroundDrawable(drawable);
        }
        return this;
    }

    /**
     * Set only after ToastWindow's show runnable has run, so it stays false between show() and
     * that runnable.
     */
    public boolean isShowing() {
        return mToastWindow.mIsShowing;
    }

    public View getContentView() {
        return mView;
    }

    public float getHorizontalMargin() {
        return mToastWindow.mHorizontalMargin;
    }

    public float getVerticalMargin() {
        return mToastWindow.mVerticalMargin;
    }

    public int getGravity() {
        return mToastWindow.mGravity;
    }

    public int getXOffset() {
        return mToastWindow.mX;
    }

    public int getYOffset() {
        return mToastWindow.mY;
    }

    @SuppressWarnings("all")
    private static class ToastWindow {
        private Context showContext;
        public boolean mIsShowing = false;
        final Runnable mShow = new Runnable() {
            @Override
            public void run() {
                handleShow();
                mIsShowing = true;
            }
        };
        final Runnable mHide = new Runnable() {
            @Override
            public void run() {
                handleHide();
                mIsShowing = false;
                // Drops the pending view, so a later handleShow with no new mNextView finds mView
                // and mNextView both null and attaches nothing.
                mNextView = null;
            }
        };
        private final WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();
        /**
         * Bound to the Looper of the thread that builds the window, the same thread as
         * ToastHandler.
         */
        final Handler mHandler = new Handler();
        View mView;
        View mNextView;
        WindowManager mWM;
        int mGravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        int mX, mY;
        float mHorizontalMargin;
        float mVerticalMargin;

        ToastWindow() {
            mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // Screen width minus message_pop_margin on both sides, e.g. 1080 − 2 × 48 = 984 px.
            mParams.width = BaseData.get().getScreenWidth()
                    - BaseData.get().getContext().getResources()
                    .getDimensionPixelSize(R.dimen.message_pop_margin) * 2;
            // Neither focusable nor touchable, so input passes to the window below; the screen is
            // kept on while it is attached.
            mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                    | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            mParams.format = PixelFormat.TRANSLUCENT;
            mParams.windowAnimations = com.mivovel.R.style.Animation_Toast;
            mParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            mParams.setTitle("Toast");
        }

        public void show() {
            // mShow runs later on mHandler's thread, and ToastHandler may still remove it with
            // removeCallbacks before it runs.
            mHandler.post(mShow);
        }

        public void hide() {
            mHandler.post(mHide);
        }

        public void handleShow() {
            // Works only when a different view is pending, so posting show again for the view
            // already attached adds nothing twice.
            if (mView != mNextView) {
                // remove the old view if necessary
                handleHide();
                mView = mNextView;
                // Looked up from the view's application context and kept in mWM, which handleHide
                // later uses for removal.
                mWM = (WindowManager) mView.getContext().getApplicationContext()
                        .getSystemService(Context.WINDOW_SERVICE);
                final int gravity = mGravity;
                mParams.gravity = gravity;
                // A FILL gravity on either axis sets the matching weight to 1, so the window
                // stretches along that axis.
                if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.FILL_HORIZONTAL) {
                    mParams.horizontalWeight = 1.0f;
                }
                if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.FILL_VERTICAL) {
                    mParams.verticalWeight = 1.0f;
                }
                mParams.x = mX;
                mParams.y = mY;
                mParams.verticalMargin = mVerticalMargin;
                mParams.horizontalMargin = mHorizontalMargin;
                // A view that still has a parent is removed first, since WindowManager.addView
                // rejects a view that is already added.
                if (mView.getParent() != null) {
                    mWM.removeView(mView);
                }
                mWM.addView(mView, mParams);
            }
        }

        /**
         * 判断MIUI版本是否为8及以上
         *
         * @return boolean
         */
        private static boolean isXiaoMiV6() {
            // Reads ro.miui.ui.version.name from the system build.prop, drops its first character
            // and parses the rest: "V10" gives 10 and true, "V7" gives false. A missing file, or
            // an empty or non-numeric value, throws and ends in false.
            try {
                Properties props = new Properties();
                FileInputStream fis;
                fis = new FileInputStream(new File(Environment.getRootDirectory(),
                        "build.prop"));
                props.load(fis);
                fis.close();
                String version = props.getProperty("ro.miui.ui.version.name", "");
                version = version.substring(1, version.length());
                //取V后第一位开始直到最后的数值
                int versionInt = Integer.parseInt(version);
                return versionInt >= 8;
            } catch (Exception ignored) {
            }
            return false;
        }

        public void handleHide() {
            // mView is cleared even when it was never attached, so handleShow treats any pending
            // view as new.
            if (mView != null) {
                // only remove the view if it has been added
                if (mView.getParent() != null) {
                    mWM.removeView(mView);
                }
                mView = null;
            }
        }
    }

    /**
     * Inner class, so it reads the outer toast's mView, mDuration and mToastWindow at the moment
     * each message is handled.
     */
    private class ToastHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLER_SHOW:
                    // The content view is passed to Check.checkObject together with the xml_layout
                    // string before it is used.
                    Check.getInstance().checkObject(mContext.getString(R.string.xml_layout), mView);
                    // mView is read now, so a setContentView between show() and this message still
                    // takes effect.
                    mToastWindow.mNextView = mView;
                    mToastWindow.show();
                    // The delay is mDuration as it stands when SHOW is handled, e.g. 3500 after
                    // setDuration(LENGTH_LONG).
                    if (mDuration != LENGTH_ALWAYS) {
                        Message hide = new Message();
                        hide.what = HANDLER_HIDE;
                        hide.arg1 = 1;
                        sendMessageDelayed(hide, mDuration);
                    }
                    break;
                case HANDLER_HIDE:
                    // Drops any pending auto-hide and any show runnable that has not yet run, then
                    // removes the window on this thread rather than posting mHide.
                    removeMessages(HANDLER_HIDE);
                    mToastWindow.mHandler.removeCallbacks(mToastWindow.mShow);
                    mToastWindow.mHide.run();
                    break;
                default:
                    break;
            }
        }
    }
}
