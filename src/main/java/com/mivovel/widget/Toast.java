/*
 * Base for custom toasts. After the inflater and resources are ready, the constructor runs the
 * onCreate hook, where a subclass calls setContentView to replace the default toast layout. That
 * view becomes both the root that findViewById searches and the view the base class attaches on
 * show.
 */
package com.mivovel.widget;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import com.mivovel.R;
import com.mivovel.io.Check;

/**
 * Toast基类
 */
@SuppressWarnings("unused")
public class Toast extends BaseToast {
    private View mRootView;
    private Context mContext;
    private Resources mResources;
    private LayoutInflater mInflater;

    public Toast(@NonNull Context context) {
        this(context, R.style.Animation_Toast);
    }

    public Toast(@NonNull Context context, @StyleRes int styleResId) {
        super(context, styleResId);
        mContext = context;
        mResources = context.getResources();
        mInflater = LayoutInflater.from(context);
        // Called from the constructor, so overrides can use every setter, but the field
        // initializers of a subclass of Toast have not run yet.
        onCreate(mInflater);
    }

    protected void onCreate(LayoutInflater inflater) {

    }

    protected void setContentView(@LayoutRes int layoutResID) {
        setContentView(mInflater.inflate(layoutResID, null));
    }

    @Override
    protected void setContentView(View view) {
        // The view is passed to Check.checkObject with the xml_layout string before it is stored
        // as root and content.
        Check.getInstance().checkObject(mResources.getString(R.string.xml_layout), view);
        mRootView = view;
        super.setContentView(mRootView);
    }

    protected View findViewById(int id) {
        Check.getInstance().checkObject(mResources.getString(R.string.xml_layout), mRootView);
        View view = mRootView.findViewById(id);
        Check.getInstance().checkObject(mResources.getString(R.string.view_widget), view);
        return view;
    }

    public Toast reset() {
        // Gravity.BOTTOM alone replaces the default CENTER_HORIZONTAL | BOTTOM, and y falls back
        // to the default offset because setGravity(int) passes 0.
        setGravity(Gravity.BOTTOM);
        setDuration(LENGTH_SHORT);
        setImage(R.drawable.f_ic_toast_default_info, 3);
        setBackground(R.drawable.f_toast_default_background);
        return this;
    }

    public View getRootView() {
        Check.getInstance().checkObject(mResources.getString(R.string.xml_layout), mRootView);
        return mRootView;
    }
}
