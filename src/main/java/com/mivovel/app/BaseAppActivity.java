/*
 * Base activity that screens subclass to get a title bar, a list adapter, tracked HTTP requests
 * with a loading dialog, in-process broadcasts, a handler, camera and gallery picking with
 * optional crop, and a swipe-back gesture. onCreate restores picker state, reads the broadcast tag
 * from the launching intent, and calls onCreatePre, then init, then onViewCreated. init wires the
 * title views and builds an adapter that forwards every call to the subclass hooks. Tracked
 * requests add an entry to mActivateHttp when their callback is built and remove it in onFinished,
 * and the dialog closes only when no entry that asked for it remains. Picture selection runs as a
 * chain of activity results driven by the picker fields, which are saved across recreation.
 */
package com.mivovel.app;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.mivovel.FUtils;
import com.mivovel.Interface.Enhance;
import com.mivovel.R;
import com.mivovel.adapter.BaseAdapter;
import com.mivovel.adapter.RecycleAdapter;
import com.mivovel.bean.BaseData;
import com.mivovel.bean.Path;
import com.mivovel.enumerate.AnimationType;
import com.mivovel.io.IOUtils;
import com.mivovel.net.NetworkInterface.HttpCompleteType;
import com.mivovel.response.BaseResult;
import com.mivovel.utils.Log;
import com.mivovel.view.TextView;
import com.mivovel.view.ViewUtils;
import com.mivovel.view.pull.base.PullBase;
import com.mivovel.widget.Toast;
import com.mivovel.window.hint.ProgressMessageDialog;
import com.mivovel.xutils.common.Callback.Cancelable;
import com.mivovel.xutils.common.Callback.CancelledException;
import com.mivovel.xutils.common.Callback.CommonCallback;
import com.mivovel.xutils.common.Callback.ProgressCallback;
import com.mivovel.xutils.http.HttpMethod;
import com.mivovel.xutils.http.RequestParams;
import com.mivovel.xutils.x;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * AdapterView is the concrete list view found under f_adapter_view, while ViewHolder and
 * AdapterData are passed through to the generated adapter. Enhance is implemented by routing the
 * interface calls to this class's own overridable hooks, so subclasses override hooks instead of
 * touching the adapters.
 */
