/*
 * Acts as a small self-contained screen inside a popup: it finds a standard title bar and an
 * optional list or recycler view in whatever content view is set, and forwards toasts, status bar,
 * orientation, picture picking and broadcasts to the hosting context when that context implements
 * Enhance. setContentView must run before the title setters or adapter accessors return anything,
 * because it looks up and caches every view. Subclasses override the empty hooks (click handlers,
 * onMakeViewHolder, onBindItemView, getItemCount, onHandlerMessage, the onHttp methods) to supply
 * behaviour. HTTP requests go through xutils with inner callbacks that track each in-flight
 * request in a shared list, show and hide the host activity's loading dialog for main requests,
 * and route results to the onHttp hooks. Messages sent through sendMessage come back on
 * onHandlerMessage via a private Handler.
 */
package com.mivovel.window;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.StringRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.mivovel.FUtils;
import com.mivovel.Interface.Enhance;
import com.mivovel.R;
import com.mivovel.adapter.BaseAdapter;
import com.mivovel.adapter.RecycleAdapter;
import com.mivovel.app.BaseActivity;
import com.mivovel.app.BaseAppActivity;
import com.mivovel.bean.BaseData;
import com.mivovel.net.NetworkInterface;
import com.mivovel.response.BaseResult;
import com.mivovel.utils.Log;
import com.mivovel.view.TextView;
import com.mivovel.view.ViewUtils;
import com.mivovel.view.pull.base.PullBase;
import com.mivovel.widget.Toast;
import com.mivovel.xutils.common.Callback;
import com.mivovel.xutils.http.HttpMethod;
import com.mivovel.xutils.http.RequestParams;
import com.mivovel.xutils.x;

import java.util.ArrayList;

/**
 * 描述：PopupWindow 包装类
 */
@SuppressWarnings("unused")
public class PopupWindow<AdapterView extends View, ViewHolder extends com.mivovel.adapter.ViewHolder, AdapterData> extends android.widget.PopupWindow implements Enhance<AdapterView, ViewHolder, AdapterData> {
    /**
     * Default tag used by the shortest httpGet and httpPost overloads; it is built from FUtils'
     * class name, so every instance uses the same string.
     */
    private static final String mHttpDefaultTag = FUtils.class.getName() + ".HttpTag";

    private Context context;
    /**
     * Host context cast to Enhance, or null when the context does not implement it; every
     * delegating method (toasts, status bar, orientation, camera, gallery, broadcasts, getData)
     * dereferences it, so those calls need an Enhance context.
     */
    private Enhance enhance;
    /**
     * Starts true in the constructor and is only stored and returned here; this class never acts
     * on it itself.
     */
    private boolean isBackble;
    private ViewUtils mUiUtils;
    /**
     * Tracks in-flight requests started through httpRequest: each callback adds null for a main
     * request or an empty string for any other, and its onFinished removes one matching entry. For
     * example, two main requests and one other give [null, null, ""]; when one main request
     * finishes the list becomes [null, ""].
     */
    private ArrayList<Object> mActivateHttp;
    /**
     * Built with Handler's no-argument constructor, so it binds to the looper of the thread that
     * constructs the window.
     */
    private MessageHandler mHandler;

    /**
     * Title bar views, looked up by fixed ids in setContentView; each stays null when the content
     * view lacks that id, and every setter checks for null, so a layout without a title bar works.
     */
    private View title_layout;
    private TextView tv_title_text;
    private TextView tv_title_back;
    private TextView tv_title_left;
    private TextView tv_title_right_a;
    private TextView tv_title_right_b;
    private TextView tv_title_right_c;
    /**
     * The list widget found under f_adapter_view, unwrapped from a PullBase when wrapped; at most
     * one of mBaseAdapter or mRecycleAdapter is set for it, matching its type.
     */
    private AdapterView mAdapterView;
    private BaseAdapter<ViewHolder, AdapterData> mBaseAdapter;
    private RecycleAdapter<ViewHolder, AdapterData> mRecycleAdapter;
    private PullBase mPullToRefreshBase;

