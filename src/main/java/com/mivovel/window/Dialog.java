/*
 * Gives a dialog the same Enhance toolkit the app's activities offer: a title bar with title,
 * back, left and three right slots, an optional list or recycler wired to overridable item hooks,
 * a message handler, and GET/POST helpers. Toasts, data, status bar, orientation, broadcasts and
 * picture picking are forwarded to the hosting context, which the constructor keeps only when it
 * implements Enhance. The title views and the adapter are looked up in setContentView(int), so the
 * layout must be set before title or adapter calls have any effect. Each request made through
 * httpRequest gets a CacheCallback or NetCallback that records it in mActivateHttp, shows and
 * hides the host's loading dialog, and routes events to the onHttp* hooks that subclasses
 * override.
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
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.annotation.StyleRes;
import android.support.annotation.DrawableRes;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
 * The type parameters choose the adapter view type, the holder type returned by onMakeViewHolder
 * and the item type passed to onBindItemView; the cast to AdapterView in initAdapterView is
 * unchecked because of erasure, so a wrong choice only fails where getAdapterView's result is
 * used.
 */
public class Dialog<AdapterView extends View,ViewHolder extends com.mivovel.adapter.ViewHolder,AdapterData> extends android.app.Dialog implements Enhance<AdapterView,ViewHolder,AdapterData> {
    /**
     * Tag for httpGet and httpPost calls that give none, built from FUtils' class name plus
     * ".HttpTag"; being static, it is shared by every untagged request from every dialog.
     */
    private static final String mHttpDefaultTag = FUtils.class.getName() + ".HttpTag";

    /**
     * Host context seen as Enhance, or null when the context does not implement it; every
     * forwarding method below dereferences it, so those calls need such a context.
     */
    private Enhance enhance;

    /**
     * Shared ViewUtils instance, used to put drawables on the title-bar text views.
     */
    private ViewUtils mUiUtils;

    /**
     * Title-bar views are found by id in setContentView(int); each stays null when the layout
     * lacks that id, and the matching setters then do nothing.
     */
    private View title_layout;
    private TextView tv_title_text;
    private TextView tv_title_back;
    private TextView tv_title_left;
    private TextView tv_title_right_a;
    private TextView tv_title_right_b;
    private TextView tv_title_right_c;

    /**
     * View under R.id.f_adapter_view, unwrapped from a PullBase when wrapped; null when the layout
     * has no such id.
     */
    private AdapterView mAdapterView;
    /**
     * At most one of these two adapters is created, depending on whether the adapter view is an
     * AbsListView or a RecyclerView.
     */
    private BaseAdapter<ViewHolder,AdapterData> mBaseAdapter;
    private RecycleAdapter<ViewHolder,AdapterData> mRecycleAdapter;
    /**
     * Set only when the view under R.id.f_adapter_view is a PullBase wrapper.
     */
    private PullBase mPullToRefreshBase;

    /**
     * Gate for onBackPressed; starts true, so the back key reaches the platform handling until
     * setBackble(false) is called.
     */
    private boolean isBackble;

    /**
     * Created in the constructor and bound to that thread's Looper; every sendMessage and
     * postRunnable goes through it and ends in onHandlerMessage.
     */
    private MessageHandler mHandler;

    // null entries are requests showing the loading hint, "" entries are silent ones
    private ArrayList<Object> mActivateHttp;

    public Dialog(Context context) {
        // The one-argument form uses the R.style.Dialog_Transparent theme.
        this(context, R.style.Dialog_Transparent);
    }

    public Dialog(Context context, @StyleRes int themeResId) {
        super(context, themeResId);

        // Only an Enhance context is kept; any other context leaves enhance null.
        if(context instanceof Enhance) {
            enhance = (Enhance)context;
        }

        isBackble = true;

        mActivateHttp = new ArrayList<>();
        mUiUtils = ViewUtils.get();

        mActivateHttp = new ArrayList<>();
        // The no-argument Handler constructor binds to the current thread's Looper, so the dialog
        // must be constructed on a thread that has one, usually the main thread.
        mHandler = new MessageHandler();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Only this int overload looks up the title views and wires the adapter; a dialog given
        // its content through setContentView(View) gets neither.
        super.setContentView(layoutResID);

        title_layout = this.findViewById(R.id.f_title_layout);
        tv_title_text = (TextView)this.findViewById(R.id.f_title_text);
        tv_title_back = (TextView)this.findViewById(R.id.f_title_back);
        tv_title_left = (TextView)this.findViewById(R.id.f_title_left);
        tv_title_right_a = (TextView)this.findViewById(R.id.f_title_right_a);
        tv_title_right_b = (TextView)this.findViewById(R.id.f_title_right_b);
        tv_title_right_c = (TextView)this.findViewById(R.id.f_title_right_c);

        // Adapter wiring runs after inflation so it can find R.id.f_adapter_view in the same
        // layout.
        initAdapterView();
    }