public abstract class BaseAppActivity<AdapterView extends View, ViewHolder extends com.mivovel.adapter.ViewHolder, AdapterData>
        extends AppCompatActivity implements Enhance<AdapterView, ViewHolder, AdapterData> {

    /**
     * 发送广播的时候传值keyActivity标记
     **/
    public final static String INTENT_BROADCAST_TAG = "broadcast_tag";
    /**
     * 跳转Activity时传递的Bean
     **/
    public final static String INTENT_DATA = "intent_data";
    /**
     * Filter used by sendBroadcastMessage when the caller passes null; like any filter, it is
     * suffixed with the sender's broadcast tag.
     */
    public static final String RECEIVER_DEFAULT_FILTER = "default:futils:receiver";
    /**
     * 横屏
     **/
    public static final int ORIENTATION_LANDSCAPE = 1;
    /**
     * 竖屏
     **/
    public static final int ORIENTATION_PORTRAIT = 0;
    /**
     * 竖屏--反向
     **/
    public static final int ORIENTATION_PORTRAIT_REVERSE = 2;
    /**
     * 横屏--反向
     **/
    public static final int ORIENTATION_LANDSCAPE_REVERSE = 3;
    /**
     * 跟随重力感应横竖屏
     **/
    public static final int ORIENTATION_SENSOR = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
    /**
     * 跟随重力感应横屏(含反向)
     **/
    public static final int ORIENTATION_SENSOR_LANDSCAPE = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
    /**
     * setOrientation passes this and the other ActivityInfo-valued codes straight through, and
     * translates only the four small codes 0 to 3 above.
     */
    public static final int ORIENTATION_FULL_SENSOR = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR;
    /**
     * 默认状态
     **/
    public static final int ORIENTATION_NONE = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    /**
     * A camera capture is saved as this prefix, a timestamp from IMAGE_NAME_FORMAT and .jpg. The
     * format has one-second resolution, so two captures in the same second get the same name.
     */
    private final static String IMAGE_PATH_AND_PREFIX = Path.get().SDCARD_CAMERA + "IMG_";
    private final static SimpleDateFormat IMAGE_NAME_FORMAT = new SimpleDateFormat("yyyyMMdd_HHmmss");
    /**
     * Every instance registers its receiver for this one action in init, and sendBroadcastMessage
     * always uses it; the per-message filter travels as an extra.
     */
    private static final String mReceiverFilter = FUtils.class.getName() + ".Receiver";
    /**
     * Tag given to requests started through the shortest httpGet and httpPost overloads.
     */
    private static final String mHttpDefaultTag = FUtils.class.getName() + ".HttpTag";
    /**
     * Request codes that onActivityResult switches on to tell camera, gallery and crop results
     * apart.
     */
    private static final int INTENT_OPEN_CAMERA_FLAG = 360;
    private static final int INTENT_OPEN_GALLERY_FLAG = 361;
    private static final int INTENT_OPEN_CROP_FLAG = 362;
    /**
     * Swipe-back speed thresholds in pixels per second, because the tracker is computed with a
     * 1000 ms unit.
     */
    private static final int XSPEED_MIN = 1100;
    private static final int YSPEED_MIN = 2000;
    /**
     * Swipe-back distance thresholds. They are static and shared by all instances, and each init
     * overwrites them from the screen size: a 1080 x 1920 screen gives 108 and 153 pixels.
     */
    private static int XDISTANCE_MIN = 0;
    private static int YDISTANCE_MIN = 0;
    /**
     * Never null once onCreate has run, because setDefaultBroadcastTag turns null into an empty
     * tag.
     */
    private String mBroadcastTag;
    private MessageHandler mHandler;
    private TextView tv_title_text;
    private TextView tv_title_back;
    private TextView tv_title_left;
    private TextView tv_title_right_a;
    private TextView tv_title_right_b;
    private TextView tv_title_right_c;
    private MassageBroadcast mBroadcast;
    private Toast mToast;
    private ProgressMessageDialog mNetLoadingDialog;
    private LinearLayout title_layout;
    private ViewUtils mUiUtils;
    private BaseData mData;
    private ArrayList<Object> mActivateHttp;//null表示显示提示框的请求，空串表示不显示提示框的请求
    private boolean isTranslucentStatus;
    private PullBase mPullToRefreshBase;
    private AdapterView mAdapterView;
    private BaseAdapter<ViewHolder, AdapterData> mBaseAdapter;
    private RecycleAdapter<ViewHolder, AdapterData> mRecycleAdapter;
    private Uri mImagePickerUri;
    private String mImagePickerTag;
    /**
     * -1 in both sizes means no crop is pending. Any other pair sends the next camera or gallery
     * result to the crop screen with these output sizes.
     */
    private int mImageCurrentOutW = -1;
    private int mImageCurrentOutH = -1;
    /**
     * The crop helpers set this once they have launched a screen, and it is cleared when a result
     * arrives. While it is true, the next plain openCamera or openGallery resets both sizes to -1,
     * so an earlier crop request that never got a result does not turn the new pick into a crop.
     */
    private boolean isSelectImageFail = false;
    /**
     * Created on the first touch while swipe-back is on, and released after an ACTION_UP that does
     * not trigger back.
     */
    private VelocityTracker mVelocityTracker;
    private boolean isSlideBack;
    private float xDown;
    private float yDown;
    private float xMove;
    private float yMove;

    private boolean isOneStart = true;//是否OnWindowFocusChanged第一次执行

    /**
     * Picker state is restored first so that a result arriving after recreation finds its uri, and
     * the broadcast tag is set before anything can send. init looks up the title and list views by
     * id, so the content view must exist by then. Views missing from the layout leave their fields
     * null, and the title setters skip them. onViewCreated runs last, when every field set by init
     * is ready.
     */
    @Deprecated
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mImagePickerUri = savedInstanceState.getParcelable("image_picker_uri");
            mImagePickerTag = savedInstanceState.getString("image_picker_tag");
            mImageCurrentOutW = savedInstanceState.getInt("image_out_w", -1);
            mImageCurrentOutH = savedInstanceState.getInt("image_out_h", -1);
        }
        setDefaultBroadcastTag(getIntent().getStringExtra(INTENT_BROADCAST_TAG));
        onCreatePre(savedInstanceState);
        x.view().inject(BaseAppActivity.this);
        init();
        onViewCreated(savedInstanceState);
    }

    /**
     * Saves the pending picker uri, tag and crop sizes, so onActivityResult can finish a camera,
     * gallery or crop flow even if the activity was recreated while the other app was in front.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("image_picker_uri", mImagePickerUri);
        outState.putString("image_picker_tag", mImagePickerTag);
        outState.putInt("image_out_w", mImageCurrentOutW);
        outState.putInt("image_out_h", mImageCurrentOutH);
    }

    @Override
    public Enhance getEnhance() {
        return BaseAppActivity.this;
    }

    /**
     * 视图注入与初始化完成后调用
     *
     * @param savedInstanceState OnCreate的Bundle
     */
    protected abstract void onViewCreated(Bundle savedInstanceState);

    /**
     * Builds the helpers, registers the receiver, wraps the title bar, looks up the title buttons,
     * builds the list adapter and applies the status-bar padding. setTitleLayout has to come after
     * initTitle because it pads the wrapper that initTitle creates.
     */
    private void init() {
        mData = BaseData.get();
        mToast = mData.getToast();
        mNetLoadingDialog = new ProgressMessageDialog(BaseAppActivity.this);
        mNetLoadingDialog.setMessage(getString(R.string.loading_network));
        mHandler = new MessageHandler();
        mBroadcast = new MassageBroadcast();
        mUiUtils = ViewUtils.get();
        mActivateHttp = new ArrayList<>();
        XDISTANCE_MIN = (int) (BaseData.get().getScreenWidth() * 0.1f);
        YDISTANCE_MIN = (int) (BaseData.get().getScreenHeight() * 0.08d);
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcast, new IntentFilter(mReceiverFilter));
        initTitle();
        tv_title_text = (TextView) findViewById(R.id.f_title_text);
        tv_title_back = (TextView) findViewById(R.id.f_title_back);
        tv_title_left = (TextView) findViewById(R.id.f_title_left);
        tv_title_right_a = (TextView) findViewById(R.id.f_title_right_a);
        tv_title_right_b = (TextView) findViewById(R.id.f_title_right_b);
        tv_title_right_c = (TextView) findViewById(R.id.f_title_right_c);
        initAdapterView();
        // Uses whatever isTranslucentStatus holds at this moment. setTranslucentStatus must
        // therefore be called before init, for example in onCreatePre, for the padding to apply at
        // start; a later call needs setTitleLayout(true) afterwards.
        setTitleLayout(isTranslucentStatus);
    }

    /**
     * Puts a vertical LinearLayout in place of f_title_layout, at the same child index, and moves
     * the title inside it. The wrapper copies the title's layout params with the height forced to
     * wrap content and takes over its visibility and colour. Because setTitleLayout pads the
     * wrapper, the colour also fills the status-bar strip. Only a ColorDrawable background is
     * carried over; the inner view is always made transparent and visible.
     */
    private void initTitle() {
        View titleLayout = findViewById(R.id.f_title_layout);
        if (titleLayout != null) {
            ViewGroup vg = (ViewGroup) titleLayout.getParent();
            for (int i = 0; i < vg.getChildCount(); i++) {
                if (vg.getChildAt(i).equals(titleLayout)) {
                    title_layout = new LinearLayout(this);
                    ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(titleLayout.getLayoutParams());
                    lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    // A view can have only one parent, so the title must leave its parent before
                    // it is added to the wrapper. Inserting the wrapper at index i keeps the
                    // sibling order.
                    vg.removeViewAt(i);
                    title_layout.setLayoutParams(lp);
                    title_layout.setOrientation(LinearLayout.VERTICAL);
                    title_layout.setVisibility(titleLayout.getVisibility());
                    Drawable titleBackground = titleLayout.getBackground();
                    if (titleBackground != null && titleBackground instanceof ColorDrawable) {
                        ColorDrawable d = (ColorDrawable) titleBackground;
                        title_layout.setBackgroundColor(d.getColor());
                    }
                    titleLayout.setVisibility(View.VISIBLE);
                    titleLayout.setBackgroundColor(Color.TRANSPARENT);
                    title_layout.addView(titleLayout);
                    vg.addView(title_layout, i);
                    break;
                }
            }
        }
    }

    /**
     * Looks up f_adapter_view and unwraps a PullBase to its inner view. It attaches a BaseAdapter
     * to an AbsListView or a RecycleAdapter to a RecyclerView, and each adapter method calls the
     * matching hook on this activity. Any other view type gets no adapter but is still stored.
     */
    private void initAdapterView() {
        View adapterView = findViewById(R.id.f_adapter_view);
        if (adapterView != null) {
            View view;
            if (adapterView instanceof PullBase) {
                mPullToRefreshBase = (PullBase) adapterView;
                view = mPullToRefreshBase.getPullView();
            } else view = adapterView;
            if (view instanceof AbsListView) {
                AbsListView absListView = (AbsListView) view;
                mBaseAdapter = new BaseAdapter<ViewHolder, AdapterData>() {
                    @Override
                    public ViewHolder onMakeViewHolder(ViewGroup parent, int position, int viewType) {
                        return BaseAppActivity.this.onMakeViewHolder(parent, position, viewType);
                    }

                    @Override
                    public void onBindItemView(ViewHolder holder, int position, AdapterData itemData, int viewType) {
                        BaseAppActivity.this.onBindItemView(holder, position, itemData, viewType);
                    }

                    @Override
                    public int getCount() {
                        // A subclass count of 0 makes the adapter fall back to its own count; any
                        // positive value from the subclass wins.
                        int size = BaseAppActivity.this.getItemCount();
                        if (size == 0) return super.getCount();
                        else return size;
                    }

                    @Override
                    public int getViewTypeCount() {
                        return BaseAppActivity.this.getViewTypeCount();
                    }

                    @Override
                    public int getItemViewType(int position) {
                        return BaseAppActivity.this.getItemViewType(position);
                    }
                };
                absListView.setAdapter(mBaseAdapter);
            } else if (view instanceof RecyclerView) {
                final RecyclerView recyclerView = (RecyclerView) view;
                mRecycleAdapter = new RecycleAdapter<ViewHolder, AdapterData>() {
                    @Override
                    public ViewHolder onMakeViewHolder(ViewGroup parent, int position, int viewType) {
                        return BaseAppActivity.this.onMakeViewHolder(parent, position, viewType);
                    }

                    @Override
                    public void onBindItemView(final ViewHolder holder, int position, AdapterData itemData, int viewType) {
                        BaseAppActivity.this.onBindItemView(holder, position, itemData, viewType);
                    }

                    @Override
                    public int getItemCount() {
                        int size = BaseAppActivity.this.getItemCount();
                        if (size == 0) return super.getItemCount();
                        else return size;
                    }

                    @Override
                    public int getItemViewType(int position) {
                        return BaseAppActivity.this.getItemViewType(position);
                    }
                };
                recyclerView.setAdapter(mRecycleAdapter);
            }
            // Stores the inner view, not the PullBase wrapper, which getPullView returns. The cast
            // to the type parameter is unchecked, so a type mismatch only shows up where a caller
            // uses the result.
            mAdapterView = (AdapterView) view;
        }
    }

    /**
     * 在视图注入与初始化之前执行, {@link #onViewCreated(Bundle)} 在初始化完成后执行
     *
     * @param savedInstanceState OnCreate的Bundle
     */
    protected void onCreatePre(Bundle savedInstanceState) {
    }

    /**
     * onViewComplete runs exactly once, on the first focus change whatever hasFocus is; later
     * changes reach only the superclass.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (isOneStart()) {
            isOneStart = false;
            onViewComplete();
        }
    }

    /**
     * onWindowFocusChanged 是否尚未第一次执行
     *
     * @return 尚未执行时为true
     */
    public boolean isOneStart() {
        return isOneStart;
    }

    public void onViewComplete() {
    }

    public String getDefaultBroadcastTag() {
        return mBroadcastTag;
    }

    /**
     * A null tag, as when the launching intent carried none, is stored as an empty tag, which
     * startActivity then does not forward.
     */
    public void setDefaultBroadcastTag(String broadcastTag) {
        this.mBroadcastTag = broadcastTag;
        if (this.mBroadcastTag == null) this.mBroadcastTag = "";
    }

    /**
     * Forwards a non-empty tag so that a chain of screens shares one tag, and their filters strip
     * correctly in each other's receivers. Only this overload adds the extra.
     */
    @Override
    public void startActivity(Intent intent) {
        if (!mBroadcastTag.equals("")) intent.putExtra(INTENT_BROADCAST_TAG, mBroadcastTag);
        super.startActivity(intent);
    }

    @Override
    public BaseData getData() {
        return mData;
    }

    /**
     * The shorter overloads fill in duration -2, Gravity.TOP and the default info icon in turn.
     * All of them end in the Drawable overload, which reconfigures the toast taken from BaseData
     * before each show.
     */
    public void showToast(@NonNull String message) {
        showToast(message, -2);
    }

    public void showToast(@NonNull String message, int lastTime) {
        showToast(message, Gravity.TOP, lastTime);
    }

    public void showToast(@NonNull String message, int gravity, int lastTime) {
        showToast(message, gravity, R.drawable.f_ic_toast_default_info, lastTime);
    }

    public void showToast(@NonNull String message, int gravity, @DrawableRes int imgResId, int lastTime) {
        showToast(message, gravity, getResources().getDrawable(imgResId), lastTime);
    }

    public void showToast(@NonNull String message, int gravity, Drawable imageDrawable, int lastTime) {
        mToast.setGravity(gravity);
        mToast.setImage(imageDrawable, 3);
        mToast.setDuration(lastTime);
        mToast.setMessage(message);
        mToast.show();
    }

    public void hideToast() {
        if (isToastShowing()) mToast.cancel();
    }

    public boolean isToastShowing() {
        return mToast.isShowing();
    }

    /**
     * Shows the dialog only if it is not already up, so several requests starting together open it
     * once.
     */
    @Deprecated
    public void showNetLoadingDialog() {
        if (!isNetLoadingDialogShowing()) mNetLoadingDialog.show();
    }

    /**
     * The default 0 leaves both adapters on their own counts; override it to drive the list from
     * the activity.
     */
    @Override
    public int getItemCount() {
        return 0;
    }

    /**
     * Keeps the dialog up while any request that asked for it is still tracked, so it closes only
     * with the last of them.
     */
    @Deprecated
    public void hideNetLoadingDialog() {
        if (isNetLoadingDialogShowing() && !isHttpActivateShowHint())
            mNetLoadingDialog.dismiss();
    }

    private boolean isNetLoadingDialogShowing() {
        return (mNetLoadingDialog.isShowing());
    }

    /**
     * Only records the flag and changes the window; the title padding follows only when
     * setTitleLayout runs.
     */
    public void setTranslucentStatus() {
        isTranslucentStatus = true;
        ViewUtils.get().setActivityTranslucentStatus(this);
    }

    public Toast getToast() {
        return mToast;
    }

    /**
     * The overloads fill in the default tag and then isShowHit = true. In the three-argument form
     * the boolean is isOnCallback, not isShowHit. isOnCallback has no effect here; it is only
     * handed back to every hook.
     */
    public Cancelable httpGet(@NonNull RequestParams params) {
        return httpGet(params, mHttpDefaultTag);
    }

    public Cancelable httpGet(@NonNull RequestParams params, String tag) {
        return httpGet(params, tag, true);
    }

    public Cancelable httpGet(@NonNull RequestParams params, String tag, boolean isOnCallback) {
        return httpGet(params, tag, true, isOnCallback);
    }

    public Cancelable httpGet(@NonNull RequestParams params, String tag, boolean isShowHit, boolean isOnCallback) {
        return httpRequest(HttpMethod.GET, params, tag, isShowHit, isOnCallback);
    }

    public Cancelable httpPost(@NonNull RequestParams params) {
        return httpPost(params, mHttpDefaultTag);
    }

    public Cancelable httpPost(@NonNull RequestParams params, String tag) {
        return httpPost(params, tag, true);
    }

    public Cancelable httpPost(@NonNull RequestParams params, String tag, boolean isOnCallback) {
        return httpPost(params, tag, true, isOnCallback);
    }

    public Cancelable httpPost(@NonNull RequestParams params, String tag, boolean isShowHit, boolean isOnCallback) {
        return httpRequest(HttpMethod.POST, params, tag, isShowHit, isOnCallback);
    }

    /**
     * onHttpStart runs before the request is sent. A CacheCallback is chosen when the params ask
     * for caching and a NetCallback otherwise. Building either callback adds its tracking entry
     * and may show the dialog, so tracking starts before dispatch.
     */
    public Cancelable httpRequest(@NonNull HttpMethod httpMethod, @NonNull RequestParams params, String tag,
                                  boolean isShowHit, boolean isOnCallback) {
        onHttpStart(tag, isOnCallback);
        return x.http().request(httpMethod, params, (params.isCache())
                ? new CacheCallback(tag, isShowHit, isOnCallback) : new NetCallback(tag, isShowHit, isOnCallback));
    }

    /**
     * These variants skip tracking, the dialog and all onHttp hooks; the given callback is passed
     * straight to the request call.
     */
    public Cancelable httpGetCallback(@NonNull RequestParams params, @NonNull CommonCallback callback) {
        return httpRequestCallback(HttpMethod.GET, params, callback);
    }

    public Cancelable httpPostCallback(@NonNull RequestParams params, @NonNull CommonCallback callback) {
        return httpRequestCallback(HttpMethod.POST, params, callback);
    }

    public Cancelable httpRequestCallback(@NonNull HttpMethod httpMethod, @NonNull RequestParams params, @NonNull CommonCallback callback) {
        return x.http().request(httpMethod, params, callback);
    }

    /**
     * Hooks for tracked requests. A finished request produces onHttpSuccess then
     * onHttpComplete(SUCCEED), onHttpError then onHttpComplete(ERROR), or onHttpCancelled then
     * onHttpComplete(CANCEL). A success with a null result calls neither hook.
     */
    public void onHttpStart(String tag, boolean isCallback) {
    }

    public void onHttpLoading(String tag, long total, long current, boolean isUploading, boolean isCallback) {
    }

    public void onHttpSuccess(BaseResult result, String tag, boolean isCallback) {
    }

    /**
     * isCallback comes from the HTTP layer's onError, while isOnCallback is the caller's flag from
     * httpRequest.
     */
    public void onHttpError(Throwable ex, boolean isCallback, String tag, boolean isOnCallback) {
    }

    public void onHttpCancelled(CancelledException cex, String tag, boolean isOnCallback) {
    }

    public void onHttpComplete(String tag, Throwable ex, HttpCompleteType type, boolean isSucceed, boolean isOnCallback) {
        if (!isSucceed) Log.d("tag = " + tag + ",ex = " + ex);

    }

    /**
     * True while any tracked request, with or without the dialog, has not yet reached onFinished.
     */
    public boolean isHttpActivate() {
        return mActivateHttp.size() > 0;
    }

    /**
     * A null entry marks a request that asked for the dialog.
     */
    public boolean isHttpActivateShowHint() {
        for (int i = 0; i < mActivateHttp.size(); i++) {
            if (mActivateHttp.get(i) == null) return true;
        }
        return false;
    }

    public void setTitle(@StringRes int titleId) {
        setTitle(getResources().getString(titleId));
    }

    /**
     * Besides the window title, fills the title text view and makes it visible and clickable
     * through onTitleClick.
     */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (tv_title_text != null) {
            tv_title_text.setText(title);
            setTitleClick(tv_title_text);
        }
    }

    public TextView getTitleView() {
        return tv_title_text;
    }

    public View getTitleLayout() {
        return title_layout;
    }

    /**
     * Below API 16 only setBackgroundDrawable exists. The background goes on the wrapper, so it
     * also fills any status-bar padding.
     */
    @SuppressWarnings("ConstantConditions")
    public void setTitleBackground(Drawable background) {
        if (title_layout != null) {
            int sdkInt = Build.VERSION.SDK_INT;
            if (sdkInt < 16) title_layout.setBackgroundDrawable(background);
            else title_layout.setBackground(background);
        }
    }

    /**
     * Unlike the Drawable overload, this one also makes the title text visible and clickable.
     */
    public void setTitleBackground(@DrawableRes int resId) {
        if (title_layout != null) {
            title_layout.setBackgroundResource(resId);
            setTitleClick(tv_title_text);
        }
    }

    /**
     * A null drawable is still applied, but the view's visibility and listener stay as they were.
     */
    public void setTitleDrawable(Drawable mImage) {
        if (tv_title_text != null) {
            mUiUtils.setTextViewImage(tv_title_text, mImage, 3);
            if (mImage != null) setTitleClick(tv_title_text);
        }
    }

    public void setBack(@StringRes int stringId) {
        setBack(getResources().getString(stringId));
    }

    /**
     * Non-null text makes the back button visible and routes its clicks to onBackClick. Null text
     * is set, but the button keeps its current visibility.
     */
    public void setBack(CharSequence message) {
        if (tv_title_back != null) {
            tv_title_back.setText(message);
            if (message != null) setBackClick(tv_title_back);
        }
    }

    public void setBackDrawable(Drawable mImage) {
        if (tv_title_back != null) {
            mUiUtils.setTextViewImage(tv_title_back, mImage, 3);
            if (mImage != null) setBackClick(tv_title_back);
        }
    }

    public TextView getBack() {
        return tv_title_back;
    }

    public void setLeft(@StringRes int stringId) {
        setLeft(getResources().getString(stringId));
    }

    /**
     * Same pattern as setBack, with clicks going to onLeftClick.
     */
    public void setLeft(CharSequence message) {
        if (tv_title_left != null) {
            tv_title_left.setText(message);
            if (message != null) setLeftClick(tv_title_left);
        }
    }

    public void setLeftDrawable(Drawable mImage) {
        if (tv_title_left != null) {
            mUiUtils.setTextViewImage(tv_title_left, mImage, 3);
            if (mImage != null) setLeftClick(tv_title_left);
        }
    }

    public TextView getLeft() {
        return tv_title_left;
    }

    public void setRightA(@StringRes int stringId) {
        setRightA(getResources().getString(stringId));
    }

    /**
     * The right buttons A, B and C report positions 0, 1 and 2 to onRightItemClick.
     */
    public void setRightA(CharSequence message) {
        if (tv_title_right_a != null) {
            tv_title_right_a.setText(message);
            if (message != null) setRightClick(tv_title_right_a, 0);
        }
    }

    public TextView getRightA() {
        return tv_title_right_a;
    }

    public void setRightADrawable(Drawable mImage) {
        if (tv_title_right_a != null) {
            mUiUtils.setTextViewImage(tv_title_right_a, mImage, 3);
            if (mImage != null) setRightClick(tv_title_right_a, 0);
        }
    }

    public void setRightB(@StringRes int stringId) {
        setRightB(getResources().getString(stringId));
    }

    public void setRightB(CharSequence message) {
        if (tv_title_right_b != null) {
            tv_title_right_b.setText(message);
            if (message != null) setRightClick(tv_title_right_b, 1);
        }
    }

    public void setRightBDrawable(Drawable mImage) {
        if (tv_title_right_b != null) {
            mUiUtils.setTextViewImage(tv_title_right_b, mImage, 3);
            if (mImage != null) setRightClick(tv_title_right_b, 1);
        }
    }

    public TextView getRightB() {
        return tv_title_right_b;
    }

    public void setRightC(@StringRes int stringId) {
        setRightC(getResources().getString(stringId));
    }

    public void setRightC(CharSequence message) {
        if (tv_title_right_c != null) {
            tv_title_right_c.setText(message);
            if (message != null) setRightClick(tv_title_right_c, 2);
        }
    }

    public void setRightCDrawable(Drawable mImage) {
        if (tv_title_right_c != null) {
            mUiUtils.setTextViewImage(tv_title_right_c, mImage, 3);
            if (mImage != null) setRightClick(tv_title_right_c, 2);
        }
    }

    public TextView getRightC() {
        return tv_title_right_c;
    }

    public void onTitleClick(View view) {
    }

    /**
     * The default runs the system back action; override this to intercept it.
     */
    public void onBackClick(View view) {
        onBackPressed();
    }

    public void onLeftClick(View view) {
    }

    public void onRightItemClick(View view, int pos) {
    }

    /**
     * Each call installs a new listener that replaces the earlier one, so calling a setter twice
     * does not stack clicks.
     */
    private void setRightClick(View view, final int pos) {
        view.setVisibility(View.VISIBLE);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onRightItemClick(v, pos);
            }
        });
    }

    private void setTitleClick(View view) {
        view.setVisibility(View.VISIBLE);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onTitleClick(v);
            }
        });
    }

    private void setBackClick(View view) {
        view.setVisibility(View.VISIBLE);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClick(v);
            }
        });
    }

    private void setLeftClick(View view) {
        view.setVisibility(View.VISIBLE);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onLeftClick(v);
            }
        });
    }

    public boolean isTranslucentStatus() {
        return isTranslucentStatus;
    }

    /**
     * Null when the layout has no f_adapter_view.
     */
    public AdapterView getAdapterView() {
        return mAdapterView;
    }

    /**
     * At most one of the two adapters is created, so the other getter returns null.
     */
    public BaseAdapter<ViewHolder, AdapterData> getAbsAdapter() {
        return mBaseAdapter;
    }

    public RecycleAdapter<ViewHolder, AdapterData> getRecAdapter() {
        return mRecycleAdapter;
    }

    public PullBase getPullView() {
        return mPullToRefreshBase;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * The default returns null, so a subclass that shows a list must override this to supply
     * holders.
     */
    @Override
    public ViewHolder onMakeViewHolder(ViewGroup parent, int position, int viewType) {
        return null;
    }

    @Override
    public void onBindItemView(ViewHolder holder, int position, AdapterData itemData, int viewType) {
    }

    public void hideStateBar() {
        ViewUtils.get().hideStateBar(this);
    }

    public void showStateBar() {
        ViewUtils.get().showStateBar(this);
    }

    /**
     * When the status bar is translucent, pads the wrapper by the status-bar height, so the title
     * sits below the bar while the wrapper's colour fills behind it. Otherwise it clears the
     * padding.
     */
    public void setTitleLayout(boolean isTranslucentStatus) {
        View layout = getTitleLayout();
        if (layout != null) {
            if (isTranslucentStatus) layout.setPadding(0, ViewUtils.get().getStateBarHeight(), 0, 0);
            else layout.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Each call builds a new tint manager and enables tinting before setting the colour.
     */
    public void setStateBarColor(int color) {
        ViewUtils.SystemBarTintManager tintManager = new ViewUtils.SystemBarTintManager(BaseAppActivity.this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintColor(color);
    }

    public void setStateBarResources(int resourcesId) {
        ViewUtils.SystemBarTintManager tintManager = new ViewUtils.SystemBarTintManager(BaseAppActivity.this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(resourcesId);
    }

    /**
     * Codes 0 to 3 are this class's own and are translated to ActivityInfo constants; the other
     * four are already ActivityInfo values and pass as they are. Any other code is ignored.
     */
    @SuppressLint("InlinedApi")
    public void setOrientation(int orientationCode) {
        switch (orientationCode) {
            case ORIENTATION_PORTRAIT://0
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case ORIENTATION_LANDSCAPE://1
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case ORIENTATION_PORTRAIT_REVERSE://2
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                break;
            case ORIENTATION_LANDSCAPE_REVERSE://3
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                break;
            case ORIENTATION_SENSOR://4
                setRequestedOrientation(orientationCode);
                break;
            case ORIENTATION_SENSOR_LANDSCAPE://6
                setRequestedOrientation(orientationCode);
                break;
            case ORIENTATION_NONE://-1
                setRequestedOrientation(orientationCode);
                break;
            case ORIENTATION_FULL_SENSOR://10
                setRequestedOrientation(orientationCode);
                break;
        }
    }

    /**
     * Reports the display rotation and the landscape state to onOrientationChanged. This runs only
     * for configuration changes the activity handles itself.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean isLandscape = isLandscape();
        onOrientationChanged(getWindowManager().getDefaultDisplay().getRotation(), isLandscape);

    }

    /**
     * 屏幕配置改变时回调
     *
     * @param orientationCode 当前屏幕的旋转方向
     * @param landscape       当前是否横屏
     */
    @Override
    public void onOrientationChanged(int orientationCode, boolean landscape) {
    }

    /**
     * Display rotation from 0 to 3, in quarter turns from the natural orientation.
     */
    @Override
    public int getCurrentOrientation() {
        return getWindowManager().getDefaultDisplay().getRotation();
    }

    /**
     * Rotations 1 and 3, that is 90 and 270 degrees, count as landscape; they equal
     * ORIENTATION_LANDSCAPE and ORIENTATION_LANDSCAPE_REVERSE.
     */
    @Override
    public boolean isLandscape() {
        int code = getCurrentOrientation();
        return (code == ORIENTATION_LANDSCAPE || code == ORIENTATION_LANDSCAPE_REVERSE);
    }

    /**
     * Messages sent through these methods reach onHandlerMessage, and posted runnables run
     * directly; onDestroy removes any still pending.
     */
    @Override
    public Handler getHandler() {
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

    /**
     * Receives every handled message split into its fields, with the Message itself last.
     */
    public void onHandlerMessage(int what, Bundle data, int arg1, int arg2, Object obj, Message msg) {
    }

    @Deprecated
    @Override
    public void sendBroadcast(Intent intent) {
        super.sendBroadcast(intent);
    }

    @Deprecated
    @Override
    public void sendBroadcast(Intent intent, String receiverPermission) {
        super.sendBroadcast(intent, receiverPermission);
    }

    /**
     * Sends an empty intent that carries only the filter.
     */
    public void sendBroadcastMessage(String filter) {
        sendBroadcastMessage(new Intent(), filter);
    }

    public void sendBroadcastMessage(Intent intent, String filter) {
        // The filter gets this activity's broadcast tag as a suffix, and a null filter falls back
        // to RECEIVER_DEFAULT_FILTER. The action is the same one every instance registers in init.
        // So every live activity and BaseFragment in the process receives this, the sender
        // included, and they tell messages apart only by this extra.
        intent.putExtra("filter", (filter == null) ? RECEIVER_DEFAULT_FILTER + mBroadcastTag : filter + mBroadcastTag);
        intent.setAction(mReceiverFilter);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Receives the filter with this activity's own tag removed.
     */
    public void onBroadcastMessage(Context c, Intent intent, String filter) {

    }

    /**
     * 打开照相机
     */
    public void openCamera(String filter) {
        // When an earlier crop flow got no result, the flag makes this reset the sizes so the
        // photo is returned as is. When called from openCameraWithCrop, the flag is false, so the
        // sizes just set survive. The file name and its folders are created before launch, and the
        // camera writes to that uri.
        if (isSelectImageFail) {
            mImageCurrentOutW = -1;
            mImageCurrentOutH = -1;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        mImagePickerTag = filter;
        String imagePath = IMAGE_PATH_AND_PREFIX + IMAGE_NAME_FORMAT.format(System.currentTimeMillis()) + ".jpg";
        mImagePickerUri = Uri.fromFile(new File(imagePath));
        IOUtils.get().newParentDirs(imagePath);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImagePickerUri);
        startActivityForResult(intent, INTENT_OPEN_CAMERA_FLAG);
    }


    /**
     * 打开照相机并剪切
     */
    public void openCameraWithCrop(int widthOut, int heightOut, String filter) {
        // Clears the flag so openCamera keeps the sizes, then sets it once the camera is launched.
        // For example, openCameraWithCrop(300, 300, "avatar") captures a photo, the camera result
        // starts a crop that writes the same file name under SDCARD_IMAGE_CROP, and the crop
        // result calls onPictureSelected with that path and "avatar".
        isSelectImageFail = false;
        mImageCurrentOutW = widthOut;
        mImageCurrentOutH = heightOut;
        mImagePickerTag = filter;
        openCamera(filter);
        isSelectImageFail = true;

    }

    /**
     * 从相册选择照片
     */
    public void openGallery(String filter) {
        // Like openCamera, this resets sizes left by an unfinished crop flow, but it also clears
        // the flag. No output uri is set; the picked content uri comes back in the result intent.
        if (isSelectImageFail) {
            mImageCurrentOutW = -1;
            mImageCurrentOutH = -1;
            isSelectImageFail = false;
        }
        mImagePickerTag = filter;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, INTENT_OPEN_GALLERY_FLAG);
    }

    /**
     * 打开图片选择并剪切
     */
    public void openGalleryWithCrop(int widthOut, int heightOut, String filter) {
        // Same order as openCameraWithCrop: the flag is cleared so openGallery keeps the sizes,
        // then set again after launch.
        isSelectImageFail = false;
        mImageCurrentOutW = widthOut;
        mImageCurrentOutH = heightOut;
        mImagePickerTag = filter;
        openGallery(filter);
        isSelectImageFail = true;
    }

    /**
     * 打开系统剪切
     *
     * @param uri     原图片uri
     * @param widthO  输出的宽
     * @param heightO 输出的高
     * @param path    剪切输出的路径
     * @param filter  选择标志
     */
    @SuppressWarnings("ConstantConditions")
    public void openPictureCrop(Uri uri, int widthO, int heightO, String path, String filter) {
        // Records the sizes, tag and output file as pending state, so the crop result can be
        // delivered even after recreation. mImagePickerUri becomes the output file, which is why
        // callers pass the source uri as an argument instead of relying on the field. The extras
        // request a 1:1 aspect ratio, scaling to the given size and a file result rather than
        // returned data.
        isSelectImageFail = true;
        mImageCurrentOutW = widthO;
        mImageCurrentOutH = heightO;
        mImagePickerTag = filter;
        mImagePickerUri = Uri.fromFile(new File(path));
        IOUtils.get().newParentDirs(path);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImagePickerUri);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("scale", true);
        intent.putExtra("outputX", mImageCurrentOutW);
        intent.putExtra("outputY", mImageCurrentOutH);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        startActivityForResult(intent, INTENT_OPEN_CROP_FLAG);
    }


    public void onPictureSelected(String path, String filter) {

    }

    /**
     * Only RESULT_OK is handled. A cancelled pick leaves the pending fields unchanged, and the
     * flag set by the crop helpers lets the next plain pick reset the sizes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case INTENT_OPEN_CAMERA_FLAG:
                    // With no sizes, the photo path is delivered directly. With sizes, the photo
                    // goes to the crop screen, whose result arrives under INTENT_OPEN_CROP_FLAG.
                    if (mImageCurrentOutW == -1 && mImageCurrentOutH == -1) {
                        onPictureSelected(mImagePickerUri.getPath(), mImagePickerTag);
                        mImagePickerUri = null;
                        mImagePickerTag = null;
                    } else {
                        isSelectImageFail = false;
                        // The crop output reuses the photo's file name inside the crop folder.
                        String cropPath = Path.get().SDCARD_IMAGE_CROP + new File(mImagePickerUri.getPath()).getName();
                        openPictureCrop(mImagePickerUri, mImageCurrentOutW, mImageCurrentOutH, cropPath, mImagePickerTag);
                    }
                    break;
                case INTENT_OPEN_GALLERY_FLAG:
                    if (mImageCurrentOutW == -1 && mImageCurrentOutH == -1) {
                        // Path converts the content uri to a file path; this branch leaves
                        // mImagePickerUri untouched.
                        String imagePath = Path.get().getPath(data.getData());
                        onPictureSelected(imagePath, mImagePickerTag);
                        mImagePickerTag = null;
                    } else {
                        isSelectImageFail = false;
                        // The field holds the gallery uri only until openPictureCrop replaces it
                        // with the crop output file.
                        mImagePickerUri = data.getData();
                        String imagePath = Path.get().getPath(data.getData());
                        String cropPath = Path.get().SDCARD_IMAGE_CROP + new File(imagePath).getName();
                        openPictureCrop(mImagePickerUri, mImageCurrentOutW, mImageCurrentOutH, cropPath, mImagePickerTag);
                    }
                    break;
                // Every crop flow ends here: the output file is delivered and all pending state is
                // reset, with both sizes back to -1.
                case INTENT_OPEN_CROP_FLAG:
                    isSelectImageFail = false;
                    onPictureSelected(mImagePickerUri.getPath(), mImagePickerTag);
                    mImagePickerUri = null;
                    mImagePickerTag = null;
                    mImageCurrentOutW = -1;
                    mImageCurrentOutH = -1;
                    break;
            }
        }
    }

    /**
     * 0 means no animation for that side of overridePendingTransition.
     */
    public void animationIn(int animInId) {
        animation(animInId, 0);
    }

    public void animationOut(int animOutId) {
        animation(0, animOutId);
    }

    /**
     * Types other than the two listed are ignored. Call this right after startActivity or finish,
     * because overridePendingTransition applies to the transition just requested.
     */
    public void animation(AnimationType type, boolean isIn) {
        switch (type) {
            case ANIMATION_ACTIVITY_SCALE_FADE_IN:
                if (isIn) animationIn(R.anim.act_image_view_in);
                else animationOut(R.anim.act__image_view_out);
                break;
            case ANIMATION_ACTIVITY_HORIZONTAL_SIDE:
                if (isIn)
                    animation(R.anim.act_h_side_next_enter, R.anim.f_horizontal_side_next_exit);
                else
                    animation(R.anim.f_horizontal_side_pre_enter, R.anim.f_horizontal_side_pre_exit);
                break;
        }
    }

    public void animation(int animInId, int animOutId) {
        overridePendingTransition(animInId, animOutId);
    }

    /**
     * Removes the first entry of the matching kind and stops. Entries of one kind are
     * interchangeable, so only the counts matter. For example, [null, "", null] becomes ["", null]
     * when one dialog request finishes, and the dialog stays; after the second it becomes [""],
     * and hideNetLoadingDialog can close it.
     */
    private synchronized void removeHttp(boolean isShowHit) {
        for (int i = 0; i < mActivateHttp.size(); i++) {
            if ((mActivateHttp.get(i) == null && isShowHit) || (mActivateHttp.get(i) != null && !isShowHit)) {
                mActivateHttp.remove(i);
                return;
            }
        }
    }

    public boolean isSlideBack() {
        return isSlideBack;
    }

    /**
     * Swipe-back is off by default; while it is on, dispatchTouchEvent watches for the gesture.
     */
    @SuppressWarnings("unused")
    public void setSlideBack(boolean isSlide) {
        this.isSlideBack = isSlide;
    }

    /**
     * While swipe-back is on, every event feeds the tracker. On ACTION_UP, a rightward move beyond
     * XDISTANCE_MIN, with vertical drift within plus or minus YDISTANCE_MIN, x speed above 1100
     * and y speed below 2000 px/s, calls onBackPressed and consumes the event. Otherwise the
     * tracker is released and the event continues. For example, on a 1080 x 1920 screen, a 200 px
     * right swipe with 50 px drift at 1500 px/s and little vertical speed goes back.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!isSlideBack) return super.dispatchTouchEvent(ev);
        createVelocityTracker(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                xDown = ev.getRawX();
                yDown = ev.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                xMove = ev.getRawX();
                yMove = ev.getRawY();
                //滑动的距离
                int distanceX = (int) (xMove - xDown);
                int distanceY = (int) (yMove - yDown);
                //获取瞬时速度
                int xVelocity = getXScrollVelocity();
                int yVelocity = getYScrollVelocity();
                if (distanceX > XDISTANCE_MIN && distanceY < YDISTANCE_MIN && distanceY > -YDISTANCE_MIN
                        && xVelocity > XSPEED_MIN && yVelocity < YSPEED_MIN) {
                    onBackPressed();
                    return true;
                }
                else recycleVelocityTracker();
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Unregisters the receiver, clears pending handler work so no hook runs after destruction, and
     * dismisses a dialog that is still showing before the window goes away.
     */
    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcast);
        mBroadcast = null;
        mHandler.removeCallbacksAndMessages(null);
        if (isNetLoadingDialogShowing()) mNetLoadingDialog.dismiss();
        super.onDestroy();
    }

    //了解滑动速度
    //创建VelocityTracker对象，并将触摸界面的滑动事件加入到VelocityTracker当中
    private void createVelocityTracker(MotionEvent event) {
        if (mVelocityTracker == null) mVelocityTracker = VelocityTracker.obtain();
        mVelocityTracker.addMovement(event);
    }

    //回收VelocityTracker对象
    private void recycleVelocityTracker() {
        mVelocityTracker.recycle();
        mVelocityTracker = null;
    }

    //计算X方向滑动速度的绝对值
    private int getXScrollVelocity() {
        // A unit of 1000 gives pixels per second. Taking the absolute value drops the direction,
        // so the rightward test depends on distanceX.
        mVelocityTracker.computeCurrentVelocity(1000);
        int xVelocity = (int) mVelocityTracker.getXVelocity();
        return Math.abs(xVelocity);
    }

    //计算Y方向滑动速度的绝对值
    private int getYScrollVelocity() {
        mVelocityTracker.computeCurrentVelocity(1000);
        int yVelocity = (int) mVelocityTracker.getYVelocity();
        return Math.abs(yVelocity);
    }

    /**
     * Drops intents without a filter extra, then removes every occurrence of this activity's tag
     * from the filter. For example, a sender with tag A sending refresh produces refreshA; a
     * receiver with tag A sees refresh, while one with tag B sees refreshA.
     */
    private class MassageBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String filter = intent.getStringExtra("filter");
            if (filter == null) return;
            filter = filter.replace(getDefaultBroadcastTag(), "");
            onBroadcastMessage(context, intent, filter);
        }
    }

    /**
     * Built with the no-argument Handler constructor, so it uses the Looper of the thread that
     * runs init.
     */
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message m) {
            super.handleMessage(m);
            onHandlerMessage(m.what, m.getData(), m.arg1, m.arg2, m.obj, m);
        }
    }

    /**
     * Callback for cached requests; it differs from NetCallback only by onCache.
     */
    private class CacheCallback implements com.mivovel.xutils.common.Callback.CacheCallback<BaseResult>
            , ProgressCallback<BaseResult> {
        private String tag;
        private boolean isShowHit;
        private boolean isOnCallback;

        public CacheCallback(String tag, boolean isShowHit, boolean isOnCallback) {
            this.tag = tag;
            this.isShowHit = isShowHit;
            this.isOnCallback = isOnCallback;
            // The tracking entry is added as soon as the callback exists, and the dialog opens
            // here if it was asked for.
            mActivateHttp.add((isShowHit) ? null : "");
            if (isShowHit) showNetLoadingDialog();
        }

        /**
         * A cached result with non-null content goes through onSuccess, so the hooks see it like a
         * network result. The return value tells whether it was delivered.
         */
        @Override
        public boolean onCache(BaseResult result) {
            if (result != null && result.getResult() != null) {
                onSuccess(result);
                return true;
            }
            return false;
        }

        @Override
        public void onWaiting() {

        }

        @Override
        public void onStarted() {

        }

        @Override
        public void onSuccess(BaseResult result) {
            // A null result or null content is dropped without calling either hook; tracking is
            // still released in onFinished.
            if (result == null || result.getResult() == null) return;
            onHttpSuccess(result, tag, isOnCallback);
            onHttpComplete(tag, null, HttpCompleteType.SUCCEED, true, isOnCallback);
        }

        @Override
        public void onError(Throwable ex, boolean isCallback) {
            onHttpError(ex, isCallback, tag, isOnCallback);
            onHttpComplete(tag, ex, HttpCompleteType.ERROR, false, isOnCallback);
        }

        @Override
        public void onCancelled(CancelledException cex) {
            onHttpCancelled(cex, tag, isOnCallback);
            onHttpComplete(tag, cex, HttpCompleteType.CANCEL, false, isOnCallback);
        }

        @Override
        public void onFinished() {
            // The entry must be removed before hiding; otherwise this request's own null entry
            // would keep hideNetLoadingDialog from closing the dialog.
            removeHttp(isShowHit);
            if (isShowHit) hideNetLoadingDialog();
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            onHttpLoading(tag, total, current, isUploading, isOnCallback);
        }
    }

    /**
     * Callback for requests without cache; tracking and hooks work as in CacheCallback.
     */
    private class NetCallback implements CommonCallback<BaseResult>, ProgressCallback<BaseResult> {
        private String tag;
        private boolean isShowHit;
        private boolean isOnCallback;

        public NetCallback(String tag, boolean isShowHit, boolean isOnCallback) {
            this.tag = tag;
            this.isShowHit = isShowHit;
            this.isOnCallback = isOnCallback;
            mActivateHttp.add((isShowHit) ? null : "");
            if (isShowHit) showNetLoadingDialog();
        }

        @Override
        public void onWaiting() {

        }

        @Override
        public void onStarted() {

        }

        @Override
        public void onSuccess(BaseResult result) {
            if (result == null || result.getResult() == null) return;
            onHttpSuccess(result, tag, isOnCallback);
            onHttpComplete(tag, null, HttpCompleteType.SUCCEED, true, isOnCallback);
        }

        @Override
        public void onError(Throwable ex, boolean isCallback) {
            onHttpError(ex, isCallback, tag, isOnCallback);
            onHttpComplete(tag, ex, HttpCompleteType.ERROR, false, isOnCallback);
        }

        @Override
        public void onCancelled(CancelledException cex) {
            onHttpCancelled(cex, tag, isOnCallback);
            onHttpComplete(tag, cex, HttpCompleteType.CANCEL, false, isOnCallback);
        }

        @Override
        public void onFinished() {
            // Same order as in CacheCallback, so the last request that asked for the dialog is the
            // one that closes it.
            removeHttp(isShowHit);
            if (isShowHit) hideNetLoadingDialog();
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            // Progress values pass through unchanged, with this request's tag and flag.
            onHttpLoading(tag, total, current, isUploading, isOnCallback);
        }
    }
}