    /**
     * Keeps the context as the delegate only when it implements Enhance; no content view exists
     * yet, so every view field stays null until setContentView is called.
     */
    public PopupWindow(Context context) {
        super(context);
        this.context = context;
        if (context instanceof Enhance) {
            enhance = (Enhance) context;
        }
        this.isBackble = true;
        this.mActivateHttp = new ArrayList<>();
        this.mUiUtils = ViewUtils.get();
        this.mActivateHttp = new ArrayList<>();
        this.mHandler = new MessageHandler();
    }

    /**
     * Empty hook; nothing in this class calls it.
     */
    protected void onCreate() {
    }

    /**
     * Searches the current content view, so calling it before any content view is set throws a
     * NullPointerException.
     */
    protected View findViewById(@IdRes int viewResId) {
        return getContentView().findViewById(viewResId);
    }

    public Context getContext() {
        return context;
    }

    @Override
    public void setContentView(View contentView) {
        // The super call must come first because the lookups below search the view it installs;
        // calling this again with a new view refreshes all cached title references.
        super.setContentView(contentView);
        title_layout = findViewById(R.id.f_title_layout);
        tv_title_text = (TextView) findViewById(R.id.f_title_text);
        tv_title_back = (TextView) findViewById(R.id.f_title_back);
        tv_title_left = (TextView) findViewById(R.id.f_title_left);
        tv_title_right_a = (TextView) findViewById(R.id.f_title_right_a);
        tv_title_right_b = (TextView) findViewById(R.id.f_title_right_b);
        tv_title_right_c = (TextView) findViewById(R.id.f_title_right_c);
        // Runs last so the list lookup also searches the new content view.
        initAdapterView();
    }

    @SuppressWarnings("unchecked")
    private void initAdapterView() {
        // When the layout has no f_adapter_view, none of the adapter fields are touched and they
        // keep their earlier values.
        View view = findViewById(R.id.f_adapter_view);
        if (view != null) {
            // A pull-to-refresh wrapper is kept for getPullView and replaced by its inner view, so
            // the type checks below test the real list.
            if (view instanceof PullBase) {
                mPullToRefreshBase = (PullBase) view;
                view = mPullToRefreshBase.getPullView();
            }
            // AbsListView covers ListView and GridView; the adapter is an anonymous subclass that
            // forwards every item callback back to this window's overridable methods.
            if (view instanceof AbsListView) {
                AbsListView listView = (AbsListView) view;
                mBaseAdapter = new BaseAdapter<ViewHolder, AdapterData>() {
                    @Override
                    public ViewHolder onMakeViewHolder(ViewGroup parent, int position, int viewType) {
                        return PopupWindow.this.onMakeViewHolder(parent, position, viewType);
                    }

                    @Override
                    public void onBindItemView(ViewHolder holder, int position, AdapterData data, int viewType) {
                        PopupWindow.this.onBindItemView(holder, position, data, viewType);
                    }

                    @Override
                    public int getCount() {
                        int itemCount = PopupWindow.this.getItemCount();
                        // A zero from getItemCount falls back to the adapter's own count; for
                        // example, a subclass returning 5 shows five rows whatever data the
                        // adapter holds, while the default 0 leaves the count to the adapter.
                        return itemCount == 0 ? super.getCount() : itemCount;
                    }

                    @Override
                    public int getViewTypeCount() {
                        return PopupWindow.this.getViewTypeCount();
                    }

                    @Override
                    public int getItemViewType(int position) {
                        return PopupWindow.this.getItemViewType(position);
                    }
                };
                listView.setAdapter(mBaseAdapter);
            } else if (view instanceof RecyclerView) {
                RecyclerView recyclerView = (RecyclerView) view;
                mRecycleAdapter = new RecycleAdapter<ViewHolder, AdapterData>() {
                    @Override
                    public ViewHolder onMakeViewHolder(ViewGroup parent, int position, int viewType) {
                        return PopupWindow.this.onMakeViewHolder(parent, position, viewType);
                    }

                    @Override
                    public void onBindItemView(ViewHolder holder, int position, AdapterData data, int viewType) {
                        PopupWindow.this.onBindItemView(holder, position, data, viewType);
                    }

                    @Override
                    public int getItemCount() {
                        int itemCount = PopupWindow.this.getItemCount();
                        return itemCount == 0 ? super.getItemCount() : itemCount;
                    }

                    @Override
                    public int getItemViewType(int position) {
                        return PopupWindow.this.getItemViewType(position);
                    }
                };
                recyclerView.setAdapter(mRecycleAdapter);
            }
            // Unchecked cast to the generic type; a view that is neither list type is still stored
            // here, with no adapter attached.
            mAdapterView = (AdapterView) view;
        }
    }

