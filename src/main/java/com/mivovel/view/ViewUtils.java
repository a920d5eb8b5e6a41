package com.mivovel.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.mivovel.bean.BaseData;

/**
 * View helpers: measuring, compound images, soft keyboard, status bar and sharing.
 */
public class ViewUtils {

    private static ViewUtils mViewUtils;

    private ViewUtils() {
    }

    public static ViewUtils get() {
        if (mViewUtils == null) {
            synchronized (ViewUtils.class) {
                if (mViewUtils == null) {
                    mViewUtils = new ViewUtils();
                }
            }
        }
        return mViewUtils;
    }

    /**
     * Measures a view that may not be laid out yet: a positive size in its layout params is kept,
     * anything else is measured unbounded.
     *
     * @return {width, height}
     */
    public static int[] measureView(View view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        int width = lp != null && lp.width > 0
                ? View.MeasureSpec.makeMeasureSpec(lp.width, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int height = lp != null && lp.height > 0
                ? View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(width, height);
        return new int[]{view.getMeasuredWidth(), view.getMeasuredHeight()};
    }

    /**
     * dark true gives dark status bar icons (for a light bar), false light ones; needs API 23.
     */
    public static void setStatusBarIconStyle(Activity activity, boolean dark) {
        if (Build.VERSION.SDK_INT < 23) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (dark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    /**
     * Puts the image beside the text; anchor is a Gravity side: LEFT (3), TOP, RIGHT or BOTTOM
     * (START and END too). The other sides are cleared, and a null image clears them all.
     */
    public void setTextViewImage(android.widget.TextView textView, Drawable drawable, int anchor) {
        Drawable left = null, top = null, right = null, bottom = null;
        switch (anchor) {
            case Gravity.LEFT:
            case Gravity.START:
                left = drawable;
                break;
            case Gravity.TOP:
                top = drawable;
                break;
            case Gravity.RIGHT:
            case Gravity.END:
                right = drawable;
                break;
            case Gravity.BOTTOM:
                bottom = drawable;
                break;
        }
        textView.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
    }

    /**
     * resId 0 clears the images.
     */
    public void setTextViewImage(android.widget.TextView textView, @DrawableRes int resId, int anchor) {
        Drawable drawable = resId == 0 ? null : textView.getResources().getDrawable(resId);
        setTextViewImage(textView, drawable, anchor);
    }

    public void setTextViewImage(android.widget.TextView textView, Bitmap bitmap, int anchor) {
        Drawable drawable = bitmap == null ? null : new BitmapDrawable(textView.getResources(), bitmap);
        setTextViewImage(textView, drawable, anchor);
    }

    /**
     * Height of the status bar in pixels, 0 when the system does not say.
     */
    public int getStateBarHeight() {
        Resources resources = BaseData.get().getContext().getResources();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /**
     * Lays the activity out under a translucent status bar.
     */
    public void setActivityTranslucentStatus(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    public void hideStateBar(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void showStateBar(Activity activity) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void hideSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void showSoftKeyboard(View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * The top view of the window the view is in.
     */
    public View getRootView(View view) {
        return view.getRootView();
    }

    /**
     * Offers a file (content or file Uri) of the given MIME type to the apps that can take it.
     */
    public void shared(Context context, Uri uri, String mimeType, String title) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        context.startActivity(Intent.createChooser(intent, title));
    }

    /**
     * Offers a text to the apps that can take it.
     */
    public void shared(Context context, String text, String mimeType, String title) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, title));
    }

    /**
     * Colours the area behind a translucent status bar with a view laid over the top of the
     * window. Managers of one activity share that view.
     */
    public static class SystemBarTintManager {

        private final View mStatusBarTintView;

        public SystemBarTintManager(Activity activity) {
            ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
            View view = decor.findViewWithTag(SystemBarTintManager.class);
            if (view == null) {
                view = new View(activity);
                view.setTag(SystemBarTintManager.class);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-1, ViewUtils.get().getStateBarHeight());
                lp.gravity = Gravity.TOP;
                view.setVisibility(View.GONE);
                decor.addView(view, lp);
            }
            mStatusBarTintView = view;
        }

        public void setStatusBarTintEnabled(boolean enabled) {
            mStatusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }

        public void setStatusBarTintColor(int color) {
            mStatusBarTintView.setBackgroundColor(color);
        }

        public void setStatusBarTintResource(@DrawableRes int resId) {
            mStatusBarTintView.setBackgroundResource(resId);
        }
    }
}