    @Override
    public Enhance getEnhance() {
        return enhance;
    }

    public void setBackble(boolean isBackble) {
        this.isBackble = isBackble;
    }

    public boolean isBackble() {
        return isBackble;
    }

    @Override
    public void onBackPressed() {
        // With isBackble false the back key is swallowed and the dialog stays up.
        if(isBackble()) {
            super.onBackPressed();
        }
    }

    public void setWindow(int width,int height,int gravity) {
        // A fresh LayoutParams replaces the window's attributes, so fields not set here take that
        // object's defaults rather than the window's current values; width and height take pixel
        // sizes or the MATCH_PARENT/WRAP_CONTENT constants.
        WindowManager.LayoutParams wl = new WindowManager.LayoutParams();
        wl.gravity = gravity;
        wl.width = width;
        wl.height = height;

        this.getWindow().setAttributes(wl);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean result = false;
        // The menu key goes to onMenuPressed and its result is returned as the handled flag; every
        // other key goes to the platform handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                result = onMenuPressed();
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    /**
     * Subclass hook; the default false leaves the menu key unhandled.
     */
    protected boolean onMenuPressed() {
        return false;
    }

    /**
     * Data and toast calls are passed straight to the host Enhance with their arguments unchanged.
     */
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
    public void showToast(@NonNull String message, int duration, int bgColor) {
        enhance.showToast(message, duration, bgColor);
    }

    @Override
    public void showToast(@NonNull String message, int duration, @DrawableRes int icon, int bgColor) {
        enhance.showToast(message, duration, icon, bgColor);
    }

    @Override
    public void showToast(@NonNull String message, int duration, Drawable icon, int bgColor) {
        enhance.showToast(message, duration, icon, bgColor);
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

    /**
     * Empty hook; no code in this class calls it.
     */
    @Override
    public void onViewComplete() {}

    /**
     * 设置标题
     *
     * @param resid
     */
    @Override
    public void setTitle(@StringRes int resid) {
        // Resolves the string resource and goes through setTitle(CharSequence), so the same
        // missing-view check applies.
        setTitle(getContext().getResources().getString(resid));
    }

    /**
     * 设置标题
     *
     * @param title
     */
    @Override
    public void setTitle(CharSequence title) {
        // Ignored when the layout has no f_title_text view or setContentView(int) has not run;
        // otherwise the title is made visible and its click goes to onTitleClick.
        if (tv_title_text != null) {
            tv_title_text.setText(title);
            setTitleClick(tv_title_text);
        }
    }

    /**
     * 获取标题TextView
     *
     * @return
     */
    @Override
    public TextView getTitleView() {
        return tv_title_text;
    }

    /**
     * 获取标题布局View
     *
     * @return
     */
    @Override
    public View getTitleLayout() {
        return title_layout;
    }

    /**
     * 设置标题背景
     *
     * @param background
     */
    @Override
    public void setTitleBackground(Drawable background) {
        // View.setBackground only exists from API 16, so older devices use setBackgroundDrawable.
        if (title_layout != null) {
            if (Build.VERSION.SDK_INT < 16) {
                title_layout.setBackgroundDrawable(background);
            } else {
                title_layout.setBackground(background);
            }
        }
    }

    /**
     * 设置标题背景
     *
     * @param resid
     */
    @Override
    public void setTitleBackground(int resid) {
        if (title_layout != null) {
            title_layout.setBackgroundResource(resid);
        }
    }

    @Override
    public void setTitleDrawable(Drawable drawable) {
        if (tv_title_text != null) {
            // Like setTitle, this also makes the title view visible and wires its click.
            mUiUtils.setTextViewImage(tv_title_text, drawable, 3);
            setTitleClick(tv_title_text);
        }
    }

    /**
     * 设置返回
     *
     * @param resid
     */
    @Override
    public void setBack(@StringRes int resid) {
        setBack(getContext().getResources().getString(resid));
    }

    /**
     * 设置返回
     *
     * @param backText
     */
    @Override
    public void setBack(CharSequence backText) {
        // Showing the back text also makes the view visible and routes its click to onBackClick.
        if (tv_title_back != null) {
            tv_title_back.setText(backText);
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

    /**
     * 获取返回TextView
     *
     * @return
     */
    @Override
    public TextView getBack() {
        return tv_title_back;
    }

    /**
     * 设置左边文本
     *
     * @param resid
     */
    @Override
    public void setLeft(@StringRes int resid) {
        setLeft(getContext().getResources().getString(resid));
    }

    /**
     * 设置左边文本
     *
     * @param leftText
     */
    @Override
    public void setLeft(CharSequence leftText) {
        // Setting left text makes the view visible and routes its click to onLeftClick.
        if (tv_title_left != null) {
            tv_title_left.setText(leftText);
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

    /**
     * 获取左边TextView
     *
     * @return
     */
    @Override
    public TextView getLeft() {
        return tv_title_left;
    }

    /**
     * 设置右A
     *
     * @param resId
     */
    @Override
    public void setRightA(@StringRes int resId) {
        setRightA(getContext().getResources().getString(resId));
    }

    /**
     * 设置右A
     *
     * @param rightA
     */
    @Override
    public void setRightA(CharSequence rightA) {
        if (tv_title_right_a != null) {
            tv_title_right_a.setText(rightA);
            // Index 0 marks right A in onRightItemClick; the B and C setters pass 1 and 2.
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

    /**
     * 设置右B
     *
     * @param resId
     */
    @Override
    public void setRightB(@StringRes int resId) {
        setRightB(getContext().getResources().getString(resId));
    }

    /**
     * 设置右B
     *
     * @param rightB
     */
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

    /**
     * 设置右C
     *
     * @param resId
     */
    @Override
    public void setRightC(@StringRes int resId) {
        setRightC(getContext().getResources().getString(resId));
    }

    /**
     * 设置右C
     *
     * @param rightC
     */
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
     * Click hooks for the title-bar slots; the listeners installed by the setters call them, and
     * these defaults do nothing.
     */
    @Override
    public void onTitleClick(View view) {
    }

    @Override
    public void onBackClick(View view) {
    }

    @Override
    public void onLeftClick(View view) {
    }

    @Override
    public void onRightItemClick(View view, int rightType) {
    }

    /**
     * Making the view visible here means a slot hidden in the layout appears as soon as text or a
     * drawable is set; each call replaces the previous listener, and rightType is captured and
     * passed back unchanged.
     */
    private void setRightClick(View view, final int rightType) {
        view.setVisibility(View.VISIBLE);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onRightItemClick(v, rightType);
            }
        });
    }

    private void setTitleClick(View view) {
        view.setVisibility(View.VISIBLE);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onTitleClick(view);
            }
        });
    }

    private void setBackClick(View view) {
        view.setVisibility(View.VISIBLE);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onBackClick(view);
            }
        });
    }

    private void setLeftClick(View view) {
        view.setVisibility(View.VISIBLE);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onLeftClick(view);
            }
        });
    }

    /*******************************************************************************
     * 适配器功能
     ******************************************************************************/

    private void initAdapterView() {
        // Only the view under R.id.f_adapter_view is wired; a PullBase wrapper is remembered and
        // swapped for its inner pull view before the type checks.
        View adapterView = this.findViewById(R.id.f_adapter_view);
        if (adapterView != null) {
            if (adapterView instanceof PullBase) {
                mPullToRefreshBase = (PullBase) adapterView;
                adapterView = mPullToRefreshBase.getPullView();
            }

            // An AbsListView gets a BaseAdapter whose item hooks all call back into this dialog's
            // overridable methods.
            if (adapterView instanceof AbsListView) {
                AbsListView lv = (AbsListView) adapterView;
                mBaseAdapter = new BaseAdapter<ViewHolder, AdapterData>() {

                    @Override
                    public ViewHolder onMakeViewHolder(ViewGroup parent, int position, int viewType) {
                        return Dialog.this.onMakeViewHolder(parent, position, viewType);
                    }

                    @Override
                    public void onBindItemView(ViewHolder holder, int position,
                                               AdapterData data, int viewType) {
                        Dialog.this.onBindItemView(holder, position, data, viewType);
                    }

                    @Override
                    public int getCount() {
                        // A zero from this dialog's getItemCount falls back to the adapter's own
                        // count; for example a subclass returning 5 gets 5 rows, while the default
                        // 0 leaves the count to the adapter.
                        int count = Dialog.this.getItemCount();
                        return count == 0 ? super.getCount() : count;
                    }

                    @Override
                    public int getViewTypeCount() {
                        return Dialog.this.getViewTypeCount();
                    }

                    @Override
                    public int getItemViewType(int position) {
                        return Dialog.this.getItemViewType(position);
                    }
                };
                lv.setAdapter(mBaseAdapter);
            } else if (adapterView instanceof RecyclerView) {
                RecyclerView rv = (RecyclerView) adapterView;
                mRecycleAdapter = new RecycleAdapter<ViewHolder, AdapterData>() {

                    @Override
                    public ViewHolder onMakeViewHolder(ViewGroup parent, int position, int viewType) {
                        return Dialog.this.onMakeViewHolder(parent, position, viewType);
                    }

                    @Override
                    public void onBindItemView(ViewHolder holder, int position, AdapterData data, int viewType) {
                        Dialog.this.onBindItemView(holder, position, data, viewType);
                    }

                    @Override
                    public int getItemCount() {
                        int count = Dialog.this.getItemCount();
                        // Same fallback as the list adapter: zero here defers to RecycleAdapter's
                        // own item count.
                        return count == 0 ? super.getItemCount() : count;
                    }

                    @Override
                    public int getItemViewType(int position) {
                        return Dialog.this.getItemViewType(position);
                    }
                };
                rv.setAdapter(mRecycleAdapter);
            }

            // Unchecked cast to the type parameter; a mismatch shows only where getAdapterView's
            // result is used.
            mAdapterView = (AdapterView) adapterView;
        }
    }

    @Override
    public AdapterView getAdapterView() {
        return mAdapterView;
    }

    @Override
    public BaseAdapter<ViewHolder,AdapterData> getAbsAdapter() {
        return mBaseAdapter;
    }

    @Override
    public RecycleAdapter<ViewHolder,AdapterData> getRecAdapter() {
        return mRecycleAdapter;
    }

    @Override
    public PullBase getPullView() {
        return mPullToRefreshBase;
    }

    /**
     * Defaults describe an empty single-type list: no holder, no binding, zero items and view type
     * 0.
     */
    @Override
    public ViewHolder onMakeViewHolder(ViewGroup parent, int position, int viewType) {
        return null;
    }

    @Override
    public void onBindItemView(ViewHolder holder, int position, AdapterData data, int viewType) {}

    /**
     * Read only by the AbsListView adapter; every value from getItemViewType must lie between 0
     * and this count minus 1, as ListView requires.
     */
    @Override
    public int getViewTypeCount() {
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

    /*************************************************************************
     * StateBar Function
     ***********************************************************************/

    /**
     * 隐藏StateBar
     */
    @Override
    public void hideStateBar() {
        // Status bar and orientation calls are forwarded to the host Enhance unchanged.
        enhance.hideStateBar();
    }

    /**
     * 显示StateBar
     */
    @Override
    public void showStateBar() {
        enhance.showStateBar();
    }

    /**
     * 设置StateBar颜色
     *
     * @param bgColor
     */
    @Override
    public void setStateBarColor(int bgColor) {
        enhance.setStateBarColor(bgColor);
    }

    /**
     * 设置StateBar资源
     *
     * @param resId
     */
    @Override
    public void setStateBarResources(int resId) {
        enhance.setStateBarResources(resId);
    }

    /**
     * 设置横竖屏
     *
     * @param orientation
     */
    @Override
    public void setOrientation(int orientation) {
        enhance.setOrientation(orientation);
    }

    /**
     * Deprecated empty hook; this class never calls it.
     */
    @Deprecated
    @Override
    public void onOrientationChanged(int newConfig, boolean landscape) {
    }

    @Override
    public int getCurrentOrientation() {
        return enhance.getCurrentOrientation();
    }

    @Override
    public boolean isLandscape() {
        return enhance.isLandscape();
    }

    /*************************************************************************
     * Message Handler Function
     *************************************************************************/

    @Override
    public Handler getHandler() {
        return mHandler;
    }

    @Override
    public void sendMessage(int what) {
        // Message helpers delegate to mHandler, so messages are handled on the thread that
        // constructed the dialog.
        mHandler.sendEmptyMessage(what);
    }

    @Override
    public void sendMessage(Message msg) {
        mHandler.sendMessage(msg);
    }

    @Override
    public void sendMessage(int what, long delayMillis) {
        // The delay is in milliseconds; removeMessage drops only pending messages with that what
        // code.
        mHandler.sendEmptyMessageDelayed(what, delayMillis);
    }

    @Override
    public void sendMessage(Message msg, long delayMillis) {
        mHandler.sendMessageDelayed(msg, delayMillis);
    }

    @Override
    public void removeMessage(int what) {
        mHandler.removeMessages(what);
    }

    @Override
    public void postRunnable(Runnable runnable) {
        mHandler.post(runnable);
    }

    @Override
    public void postRunnable(Runnable runnable, long delayMillis) {
        mHandler.postDelayed(runnable, delayMillis);
    }

    @Override
    public void onHandlerMessage(int what, Bundle bundle, int arg1, int arg2, Object obj, Message msg) {
    }

    /**
     * Unpacks each message into onHandlerMessage, so subclasses override that hook instead of
     * subclassing Handler.
     */
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message.getData() creates an empty Bundle when none was set, so the bundle argument
            // is never null.
            onHandlerMessage(msg.what, msg.getData(), msg.arg1, msg.arg2, msg.obj, msg);
        }
    }

    /*************************************************************************
     * Broadcast Function
     *************************************************************************/

    /**
     * 获取默认广播Tag
     *
     * @return
     */
    @Deprecated
    @Override
    public String getDefaultBroadcastTag() {
        // Deprecated: always returns null here, and the setter below stores nothing.
        return null;
    }

    /**
     * 设置默认广播Tag
     *
     * @param defaultBroadcastTag
     */
    @Deprecated
    @Override
    public void setDefaultBroadcastTag(String defaultBroadcastTag) {
    }

    /**
     * 发送广播
     *
     * @param tag
     */
    @Override
    public void sendBroadcastMessage(String tag) {
        // Broadcasts are sent by the host Enhance; this dialog's own onBroadcastMessage is an
        // empty deprecated hook.
        enhance.sendBroadcastMessage(tag);
    }

    /**
     * 发送广播
     *
     * @param intent
     * @param tag
     */
    @Override
    public void sendBroadcastMessage(Intent intent, String tag) {
        enhance.sendBroadcastMessage(intent, tag);
    }

    @Override
    @Deprecated
    public void onBroadcastMessage(Context context, Intent intent, String tag) {
    }

    /*************************************************************************
     * Utils
     *************************************************************************/

    /**
     * 打开相机进行拍照并回调onPictureSelected(String,String)
     * <pre>如果需要剪切使用openCameraWithCrop(int,int,String)</pre>
     *
     * @param tag 回调时使用
     */
    @Override
    public void openCamera(String tag) {
        // Picture requests are forwarded to the host Enhance with the tag unchanged; this dialog's
        // onPictureSelected is an empty deprecated hook.
        enhance.openCamera(tag);
    }

    /**
     * 打开相机进行拍照并回调onPictureSelected(String,String),可剪切的比例一般
     * <pre>如果不需要剪切用openCamera(String)</pre>
     *
     * @param scaleW 剪切的比例
     * @param scaleH 剪切的比例
     * @param tag    回调时使用
     */
    @Override
    public void openCameraWithCrop(int scaleW, int scaleH, String tag) {
        enhance.openCameraWithCrop(scaleW, scaleH, tag);
    }

    /**
     * 打开相册进行选择并回调onPictureSelected(String,String)
     * <pre>如果需要剪切使用openGalleryWithCrop(int,int,String)</pre>
     *
     * @param tag 回调时使用
     */
    @Override
    public void openGallery(String tag) {
        enhance.openGallery(tag);
    }

    /**
     * 打开相册进行选择并回调onPictureSelected(String,String),可剪切的比例一般
     * <pre>如果不需要剪切用openGallery(String)</pre>
     *
     * @param scaleW 剪切的比例
     * @param scaleH 剪切的比例
     * @param tag    回调时使用
     */
    @Override
    public void openGalleryWithCrop(int scaleW, int scaleH, String tag) {
        enhance.openGalleryWithCrop(scaleW, scaleH, tag);
    }

    /**
     * 打开剪切并回调onPictureSelected()
     *
     * @param uri    需要剪切的uri
     * @param scaleW 剪切的比例
     * @param scaleH 剪切的比例
     * @param path
     * @param tag    回调时使用
     */
    @Override
    public void openPictureCrop(Uri uri, int scaleW, int scaleH, String path, String tag) {
        enhance.openPictureCrop(uri, scaleW, scaleH, path, tag);
    }

    /**
     * 返回的图片操作
     *
     * @param path
     * @param tag
     */
    @Override
    @Deprecated
    public void onPictureSelected(String path, String tag) {
    }

    /*************************************************************************
     * HttpUtils Function
     ***********************************************************************/

    /**
     * Http Get 请求
     *
     * @param params
     * @return 请求句柄
     */
    @Override
    public Callback.Cancelable httpGet(@NonNull RequestParams params) {
        // Default chain: httpGet(params) adds mHttpDefaultTag, then isCache true, then isShowHubDg
        // true, ending at httpRequest(GET, params, tag, true, true).
        return httpGet(params, mHttpDefaultTag);
    }

    /**
     * Http GET 请求
     *
     * @param params
     * @param httpTag 标记
     * @return 请求句柄
     */
    @Override
    public Callback.Cancelable httpGet(@NonNull RequestParams params, String httpTag) {
        // The two-argument form passes true as isCache, not as the hint flag.
        return httpGet(params, httpTag, true);
    }

    /**
     * Http GET 请求,请求时显示加载圈
     *
     * @param params
     * @param httpTag 标记
     * @param isCache
     * @return 请求句柄
     */
    @Override
    public Callback.Cancelable httpGet(@NonNull RequestParams params, String httpTag, boolean isCache) {
        // The three-argument form always shows the loading hint.
        return httpGet(params, httpTag, true, isCache);
    }

    /**
     * Http GET 请求
     *
     * @param params
     * @param httpTag     标记
     * @param isShowHubDg 是否自动请求时显示加载圈
     * @param isCache
     * @return 请求句柄
     */
    @Override
    public Callback.Cancelable httpGet(@NonNull RequestParams params, String httpTag, boolean isShowHubDg, boolean isCache) {
        return httpRequest(HttpMethod.GET, params, httpTag, isShowHubDg, isCache);
    }

    /**
     * Http POST 请求
     *
     * @param params
     * @return 请求句柄
     */
    @Override
    public Callback.Cancelable httpPost(@NonNull RequestParams params) {
        // Same chain as httpGet: default tag, isCache true, hint shown, ending at
        // httpRequest(POST, params, tag, true, true).
        return httpPost(params, mHttpDefaultTag);
    }

    /**
     * Http POST 请求
     *
     * @param params
     * @param httpTag 标记
     * @return 请求句柄
     */
    @Override
    public Callback.Cancelable httpPost(@NonNull RequestParams params, String httpTag) {
        return httpPost(params, httpTag, true);
    }

    /**
     * Http POST 请求,请求时显示加载圈
     *
     * @param params
     * @param httpTag 标记
     * @param isCache
     * @return 请求句柄
     */
    @Override
    public Callback.Cancelable httpPost(@NonNull RequestParams params, String httpTag, boolean isCache) {
        // The three-argument POST form always shows the loading hint.
        return httpPost(params, httpTag, true, isCache);
    }

    /**
     * Http POST 请求
     *
     * @param params
     * @param httpTag     标记
     * @param isShowHubDg 是否自动请求时显示加载圈
     * @param isCache
     * @return 请求句柄
     */
    @Override
    public Callback.Cancelable httpPost(@NonNull RequestParams params, String httpTag, boolean isShowHubDg, boolean isCache) {
        return httpRequest(HttpMethod.POST, params, httpTag, isShowHubDg, isCache);
    }

    /**
     * Http 请求
     *
     * @param method      请求的方式
     * @param params
     * @param httpTag     标记
     * @param isShowHubDg 是否自动请求时显示加载圈
     * @param isCache
     * @return
     */
    @Override
    public Callback.Cancelable httpRequest(@NonNull HttpMethod method, @NonNull RequestParams params, String httpTag, boolean isShowHubDg, boolean isCache) {
        // The callback type is chosen by params.isCache(), while the isCache argument is only
        // carried into the onHttp* hooks; building either callback registers the request and may
        // open the loading dialog before x.http() sends it.
        return x.http().request(method, params, params.isCache() ?
                new CacheCallback(httpTag, isShowHubDg, isCache) :
                new NetCallback(httpTag, isShowHubDg, isCache));
    }

    /**
     * 使用GET方式请求
     *
     * @param params
     * @param callback
     * @return
     */
    @Override
    public Callback.Cancelable httpGetCallback(@NonNull RequestParams params, @NonNull Callback.CommonCallback callback) {
        // The callback variants skip mActivateHttp, the loading dialog and the onHttp* hooks; the
        // given callback receives every event directly.
        return httpRequestCallback(HttpMethod.GET, params, callback);
    }

    /**
     * 使用POST方式请求
     *
     * @param params
     * @param callback
     * @return
     */
    @Override
    public Callback.Cancelable httpPostCallback(@NonNull RequestParams params, @NonNull Callback.CommonCallback callback) {
        return httpRequestCallback(HttpMethod.POST, params, callback);
    }

    /**
     * 使用请求请求
     *
     * @param method
     * @param params
     * @param callback
     * @return
     */
    @Override
    public Callback.Cancelable httpRequestCallback(@NonNull HttpMethod method, @NonNull RequestParams params, @NonNull Callback.CommonCallback callback) {
        return x.http().request(method, params, callback);
    }

    /**
     * Http 请求开始被调用
     *
     * @param httpTag 标记
     * @param isCache
     */
    @Override
    public void onHttpStart(String httpTag, boolean isCache) {
    }

    /**
     * Http请求成功
     *
     * @param result  请求成功的保存参数
     * @param httpTag 标记
     * @param isCache
     */
    @Override
    public void onHttpSuccess(BaseResult result, String httpTag, boolean isCache) {
    }

    @Override
    public void onHttpLoading(String httpTag, long total, long current, boolean isDownloading, boolean isCache) {
    }

    @Override
    public void onHttpError(Throwable ex, boolean isOnCallback, String httpTag, boolean isCache) {
    }

    @Override
    public void onHttpCancelled(Callback.CancelledException cex, String httpTag, boolean isCache) {
    }

    @Override
    public void onHttpComplete(String httpTag, Throwable ex, NetworkInterface.HttpCompleteType httpCompleteType, boolean isSuccess, boolean isCache) {
        // Only failures are logged; a successful completion arrives with ex null and isSuccess
        // true.
        if (!isSuccess) {
            Log.d("tag = " + httpTag + ",ex = " + ex);
        }
    }

    @Override
    public boolean isHttpActivate() {
        // True while any request started through httpRequest has not yet reached its callback's
        // onFinished.
        return mActivateHttp.size() > 0;
    }

    @Override
    public boolean isHttpActivateShowHint() {
        // Scans for a null entry, which marks a running request that opened the loading dialog;
        // for example entries ["", null] give true and [""] gives false.
        boolean result = false;
        for (int i = 0; i < mActivateHttp.size(); i++) {
            if (mActivateHttp.get(i) == null) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Removes the first entry of the matching kind, a null when isShowHubDg is true and otherwise
     * a "" entry; entries of one kind are interchangeable, so it does not matter which request
     * added it.
     */
    private synchronized void removeHttp(boolean isShowHubDg) {
        for (int i = 0; i < mActivateHttp.size(); i++) {
            if ((mActivateHttp.get(i) == null && isShowHubDg) ||
                    (mActivateHttp.get(i) != null && !isShowHubDg)) {
                mActivateHttp.remove(i);
                break;
            }
        }
    }

    /**
     * Callback for requests whose params ask for caching; it behaves like NetCallback and adds
     * onCache.
     */
    private class CacheCallback implements Callback.CacheCallback<BaseResult>, Callback.ProgressCallback<BaseResult> {
        private String httpTag;
        private boolean isShowHubDg;
        private boolean isCache;

        public CacheCallback(String httpTag, boolean isShowHubDg, boolean isCache) {
            this.httpTag = httpTag;
            this.isShowHubDg = isShowHubDg;
            this.isCache = isCache;

            // Registration happens at construction, so isHttpActivate is already true when
            // httpRequest returns.
            mActivateHttp.add(isShowHubDg ? null : "");

            if(isShowHubDg) {
                // The loading dialog belongs to the host activity; the cast needs the context to
                // be a BaseActivity or a BaseAppActivity.
                if(getContext() instanceof BaseActivity) {
                    ((BaseActivity)getContext()).showNetLoadingDialog();
                } else {
                    ((BaseAppActivity)getContext()).showNetLoadingDialog();
                }
            }
        }

        @Override
        public boolean onCache(BaseResult result) {
            // Returns true only when the cached result and its payload are non-null, after
            // delivering it through onSuccess as a normal success; otherwise returns false and
            // delivers nothing.
            boolean isNull = false;
            if (result != null && result.getResult() != null) {
                onSuccess(result);
                isNull = true;
            }
            return isNull;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onSuccess(BaseResult result) {
            // A null result or null getResult() is dropped: neither onHttpSuccess nor
            // onHttpComplete runs for it.
            if (result != null && result.getResult() != null) {
                onHttpSuccess(result, httpTag, isCache);
                onHttpComplete(httpTag, null, NetworkInterface.HttpCompleteType.SUCCEED, true, isCache);
            }
        }

        @Override
        public void onWaiting() {
        }

        @Override
        public void onStarted() {
            // Start and progress events are forwarded with this request's tag and isCache flag.
            onHttpStart(httpTag, isCache);
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {
            // Cancel and error each call their own hook first, then onHttpComplete with the
            // matching type and isSuccess false.
            onHttpCancelled(cex, httpTag, isCache);
            onHttpComplete(httpTag, cex, NetworkInterface.HttpCompleteType.CANCEL, false, isCache);
        }

        @Override
        public void onFinished() {
            // Hides the loading dialog only if this request opened it, then drops one matching
            // entry from mActivateHttp.
            if(isShowHubDg) {
                if(getContext() instanceof BaseActivity) {
                    ((BaseActivity)getContext()).hideNetLoadingDialog();
                } else {
                    ((BaseAppActivity)getContext()).hideNetLoadingDialog();
                }
            }

            removeHttp(isShowHubDg);
        }

        @Override
        public void onLoading(long total, long current, boolean isDownloading) {
            onHttpLoading(httpTag, total, current, isDownloading, isCache);
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            onHttpError(ex, isOnCallback, httpTag, isCache);
            onHttpComplete(httpTag, ex, NetworkInterface.HttpCompleteType.ERROR, false, isCache);
        }
    }

    /**
     * Callback for requests without caching; same bookkeeping and hook routing as CacheCallback,
     * minus onCache.
     */
    private class NetCallback implements Callback.CommonCallback<BaseResult>, Callback.ProgressCallback<BaseResult> {
        private String httpTag;
        private boolean isShowHubDg;
        private boolean isCache;

        public NetCallback(String httpTag, boolean isShowHubDg, boolean isCache) {
            this.httpTag = httpTag;
            this.isShowHubDg = isShowHubDg;
            this.isCache = isCache;

            // A null entry marks a request showing the hint and "" a silent one, matching what
            // removeHttp and isHttpActivateShowHint look for.
            mActivateHttp.add(isShowHubDg ? null : "");

            if(isShowHubDg) {
                if(getContext() instanceof BaseActivity) {
                    ((BaseActivity)getContext()).showNetLoadingDialog();
                } else {
                    ((BaseAppActivity)getContext()).showNetLoadingDialog();
                }
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onSuccess(BaseResult result) {
            // As in CacheCallback, an empty result is dropped without calling onHttpSuccess or
            // onHttpComplete.
            if (result != null && result.getResult() != null) {
                onHttpSuccess(result, httpTag, isCache);
                onHttpComplete(httpTag, null, NetworkInterface.HttpCompleteType.SUCCEED, true, isCache);
            }
        }

        @Override
        public void onWaiting() {
        }

        @Override
        public void onStarted() {
            onHttpStart(httpTag, isCache);
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {
            onHttpCancelled(cex, httpTag, isCache);
            onHttpComplete(httpTag, cex, NetworkInterface.HttpCompleteType.CANCEL, false, isCache);
        }

        @Override
        public void onFinished() {
            // Mirrors CacheCallback.onFinished: hide the hint it showed, then unregister one entry
            // of its kind.
            if(isShowHubDg) {
                if(getContext() instanceof BaseActivity) {
                    ((BaseActivity)getContext()).hideNetLoadingDialog();
                } else {
                    ((BaseAppActivity)getContext()).hideNetLoadingDialog();
                }
            }

            removeHttp(isShowHubDg);
        }

        @Override
        public void onLoading(long total, long current, boolean isDownloading) {
            onHttpLoading(httpTag, total, current, isDownloading, isCache);
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            onHttpError(ex, isOnCallback, httpTag, isCache);
            onHttpComplete(httpTag, ex, NetworkInterface.HttpCompleteType.ERROR, false, isCache);
        }
    }
}