    @Override
    public Enhance getEnhance() {
        // Null when the context does not implement Enhance.
        return enhance;
    }

    public void setBackble(boolean backble) {
        isBackble = backble;
    }

    public boolean isBackble() {
        return isBackble;
    }

    @Override
    public BaseData getData() {
        return enhance.getData();
    }

    @Override
    public void showToast(@NonNull String message) {
        enhance.showToast(message);
    }

    @Override
    public void showToast(@NonNull String message, int duration) {
        enhance.showToast(message, duration);
    }

    @Override
    public void showToast(@NonNull String message, int duration, int bottomMargin) {
        enhance.showToast(message, duration, bottomMargin);
    }

    @Override
    public void showToast(@NonNull String message, int duration, @DrawableRes int iconId, int bottomMargin) {
        enhance.showToast(message, duration, iconId, bottomMargin);
    }

    @Override
    public void showToast(@NonNull String message, int duration, Drawable iconDrawable, int bottomMargin) {
        enhance.showToast(message, duration, iconDrawable, bottomMargin);
    }

    @Override
    public void hideToast() {
        enhance.hideToast();
    }

    @Override
    public boolean isToastShowing() {
        return enhance.isToastShowing();
    }

    @Override
    public Toast getToast() {
        return enhance.getToast();
    }

    @Override
    public void onViewComplete() {

    }

    @Override
    public void setTitle(@StringRes int resId) {
        // Resolves the string resource and reuses the CharSequence overload, so the null check and
        // click wiring live in one place.
        setTitle(getContext().getResources().getString(resId));
    }

    @Override
    public void setTitle(CharSequence title) {
        if (tv_title_text != null) {
            tv_title_text.setText(title);
            // Setting text also makes the title visible and routes its clicks to onTitleClick;
            // each call installs a new listener that replaces the previous one.
            setTitleClick(tv_title_text);
        }
    }

    @Override
    public TextView getTitleView() {
        return tv_title_text;
    }

    @Override
    public View getTitleLayout() {
        return title_layout;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setTitleBackground(Drawable drawable) {
        if (title_layout != null) {
            // setBackground exists only from API 16, so older releases use the deprecated
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                title_layout.setBackgroundDrawable(drawable);
            } else {
                title_layout.setBackground(drawable);
            }
        }
    }

    @Override
    public void setTitleBackground(int resId) {
        if (title_layout != null) {
            title_layout.setBackgroundResource(resId);
        }
    }

    @Override
    public void setTitleDrawable(Drawable drawable) {
        if (tv_title_text != null) {
            // An image, like text, makes the title visible and wires its click.
            mUiUtils.setTextViewImage(tv_title_text, drawable, 3);
            setTitleClick(tv_title_text);
        }
    }

    @Override
    public void setBack(@StringRes int resId) {
        setBack(getContext().getResources().getString(resId));
    }

    @Override
    public void setBack(CharSequence back) {
        if (tv_title_back != null) {
            tv_title_back.setText(back);
            setBackClick(tv_title_back);
        }
    }

    @Override
    public void setBackDrawable(Drawable drawable) {
        if (tv_title_back != null) {
            mUiUtils.setTextViewImage(tv_title_back, drawable, 3);
            setBackClick(tv_title_back);
        }
    }

    @Override
    public TextView getBack() {
        return tv_title_back;
    }

    @Override
    public void setLeft(@StringRes int resId) {
        setLeft(getContext().getResources().getString(resId));
    }

    @Override
    public void setLeft(CharSequence left) {
        if (tv_title_left != null) {
            tv_title_left.setText(left);
            setLeftClick(tv_title_left);
        }
    }

    @Override
    public void setLeftDrawable(Drawable drawable) {
        if (tv_title_left != null) {
            mUiUtils.setTextViewImage(tv_title_left, drawable, 3);
            setLeftClick(tv_title_left);
        }
    }

    @Override
    public TextView getLeft() {
        return tv_title_left;
    }

    @Override
    public void setRightA(@StringRes int resId) {
        setRightA(getContext().getResources().getString(resId));
    }

    @Override
    public void setRightA(CharSequence rightA) {
        if (tv_title_right_a != null) {
            tv_title_right_a.setText(rightA);
            // The right-side buttons share one hook, onRightItemClick, told apart by index: 0 for
            // A, 1 for B, 2 for C, the same index whether the button was set with text or a
            // drawable.
            setRightClick(tv_title_right_a, 0);
        }
    }

    @Override
    public TextView getRightA() {
        return tv_title_right_a;
    }

    @Override
    public void setRightADrawable(Drawable drawable) {
        if (tv_title_right_a != null) {
            mUiUtils.setTextViewImage(tv_title_right_a, drawable, 3);
            setRightClick(tv_title_right_a, 0);
        }
    }

    @Override
    public void setRightB(@StringRes int resId) {
        setRightB(getContext().getResources().getString(resId));
    }

    @Override
    public void setRightB(CharSequence rightB) {
        if (tv_title_right_b != null) {
            tv_title_right_b.setText(rightB);
            setRightClick(tv_title_right_b, 1);
        }
    }

    @Override
    public void setRightBDrawable(Drawable drawable) {
        if (tv_title_right_b != null) {
            mUiUtils.setTextViewImage(tv_title_right_b, drawable, 3);
            setRightClick(tv_title_right_b, 1);
        }
    }

    @Override
    public TextView getRightB() {
        return tv_title_right_b;
    }

    @Override
    public void setRightC(@StringRes int resId) {
        setRightC(getContext().getResources().getString(resId));
    }

    @Override
    public void setRightC(CharSequence rightC) {
        if (tv_title_right_c != null) {
            tv_title_right_c.setText(rightC);
            setRightClick(tv_title_right_c, 2);
        }
    }

    @Override
    public void setRightCDrawable(Drawable drawable) {
        if (tv_title_right_c != null) {
            mUiUtils.setTextViewImage(tv_title_right_c, drawable, 3);
            setRightClick(tv_title_right_c, 2);
        }
    }

    @Override
    public TextView getRightC() {
        return tv_title_right_c;
    }

    /**
     * Empty click hooks for subclasses; each fires only after its title view has been given text
     * or a drawable, because that is what attaches the listener.
     */
    @Override
    public void onTitleClick(View title) {

    }

    @Override
    public void onBackClick(View back) {

    }

    @Override
    public void onLeftClick(View left) {

    }

    @Override
    public void onRightItemClick(View item, int index) {

    }

    /**
     * The index is captured as a final so that each listener keeps its own value; the view is made
     * visible at the same time.
     */
    private void setRightClick(View view, final int index) {
        view.setVisibility(View.VISIBLE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRightItemClick(v, index);
            }
        });
    }

    /**
     * Title, back and left each bind their own hook, so overriding one does not affect the others.
     */
    private void setTitleClick(View view) {
        view.setVisibility(View.VISIBLE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTitleClick(v);
            }
        });
    }

    private void setBackClick(View view) {
        view.setVisibility(View.VISIBLE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClick(v);
            }
        });
    }

    private void setLeftClick(View view) {
        view.setVisibility(View.VISIBLE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLeftClick(v);
            }
        });
    }

    @Override
    public AdapterView getAdapterView() {
        return mAdapterView;
    }

    @Override
    public BaseAdapter<ViewHolder, AdapterData> getAbsAdapter() {
        return mBaseAdapter;
    }

    @Override
    public RecycleAdapter<ViewHolder, AdapterData> getRecAdapter() {
        return mRecycleAdapter;
    }

    @Override
    public PullBase getPullView() {
        return mPullToRefreshBase;
    }

    @Override
    public int getViewTypeCount() {
        // Defaults describe a single-type list: one view type, item count 0 (which both adapters
        // read as "use your own count") and type 0 for every position. A subclass with several row
        // layouts must override getViewTypeCount and getItemViewType together, since AbsListView
        // expects every returned type to be below the count.
        return 1;
    }

    @Override
    public int getItemCount() {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public void hideStateBar() {
        enhance.hideStateBar();
    }

    @Override
    public void showStateBar() {
        enhance.showStateBar();
    }

    @Override
    public void setStateBarColor(int color) {
        enhance.setStateBarColor(color);
    }

    @Override
    public void setStateBarResources(int statusBarRes) {
        enhance.setStateBarResources(statusBarRes);
    }

    @Override
    public void setOrientation(int direction) {
        enhance.setOrientation(direction);
    }

    @Deprecated
    @Override
    public void onOrientationChanged(int direction, boolean isLandscape) {

    }

    @Override
    public int getCurrentOrientation() {
        return enhance.getCurrentOrientation();
    }

    @Override
    public boolean isLandscape() {
        return enhance.isLandscape();
    }

    @Override
    public Handler getHandler() {
        // Returns the private handler, so messages sent directly through it also arrive at
        // onHandlerMessage.
        return mHandler;
    }

    @Override
    public void sendMessage(int what) {
        mHandler.sendEmptyMessage(what);
    }

    @Override
    public void sendMessage(Message msg) {
        mHandler.sendMessage(msg);
    }

    @Override
    public void sendMessage(int what, long delayMillis) {
        mHandler.sendEmptyMessageDelayed(what, delayMillis);
    }

    @Override
    public void sendMessage(Message msg, long delayMillis) {
        mHandler.sendMessageDelayed(msg, delayMillis);
    }

    @Override
    public void removeMessage(int what) {
        // Removes only pending messages with this what; runnables posted with postRunnable stay
        // queued.
        mHandler.removeMessages(what);
    }

    @Override
    public void postRunnable(Runnable runnable) {
        mHandler.post(runnable);
    }

    @Override
    public void postRunnable(Runnable runnable, long uptimeMillis) {
        // postDelayed treats this value as a delay counted from now, whatever the parameter is
        // named.
        mHandler.postDelayed(runnable, uptimeMillis);
    }

    /**
     * Receives every message the private handler processes; empty by default.
     */
    @Override
    public void onHandlerMessage(int what, Bundle data, int arg1, int arg2, Object obj, Message msg) {

    }

    @Deprecated
    @Override
    public String getDefaultBroadcastTag() {
        return null;
    }

    @Deprecated
    @Override
    public void setDefaultBroadcastTag(String defaultBroadcastTag) {

    }

    @Override
    public void sendBroadcastMessage(String tag) {
        // Sending goes through the host; the deprecated receiving hook below is never called from
        // this class.
        enhance.sendBroadcastMessage(tag);
    }

    @Override
    public void sendBroadcastMessage(Intent intent, String tag) {
        enhance.sendBroadcastMessage(intent, tag);
    }

    @Deprecated
    @Override
    public void onBroadcastMessage(Context context, Intent data, String tag) {

    }

    @Override
    public void openCamera(String saveName) {
        enhance.openCamera(saveName);
    }

    @Override
    public void openCameraWithCrop(int aspectRatioX, int aspectRatioY, String saveName) {
        enhance.openCameraWithCrop(aspectRatioX, aspectRatioY, saveName);
    }

    @Override
    public void openGallery(String saveName) {
        enhance.openGallery(saveName);
    }

    @Override
    public void openGalleryWithCrop(int aspectRatioX, int aspectRatioY, String saveName) {
        enhance.openGalleryWithCrop(aspectRatioX, aspectRatioY, saveName);
    }

    @Override
    public void openPictureCrop(Uri srcPicture, int aspectRatioX, int aspectRatioY, String dstPicName, String saveName) {
        enhance.openPictureCrop(srcPicture, aspectRatioX, aspectRatioY, dstPicName, saveName);
    }

    /**
     * 已废弃
     */
    @Deprecated
    @Override
    public void onPictureSelected(String dstPicPath, String saveName) {

    }

    /**
     * Returns null by default; a subclass that shows a list must override it, since both adapters
     * return whatever this gives as the row's holder.
     */
    @Override
    public ViewHolder onMakeViewHolder(ViewGroup parent, int position, int viewType) {
        return null;
    }

    @Override
    public void onBindItemView(ViewHolder holder, int position, AdapterData data, int viewType) {

    }

    @Override
    public Callback.Cancelable httpGet(@NonNull RequestParams params) {
        // The GET overloads fill in defaults step by step, first the default tag and then the
        // flags, ending in httpRequest with HttpMethod.GET; the POST overloads below follow the
        // same chain.
        return httpGet(params, mHttpDefaultTag);
    }

    @Override
    public Callback.Cancelable httpGet(@NonNull RequestParams params, String tag) {
        return httpGet(params, tag, true);
    }

    @Override
    public Callback.Cancelable httpGet(@NonNull RequestParams params, String tag, boolean isMain) {
        return httpGet(params, tag, true, isMain);
    }

    @Override
    public Callback.Cancelable httpGet(@NonNull RequestParams params, String tag, boolean isMain, boolean isOnResume) {
        return httpRequest(HttpMethod.GET, params, tag, isMain, isOnResume);
    }

    @Override
    public Callback.Cancelable httpPost(@NonNull RequestParams params) {
        return httpPost(params, mHttpDefaultTag);
    }

    @Override
    public Callback.Cancelable httpPost(@NonNull RequestParams params, String tag) {
        return httpPost(params, tag, true);
    }

    @Override
    public Callback.Cancelable httpPost(@NonNull RequestParams params, String tag, boolean isMain) {
        return httpPost(params, tag, true, isMain);
    }

    @Override
    public Callback.Cancelable httpPost(@NonNull RequestParams params, String tag, boolean isMain, boolean isOnResume) {
        return httpRequest(HttpMethod.POST, params, tag, isMain, isOnResume);
    }

    @Override
    public Callback.Cancelable httpRequest(@NonNull HttpMethod httpMethod, @NonNull RequestParams params, String tag, boolean isMain, boolean isOnResume) {
        // RequestParams.isCache chooses the callback: CacheCallback for cached requests, otherwise
        // NetCallback. Either constructor registers the request in mActivateHttp and may show the
        // loading dialog before the request starts, because the callback is built as an argument
        // before request runs.
        if (params.isCache()) {
            return x.http().request(httpMethod, params, new CacheCallback(tag, isMain, isOnResume));
        } else {
            return x.http().request(httpMethod, params, new NetCallback(tag, isMain, isOnResume));
        }
    }

    @Override
    public Callback.Cancelable httpGetCallback(@NonNull RequestParams params, @NonNull Callback.CommonCallback callback) {
        return httpRequestCallback(HttpMethod.GET, params, callback);
    }

    @Override
    public Callback.Cancelable httpPostCallback(@NonNull RequestParams params, @NonNull Callback.CommonCallback callback) {
        return httpRequestCallback(HttpMethod.POST, params, callback);
    }

    @Override
    public Callback.Cancelable httpRequestCallback(@NonNull HttpMethod httpMethod, @NonNull RequestParams params, @NonNull Callback.CommonCallback callback) {
        // Bypasses the tracking list, the loading dialog and the onHttp hooks; the caller's
        // callback receives every event directly.
        return x.http().request(httpMethod, params, callback);
    }

    /**
     * Empty hooks for subclasses; the callbacks call onHttpComplete right after onHttpSuccess,
     * onHttpError or onHttpCancelled for each outcome they report.
     */
    @Override
    public void onHttpStart(String tag, boolean isMain) {

    }

    @Override
    public void onHttpSuccess(BaseResult result, String tag, boolean isMain) {

    }

    @Override
    public void onHttpLoading(String tag, long totle, long current, boolean isUploading, boolean isMain) {

    }

    @Override
    public void onHttpError(Throwable ex, boolean isOnCallback, String tag, boolean isMain) {

    }

    @Override
    public void onHttpCancelled(Callback.CancelledException cex, String tag, boolean isMain) {

    }

    @Override
    public void onHttpComplete(String tag, Throwable ex, NetworkInterface.HttpCompleteType completeType, boolean isSuccessful, boolean isMain) {
        // Failed or cancelled requests are logged with their tag and exception; successful ones
        // are not.
        if (!isSuccessful) {
            Log.d("tag = " + tag + ",ex = " + ex);
        }
    }

    @Override
    public boolean isHttpActivate() {
        // True while any request started through httpRequest, main or not, has not yet reached
        // onFinished.
        return mActivateHttp.size() > 0;
    }

    /**
     * True only while at least one null entry, added by a main request, is still in the list.
     * Empty strings from non-main requests do not count here.
     */
    @Override
    public boolean isHttpActivateShowHint() {
        boolean animate = false;
        // Stops at the first null; for ["", null] it returns true on the second entry.
        for (int i = 0; i < mActivateHttp.size(); i++) {
            if (mActivateHttp.get(i) == null) {
                animate = true;
                break;
            }
        }
        return animate;
    }

    /**
     * Removes at most one entry per call: the first null entry when isMain is true, otherwise
     * the first non-null entry. If no entry matches, the list is left unchanged.
     */
    private synchronized void removeHttp(boolean isMain) {
        for (int i = 0; i < mActivateHttp.size(); i++) {
            if ((mActivateHttp.get(i) == null && isMain) || (mActivateHttp.get(i) != null && !isMain)) {
                // The break right after the removal keeps the loop from reading shifted indexes.
                // For example, with ["", null, ""] isMain false removes index 0, leaving [null,
                // ""], and isMain true removes index 1, leaving ["", ""].
                mActivateHttp.remove(i);
                break;
            }
        }
    }

    /**
     * Callback for uncached requests: its constructor registers the request and, for a main
     * request, shows the loading dialog, and onFinished undoes both. Success hooks fire only when
     * both the result and its inner result are non-null; otherwise neither onHttpSuccess nor
     * onHttpComplete runs, though onFinished still does.
     */
    private class NetCallback implements Callback.CommonCallback<BaseResult>, Callback.ProgressCallback<BaseResult> {
        private String tag;
        private boolean isMain;
        private boolean isOnResume;

        public NetCallback(String tag, boolean isMain, boolean isOnResume) {
            this.tag = tag;
            this.isMain = isMain;
            this.isOnResume = isOnResume;
            // null marks a main request and "" any other, so isHttpActivateShowHint can tell them
            // apart with a null check alone.
            mActivateHttp.add(isMain ? null : "");
            if (isMain) {
                // With isMain true the context must be a BaseActivity or BaseAppActivity; any
                // other context makes the else-branch cast throw a ClassCastException.
                if (PopupWindow.this.getContext() instanceof BaseActivity) {
                    ((BaseActivity) PopupWindow.this.getContext()).showNetLoadingDialog();
                } else {
                    ((BaseAppActivity) PopupWindow.this.getContext()).showNetLoadingDialog();
                }
            }
        }

        @Override
        public void onWaiting() {

        }

        @Override
        public void onStarted() {
            onHttpStart(tag, isOnResume);
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            onHttpLoading(tag, total, current, isUploading, isOnResume);
        }

        @Override
        public void onSuccess(BaseResult result) {
            if (result != null && result.getResult() != null) {
                onHttpSuccess(result, tag, isOnResume);
                onHttpComplete(tag, null, NetworkInterface.HttpCompleteType.SUCCEED, true, isOnResume);
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            onHttpError(ex, isOnCallback, tag, isOnResume);
            onHttpComplete(tag, ex, NetworkInterface.HttpCompleteType.ERROR, false, isOnResume);
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {
            onHttpCancelled(cex, tag, isOnResume);
            onHttpComplete(tag, cex, NetworkInterface.HttpCompleteType.CANCEL, false, isOnResume);
        }

        @Override
        public void onFinished() {
            // Hides the dialog only for main requests, mirroring the constructor, then removes one
            // entry of the same kind. It removes the first matching entry, not necessarily the one
            // this request added, which makes no difference because entries of one kind are
            // identical.
            if (isMain) {
                if (PopupWindow.this.getContext() instanceof BaseActivity) {
                    ((BaseActivity) PopupWindow.this.getContext()).hideNetLoadingDialog();
                } else {
                    ((BaseAppActivity) PopupWindow.this.getContext()).hideNetLoadingDialog();
                }
            }
            removeHttp(isMain);
        }
    }

    /**
     * Same tracking, dialog handling and hook routing as NetCallback, used for requests whose
     * params ask for caching.
     */
    private class CacheCallback implements Callback.CacheCallback<BaseResult>, Callback.ProgressCallback<BaseResult> {
        private String tag;
        private boolean isMain;
        private boolean isOnResume;

        public CacheCallback(String tag, boolean isMain, boolean isOnResume) {
            this.tag = tag;
            this.isMain = isMain;
            this.isOnResume = isOnResume;
            mActivateHttp.add(isMain ? null : "");
            if (isMain) {
                if (PopupWindow.this.getContext() instanceof BaseActivity) {
                    ((BaseActivity) PopupWindow.this.getContext()).showNetLoadingDialog();
                } else {
                    ((BaseAppActivity) PopupWindow.this.getContext()).showNetLoadingDialog();
                }
            }
        }

        @Override
        public boolean onCache(BaseResult result) {
            // A usable cached result is delivered through onSuccess, so the hooks fire just as for
            // a network result; the returned boolean tells xutils whether the cached result was
            // accepted.
            boolean is = false;
            if (result != null && result.getResult() != null) {
                onSuccess(result);
                is = true;
            }
            return is;
        }

        @Override
        public void onWaiting() {

        }

        @Override
        public void onStarted() {
            onHttpStart(tag, isOnResume);
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            onHttpLoading(tag, total, current, isUploading, isOnResume);
        }

        @Override
        public void onSuccess(BaseResult result) {
            if (result != null && result.getResult() != null) {
                onHttpSuccess(result, tag, isOnResume);
                onHttpComplete(tag, null, NetworkInterface.HttpCompleteType.SUCCEED, true, isOnResume);
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            onHttpError(ex, isOnCallback, tag, isOnResume);
            onHttpComplete(tag, ex, NetworkInterface.HttpCompleteType.ERROR, false, isOnResume);
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {
            onHttpCancelled(cex, tag, isOnResume);
            onHttpComplete(tag, cex, NetworkInterface.HttpCompleteType.CANCEL, false, isOnResume);
        }

        @Override
        public void onFinished() {
            if (isMain) {
                if (PopupWindow.this.getContext() instanceof BaseActivity) {
                    ((BaseActivity) PopupWindow.this.getContext()).hideNetLoadingDialog();
                } else {
                    ((BaseAppActivity) PopupWindow.this.getContext()).hideNetLoadingDialog();
                }
            }
            removeHttp(isMain);
        }
    }

    /**
     * Forwards every message to onHandlerMessage, unpacked into what, data, arg1, arg2 and obj,
     * with the original message passed along too; Message.getData creates an empty Bundle when
     * none was set, so data is never null.
     */
    private class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            onHandlerMessage(msg.what, msg.getData(), msg.arg1, msg.arg2, msg.obj, msg);
        }
    }
}
