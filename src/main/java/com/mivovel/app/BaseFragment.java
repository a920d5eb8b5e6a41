/*
 * Provides a generic base fragment. It builds its view from a layout id or by injection, wraps the
 * title bar, and attaches an adapter to an optional list widget. It also issues HTTP requests
 * whose callbacks track in-flight requests and the host's loading dialog, and runs a Handler
 * message loop and a tag-scoped broadcast channel. It drives a camera/gallery/crop image-picking
 * flow through activity results. The lifecycle order is onCreateView, then onViewCreated, then
 * init, then the subclass's onViewCreated(Bundle). Most delegating methods need init to have set
 * enhance and mHandler, and the picker fields persist across recreation through the saved-state
 * bundle.
 */
package com.mivovel.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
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
import com.mivovel.io.IOUtils;
import com.mivovel.net.NetworkInterface;
import com.mivovel.response.BaseResult;
import com.mivovel.utils.Log;
import com.mivovel.view.TextView;
import com.mivovel.view.ViewUtils;
import com.mivovel.view.pull.base.PullBase;
import com.mivovel.widget.Toast;
import com.mivovel.xutils.common.Callback;
import com.mivovel.xutils.common.Callback.Cancelable;
import com.mivovel.xutils.http.HttpMethod;
import com.mivovel.xutils.http.RequestParams;
import com.mivovel.xutils.x;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * AdapterView is the concrete list widget found under f_adapter_view, or the inner view of a
 * PullBase. ViewHolder and AdapterData are handed straight to the generated adapters' make/bind
 * hooks. Most Enhance methods are forwarded to the host activity held in enhance.
 */
@SuppressWarnings("unchecked")
public abstract class BaseFragment<AdapterView extends View, ViewHolder extends com.mivovel.adapter.ViewHolder, AdapterData> extends Fragment implements Enhance<AdapterView, ViewHolder, AdapterData> {

    /**
     * Distinct request codes let onActivityResult tell the camera, gallery and crop results apart;
     * the same three values drive every branch of its switch.
     */
    private static final int INTENT_OPEN_CAMERA_FLAG = 0x1CC;//打开相机的意图回调的flag
    private static final int INTENT_OPEN_GALLERY_FLAG = 0x1CD;//打开相册的意图回调的flag
    private static final int INTENT_OPEN_CROP_FLAG = 0x1CE;//打开裁剪的意图回调的flag

    /**
     * Filter prefix that sendBroadcastMessage uses when it is given a null tag, before the default
     * broadcast tag is appended.
     */
    public static final String RECEIVER_DEFAULT_FILTER = "default:futils:receiver";
    /**
     * Used both as the action set on outgoing messages and as the IntentFilter of every
     * MassageBroadcast, so all registered fragments match each message; the "filter" extra then
     * tells them apart.
     */
    private static final String mReceiverFilter = FUtils.class.getName() + ".Receiver";
    /**
     * Camera output files are written under this prefix; openCamera appends a timestamp and
     * ".jpg".
     */
    private static final String IMAGE_PATH_AND_PREFIX = Path.get().SDCARD_CAMERA + "IMG_";
    /**
     * Formats the capture time to the second, giving names of the form IMG_yyyyMMdd_HHmmss.jpg.
     */
    private static final SimpleDateFormat IMAGE_NAME_FORMAT = new SimpleDateFormat("yyyyMMdd_HHmmss");
    /**
     * Tag passed to the onHttp* hooks when a request is started through the overloads that take no
     * tag.
     */
    private static final String mHttpDefaultTag = FUtils.class.getName() + ".HttpTag";

    /**
     * Host activity cast to Enhance in init; toast, status bar, orientation and data calls all go
     * through it, so they fail before init has run.
     */
    private Enhance enhance;//大管家

    /**
     * Set in onCreateView; if a subclass replaces onCreateView, this stays false and onViewCreated
     * injects into the view it got instead.
     */
    private boolean injected;//是否注入过
    private ViewUtils mUiUtils;//view工具类
    /**
     * Root view for findViewById; it stays null until onCreateView or onViewCreated assigns it.
     */
    private View mView;//自定义添加的控件
    /**
     * Zero means no id was set through setContentView, and onCreateView lets the injection library
     * inflate the layout instead.
     */
    private int layoutId;//如果使用id添加控件,就会保存id

    //标题控件部分
    private LinearLayout title_layout;
    /**
     * Each title view is looked up in init and stays null when the layout lacks its id; every
     * setter below checks for null and then does nothing.
     */
    private TextView tv_title_text;
    private TextView tv_title_back;
    private TextView tv_title_left;
    private TextView tv_title_right_a;
    private TextView tv_title_right_b;
    private TextView tv_title_right_c;

    /**
     * Created in init on the thread running onViewCreated; all sendMessage and postRunnable calls
     * route through it to onHandlerMessage.
     */
    private Handler mHandler;                 //handler
    /**
     * Suffix appended to and stripped from every broadcast filter; setDefaultBroadcastTag
     * guarantees it is never null, only possibly empty.
     */
    private String mBroadcastTag;             //广播标识
    private MassageBroadcast mBroadcast;      //广播

    /**
     * Non-null only when f_adapter_view is a PullBase; the adapter is then attached to its inner
     * pull view, not to this widget.
     */
    private PullBase mPullToRefreshBase;      //刷新控件
    private AdapterView mAdapterView;         //适配器控件, 有刷新控件时为刷新控件内部的控件
    private BaseAdapter<ViewHolder, AdapterData> mBaseAdapter;          //添加 mAdapterView 的适配器
    private RecycleAdapter<ViewHolder, AdapterData> mRecycleAdapter;    //添加 mAdapterView 的recycle适配器
    /**
     * One marker per in-flight request made through httpRequest: "" when that request shows the
     * loading dialog, null when it does not. Only the count and the null-ness of entries matter.
     */
    private ArrayList<Object> mActivateHttp;  //激活的http
    private String mImagePickerTag;           //选择图片标签,回调时会返回改标签
    /**
     * Output file of a pending camera or crop, or the picked content Uri before a gallery crop;
     * onActivityResult reads it back.
     */
    private Uri mImagePickerUri;              //图片的Uri;
    /**
     * True while a crop-size flow started by a WithCrop method or openPictureCrop has not
     * finished. A later plain openCamera or openGallery sees it and resets the crop size, so the
     * plain pick is not cropped.
     */
    private boolean isSelectImageFail;        //判断是否是选择图片失败
    /**
     * A width and height of -1 mean "deliver without cropping"; any other pair makes camera and
     * gallery results go through openPictureCrop.
     */
    private int mImageCurrentOutW = -1;//当前裁剪大小
    private int mImageCurrentOutH = -1;//当前裁剪大小

    /**
     * Restores the pending picker state so onActivityResult can still find the output Uri, tag and
     * crop size after the fragment is recreated while the picker is open.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mImagePickerUri = savedInstanceState.getParcelable("image_picker_uri");
            mImagePickerTag = savedInstanceState.getString("image_picker_tag");
            mImageCurrentOutW = savedInstanceState.getInt("image_out_w", -1);
            mImageCurrentOutH = savedInstanceState.getInt("image_out_h", -1);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match those read in onCreate; the defaults of -1 there keep a missing
        // entry meaning "no crop".
        outState.putParcelable("image_picker_uri", mImagePickerUri);
        outState.putString("image_picker_tag", mImagePickerTag);
        outState.putInt("image_out_w", mImageCurrentOutW);
        outState.putInt("image_out_h", mImageCurrentOutH);
    }

    /**
     * Reads the broadcast tag handed on by a parent's startActivity, then runs onCreatePre before
     * inflating so a subclass can call setContentView there. With an id set, it inflates through
     * BaseData's inflater and injects fields into that view; otherwise the injection library
     * inflates and returns the view.
     */
    @Override
    @Deprecated
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        injected = true;
        // getIntent never returns null, so a missing extra yields null here, which
        // setDefaultBroadcastTag turns into "".
        setDefaultBroadcastTag(getIntent().getStringExtra("broadcast_tag"));
        onCreatePre(savedInstanceState);
        if (layoutId != 0) {
            mView = BaseData.get().getInflater().inflate(layoutId, container, false);
            x.view().inject(this, mView);
        } else {
            mView = x.view().inject(this, inflater, container);
        }
        return mView;
    }

    /**
     * Runs init only once the root view exists, because init looks up title and list views inside
     * it, and only then calls the subclass hook.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This reached only when onCreateView was overridden without calling super, so fields are
        // injected into the framework's view here instead.
        if (!injected) {
            mView = super.getView();
            x.view().inject(this, mView);
        }
        init();
        onViewCreated(savedInstanceState);
    }


    /**
     * Runs on every onViewCreated, so a recreated view gets a fresh request list, a fresh Handler
     * and a re-registered receiver. initTitle must precede the title lookups, because it moves
     * f_title_layout into a wrapper; the views are still found because they stay in the tree. The
     * host must be a BaseActivity or a BaseAppActivity, or the final cast throws.
     */
    private void init() {
        enhance = (Enhance) getActivity();
        mUiUtils = ViewUtils.get();
        mActivateHttp = new ArrayList<>();
        mHandler = new MessageHandler();
        initTitle();
        tv_title_text = (TextView) findViewById(R.id.f_title_text);
        tv_title_back = (TextView) findViewById(R.id.f_title_back);
        tv_title_left = (TextView) findViewById(R.id.f_title_left);
        tv_title_right_a = (TextView) findViewById(R.id.f_title_right_a);
        tv_title_right_b = (TextView) findViewById(R.id.f_title_right_b);
        tv_title_right_c = (TextView) findViewById(R.id.f_title_right_c);
        // Unregisters the receiver from a previous view before registering a new one, so a view
        // recreated from the back stack does not leave two receivers each firing
        // onBroadcastMessage.
        if (mBroadcast != null) {
            unregisterReceiver(mBroadcast);
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mBroadcast);
        }
        mBroadcast = new MassageBroadcast();
        // Registered here and unregistered in onDestroy, on the context (where fragments and the
        // application send) and on LocalBroadcastManager (where activities send). A message goes
        // on one of the two only, so every live BaseFragment receives each sendBroadcastMessage
        // once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From Android 13 the context registration passes RECEIVER_NOT_EXPORTED, so only
            // broadcasts from this app reach it; older versions use the plain wrapper below.
            getContext().registerReceiver(mBroadcast, new IntentFilter(mReceiverFilter), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mBroadcast, new IntentFilter(mReceiverFilter));
        }
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mBroadcast, new IntentFilter(mReceiverFilter));
        // Must run after mView is set, because it looks up f_adapter_view through findViewById.
        initAdapterView();
        // Applies status-bar padding to the title wrapper that initTitle just built, using the
        // host's translucent-status setting.
        setTitleLayout(getActivity() instanceof BaseActivity ? ((com.mivovel.app.BaseActivity) getActivity()).isTranslucentStatus() : ((BaseAppActivity) getActivity()).isTranslucentStatus());
    }


    /**
     * 初始化title
     */
    private void initTitle() {
        // Replaces f_title_layout in its parent with a vertical LinearLayout at the same index and
        // moves the original inside it. The wrapper takes the visibility and solid background
        // color, so padding added by setTitleLayout is filled with that color while the title
        // content sits below.
        View view = findViewById(R.id.f_title_layout);
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            // The loop only finds the original's index, so the wrapper can be inserted back at the
            // same place among its siblings.
            for (int i = 0; i < parent.getChildCount(); i++) {
                if (parent.getChildAt(i).equals(view)) {
                    title_layout = new LinearLayout(getActivity());
                    // Only width and height are copied into plain LayoutParams; the height is then
                    // forced to wrap so the wrapper grows by any top padding.
                    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(view.getLayoutParams());
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    // The original must leave its parent before title_layout.addView, since a view
                    // that still has a parent cannot be added to another.
                    parent.removeViewAt(i);
                    title_layout.setLayoutParams(layoutParams);
                    //设置线性布局
                    title_layout.setOrientation(LinearLayout.VERTICAL);
                    //设置显示的模式
                    title_layout.setVisibility(view.getVisibility());
                    //设置背景
                    Drawable drawable = view.getBackground();
                    // Only a ColorDrawable is carried over, as a color; the instanceof test
                    // already rejects null.
                    if (drawable != null && drawable instanceof ColorDrawable) {
                        title_layout.setBackgroundColor(((ColorDrawable) drawable).getColor());
                    }
                    //修改标题的内容
                    view.setVisibility(View.VISIBLE);
                    // The original is made visible and transparent, so visibility is controlled
                    // and the background drawn by the wrapper alone.
                    view.setBackgroundColor(0x00000000);

                    title_layout.addView(view);
                    parent.addView(title_layout, i);
                    break;
                }
            }
        }

    }

    @SuppressWarnings({"TryWithIdenticalCatches", "UnusedDeclaration", "deprecation"})
    private void initAdapterView() {
        // Takes f_adapter_view, or the inner pull view of a PullBase, and gives it an adapter
        // matching its type. An AbsListView gets a BaseAdapter and a RecyclerView gets a
        // RecycleAdapter, both forwarding holder creation, binding, counts and view types to this
        // fragment's overridable methods.
        View view = findViewById(R.id.f_adapter_view);
        if (view != null) {
            if (view instanceof PullBase) {
                mPullToRefreshBase = (PullBase) view;
                view = mPullToRefreshBase.getPullView();
            }

            if (view instanceof AbsListView) {
                AbsListView absListView = (AbsListView) view;
                mBaseAdapter = new BaseAdapter<ViewHolder, AdapterData>() {

                    @Override
                    public ViewHolder onMakeViewHolder(ViewGroup parent, int position, int viewType) {
                        return BaseFragment.this.onMakeViewHolder(parent, position, viewType);
                    }

                    @Override
                    public void onBindItemView(ViewHolder holder, int position, AdapterData data, int viewType) {
                        BaseFragment.this.onBindItemView(holder, position, data, viewType);
                    }

                    @Override
                    public int getCount() {
                        int count = BaseFragment.this.getItemCount();
                        // A count of 0 from the fragment falls back to the adapter's own getCount,
                        // so subclasses that leave getItemCount at 0 let the adapter decide.
                        return count == 0 ? super.getCount() : count;
                    }

                    @Override
                    public int getViewTypeCount() {
                        return BaseFragment.this.getViewTypeCount();
                    }

                    @Override
                    public int getItemViewType(int position) {
                        return BaseFragment.this.getItemViewType(position);
                    }
                };
                absListView.setAdapter(mBaseAdapter);
            } else if (view instanceof RecyclerView) {
                RecyclerView recyclerView = (RecyclerView) view;
                mRecycleAdapter = new RecycleAdapter<ViewHolder, AdapterData>() {

                    @Override
                    public ViewHolder onMakeViewHolder(ViewGroup parent, int position, int viewType) {
                        return BaseFragment.this.onMakeViewHolder(parent, position, viewType);
                    }

                    @Override
                    public void onBindItemView(ViewHolder holder, int position, AdapterData data, int viewType) {
                        BaseFragment.this.onBindItemView(holder, position, data, viewType);
                    }

                    @Override
                    public int getItemCount() {
                        int count = BaseFragment.this.getItemCount();
                        // Same fallback as the list adapter: a fragment count of 0 defers to
                        // RecycleAdapter's own getItemCount.
                        return count == 0 ? super.getItemCount() : count;
                    }

                    @Override
                    public int getItemViewType(int position) {
                        return BaseFragment.this.getItemViewType(position);
                    }
                };
                recyclerView.setAdapter(mRecycleAdapter);
            }

            // The cast is unchecked under erasure; a view that is neither list type is still
            // stored here, but with no adapter attached.
            mAdapterView = (AdapterView) view;
        }
    }

    @Override
    public void onViewComplete() {

    }

    @Override
    public Enhance getEnhance() {
        return enhance;
    }

    /**
     * Returns the host activity's intent, or a new empty Intent when the fragment is detached or
     * the host has none, so callers can read extras without null checks.
     */
    public Intent getIntent() {
        Activity activity = getActivity();
        Intent intent = null;
        if (activity != null) {
            if ((intent = activity.getIntent()) != null) {
                return intent;
            }
        }
        return intent = new Intent();
    }

    /**
     * With a translucent status bar, the wrapper gets top padding equal to the status bar height;
     * otherwise all padding is cleared. Nothing happens when the layout had no f_title_layout.
     */
    public void setTitleLayout(boolean isTranslucentStatus) {
        View view = getTitleLayout();
        if (view != null) {
            if (isTranslucentStatus) {
                view.setPadding(0, ViewUtils.get().getStateBarHeight(), 0, 0);
            } else {
                view.setPadding(0, 0, 0, 0);
            }
        }
    }

    /**
     * Passes a non-empty default broadcast tag to the started activity as "broadcast_tag", where a
     * BaseFragment's onCreateView picks it up, so parent and child share one broadcast scope.
     */
    public void startActivity(Intent intent) {
        String tag = getDefaultBroadcastTag();
        if (!tag.equals("")) {
            intent.putExtra("broadcast_tag", tag);
        }
        super.startActivity(intent);
    }

    /**
     * @param layoutId 控件layoutId
     */
    public void setContentView(int layoutId) {
        this.layoutId = layoutId;
    }

    /**
     * Called in onCreateView before any inflation, after the broadcast tag is set.
     */
    protected void onCreatePre(Bundle savedInstanceState) {
    }

    /**
     * 初始化界面
     *
     * @param savedInstanceState savedInstanceState
     */
    protected abstract void onViewCreated(Bundle savedInstanceState);

    /**
     * 长度
     *
     * @return 长度
     */
    @Override
    public int getItemCount() {
        // Returning 0 makes both generated adapters use their own counts instead.
        return 0;
    }

    @Override
    public BaseData getData() {
        return enhance.getData();
    }

    /**
     * @param resId resId
     * @return view
     */
    protected View findViewById(int resId) {
        // mView is null before onCreateView, so calls made earlier throw.
        return mView.findViewById(resId);
    }

    /**
     * @param title title
     */
    public void showToast(@NonNull String title) {
        enhance.showToast(title);
    }

    /**
     * @param title    title
     * @param duration 显示时间LENGTH_SHORT或LENGTH_LONG
     */
    @Override
    public void showToast(@NonNull String title, int duration) {
        enhance.showToast(title, duration);
    }

    /**
     * @param title    title
     * @param duration 显示时间LENGTH_SHORT或LENGTH_LONG
     * @param gravity  位置
     */
    @Override
    public void showToast(@NonNull String title, int duration, int gravity) {
        enhance.showToast(title, duration, gravity);
    }

    /**
     * @param title    title
     * @param resId    resId
     * @param duration 显示时间LENGTH_SHORT或LENGTH_LONG
     * @param gravity  位置
     */
    @Override
    public void showToast(@NonNull String title, int duration, @DrawableRes int resId, int gravity) {
        enhance.showToast(title, duration, resId, gravity);
    }

    /**
     * @param title    title
     * @param duration 显示时间LENGTH_SHORT或LENGTH_LONG
     * @param drawable drawable
     * @param gravity  位置
     */
    public void showToast(@NonNull String title, int duration, Drawable drawable, int gravity) {
        enhance.showToast(title, duration, drawable, gravity);
    }

    /**
     * 取消吐司
     */
    @Override
    public void hideToast() {
        enhance.hideToast();
    }

    /**
     * @return 吐司是否显示
     */
    public boolean isToastShowing() {
        return enhance.isToastShowing();
    }

    public Toast getToast() {
        return enhance.getToast();
    }

    /**
     * http请求 默认加载弹窗,默认刷新列表,tag是默认的
     *
     * @param params params
     * @return 可取消
     */
    @Override
    public Cancelable httpGet(@NonNull RequestParams params) {
        return httpGet(params, mHttpDefaultTag);
    }

    /**
     * http请求 默认加载弹窗,默认刷新列表
     *
     * @param params params
     * @param tag    tag
     * @return 可取消
     */
    @Override
    public Cancelable httpGet(@NonNull RequestParams params, String tag) {
        return httpGet(params, tag, true);
    }

    /**
     * http请求 默认加载弹窗
     *
     * @param params    params
     * @param tag       tag
     * @param isRefresh isRefresh
     * @return 可取消
     */
    @Override
    public Cancelable httpGet(@NonNull RequestParams params, String tag, boolean isRefresh) {
        // The loading dialog is always requested here; only the four-argument overload lets a
        // caller turn it off.
        return httpGet(params, tag, true, isRefresh);
    }

    /**
     * http请求
     *
     * @param params    params
     * @param tag       tag
     * @param isShow    isShow
     * @param isRefresh isRefresh
     * @return 可取消
     */
    @Override
    public Cancelable httpGet(@NonNull RequestParams params, String tag, boolean isShow, boolean isRefresh) {
        return httpRequest(HttpMethod.GET, params, tag, isShow, isRefresh);
    }

    /**
     * @param params params
     * @return 可取消
     */
    @Override
    public Cancelable httpPost(@NonNull RequestParams params) {
        return httpPost(params, mHttpDefaultTag);
    }

    /**
     * @param params params
     * @param tag    tag
     * @return 可取消
     */
    @Override
    public Cancelable httpPost(@NonNull RequestParams params, String tag) {
        return httpPost(params, tag, true);
    }

    /**
     * @param params    params
     * @param tag       tag
     * @param isRefresh isRefresh
     * @return 可取消
     */
    @Override
    public Cancelable httpPost(@NonNull RequestParams params, String tag, boolean isRefresh) {
        return httpPost(params, tag, true, isRefresh);
    }

    /**
     * @param params    params
     * @param tag       tag
     * @param isShow    isShow
     * @param isRefresh isRefresh
     * @return 可取消
     */
    @Override
    public Cancelable httpPost(@NonNull RequestParams params, String tag, boolean isShow, boolean isRefresh) {
        return httpRequest(HttpMethod.POST, params, tag, isShow, isRefresh);
    }

    /**
     * @param method    method
     * @param params    params
     * @param tag       tag
     * @param isShow    isShow
     * @param isRefresh isRefresh
     * @return 可取消
     */
    @Override
    public Cancelable httpRequest(@NonNull HttpMethod method, @NonNull RequestParams params, String tag, boolean isShow, boolean isRefresh) {
        // Picks CacheCallback when the params ask for caching, else NetCallback. Either
        // constructor records the request and shows the dialog while this argument is being built,
        // so before the request is handed to x.http().
        return x.http().request(method, params, params.isCache() ? new CacheCallback(tag, isShow, isRefresh) : new NetCallback(tag, isShow, isRefresh));
    }

    /**
     * @param params   params
     * @param callback callback
     * @return 可取消
     */
    @Override
    public Cancelable httpGetCallback(@NonNull RequestParams params, @NonNull Callback.CommonCallback callback) {
        return httpRequestCallback(HttpMethod.GET, params, callback);
    }

    /**
     * @param params   params
     * @param callback callback
     * @return 可取消
     */
    @Override
    public Cancelable httpPostCallback(@NonNull RequestParams params, @NonNull Callback.CommonCallback callback) {
        return httpRequestCallback(HttpMethod.POST, params, callback);
    }

    /**
     * @param method   method
     * @param params   params
     * @param callback callback
     * @return 可取消
     */
    @Override
    public Cancelable httpRequestCallback(@NonNull HttpMethod method, @NonNull RequestParams params, @NonNull Callback.CommonCallback callback) {
        // Shared end of the two callback-style overloads above.
        return x.http().request(method, params, callback);
    }


    /**
     * Turns xUtils callback events into this fragment's onHttp* hooks. The constructor adds a
     * marker and optionally shows the host's loading dialog; onFinished hides the dialog and
     * removes one marker of the same kind.
     */
    private class NetCallback implements Callback.CommonCallback<BaseResult>, Callback.ProgressCallback<BaseResult> {

        private String tag;
        private boolean isShow;
        private boolean isRefresh;

        public NetCallback(String tag, boolean isShow, boolean isRefresh) {
            this.tag = tag;
            this.isShow = isShow;
            this.isRefresh = isRefresh;
            // A non-null marker ("") records a request that shows the dialog;
            // isHttpActivateShowHint looks only for non-null entries.
            mActivateHttp.add(isShow ? "" : null);
            if (isShow) {
                if (getActivity() instanceof BaseActivity) {
                    ((BaseActivity) getActivity()).showNetLoadingDialog();
                } else {
                    ((BaseAppActivity) getActivity()).showNetLoadingDialog();
                }
            }
        }

        @Override
        public void onSuccess(BaseResult result) {
            // A null result, or one whose getResult is null, reaches neither onHttpSuccess nor
            // onHttpComplete; onFinished still hides the dialog and removes the marker.
            if (result != null && result.getResult() != null) {
                onHttpSuccess(result, tag, isRefresh);
                onHttpComplete(tag, null, NetworkInterface.HttpCompleteType.SUCCEED, true, isRefresh);
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            onHttpError(ex, isOnCallback, tag, isRefresh);
            onHttpComplete(tag, ex, NetworkInterface.HttpCompleteType.ERROR, false, isRefresh);
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {
            onHttpCancelled(cex, tag, isRefresh);
            onHttpComplete(tag, cex, NetworkInterface.HttpCompleteType.CANCEL, false, isRefresh);
        }

        @Override
        public void onFinished() {
            // Runs after success, error or cancel, and balances the constructor's add and dialog
            // show.
            if (isShow) {
                if (getActivity() instanceof BaseActivity) {
                    ((BaseActivity) getActivity()).hideNetLoadingDialog();
                } else {
                    ((BaseAppActivity) getActivity()).hideNetLoadingDialog();
                }
            }
            removeHttp(isShow);
        }

        @Override
        public void onWaiting() {
        }

        @Override
        public void onStarted() {
        }

        @Override
        public void onLoading(long total, long current, boolean isDownloading) {
            onHttpLoading(tag, total, current, isDownloading, isRefresh);
        }

    }

    /**
     * Has the same bookkeeping as NetCallback. A usable cached result is also delivered through
     * onSuccess, so the hooks fire for cached data just as for network data.
     */
    private class CacheCallback implements Callback.CacheCallback<BaseResult>, Callback.ProgressCallback<BaseResult> {

        private String tag;
        private boolean isShow;
        private boolean isRefresh;

        public CacheCallback(String tag, boolean isShow, boolean isRefresh) {
            this.tag = tag;
            this.isShow = isShow;
            this.isRefresh = isRefresh;
            mActivateHttp.add(isShow ? "" : null);
            if (isShow) {
                if (getActivity() instanceof BaseActivity) {
                    ((BaseActivity) getActivity()).showNetLoadingDialog();
                } else {
                    ((BaseAppActivity) getActivity()).showNetLoadingDialog();
                }
            }
        }

        @Override
        public boolean onCache(BaseResult result) {
            if (result != null && result.getResult() != null) {
                onSuccess(result);
                return true;
            }
            return false;
        }

        @Override
        public void onSuccess(BaseResult result) {
            if (result != null && result.getResult() != null) {
                onHttpSuccess(result, tag, isRefresh);
                onHttpComplete(tag, null, NetworkInterface.HttpCompleteType.SUCCEED, true, isRefresh);
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            onHttpError(ex, isOnCallback, tag, isRefresh);
            onHttpComplete(tag, ex, NetworkInterface.HttpCompleteType.ERROR, false, isRefresh);
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {
            onHttpCancelled(cex, tag, isRefresh);
            onHttpComplete(tag, cex, NetworkInterface.HttpCompleteType.CANCEL, false, isRefresh);
        }

        @Override
        public void onFinished() {
            if (isShow) {
                if (getActivity() instanceof BaseActivity) {
                    ((BaseActivity) getActivity()).hideNetLoadingDialog();
                } else {
                    ((BaseAppActivity) getActivity()).hideNetLoadingDialog();
                }
            }
            // Pairs with the marker added in this callback's constructor.
            removeHttp(isShow);
        }

        @Override
        public void onWaiting() {
        }

        @Override
        public void onStarted() {
        }

        @Override
        public void onLoading(long total, long current, boolean isDownloading) {
            onHttpLoading(tag, total, current, isDownloading, isRefresh);
        }

    }

    @Override
    public void onHttpStart(String tag, boolean isShow) {
        //empty body
    }

    @Override
    public void onHttpSuccess(BaseResult result, String tag, boolean isRefresh) {
        //empty body
    }

    @Override
    public void onHttpLoading(String tag, long total, long current, boolean isDownloading, boolean isRefresh) {
        //empty body
    }

    @Override
    public void onHttpError(Throwable ex, boolean isOnCallback, String tag, boolean isRefresh) {
        //empty body
    }

    @Override
    public void onHttpCancelled(Callback.CancelledException cex, String tag, boolean isRefresh) {
        //empty body
    }

    /**
     * The default only logs the tag and exception for error and cancel completions; a subclass
     * override that skips super loses that log.
     */
    @Override
    public void onHttpComplete(String tag, Throwable ex, NetworkInterface.HttpCompleteType type, boolean isSuccess, boolean isRefresh) {
        if (!isSuccess) {
            Log.d("tag = " + tag + ",ex = " + ex);
        }
    }

    @Override
    public boolean isHttpActivate() {
        // True while any request started through httpRequest has not reached onFinished.
        return mActivateHttp.size() > 0;
    }

    @Override
    public boolean isHttpActivateShowHint() {
        // True when at least one in-flight request was started with isShow true, i.e. a non-null
        // marker is present.
        boolean isShow = false;
        for (int i = 0; i < mActivateHttp.size(); i++) {
            if (mActivateHttp.get(i) != null) {
                isShow = true;
                break;
            }
        }
        return isShow;
    }

    /**
     * @param resId 标题的文本内容id
     */
    @Override
    public void setTitle(@StringRes int resId) {
        // Resolves the string resource and goes through setTitle(CharSequence), so it gets the
        // same visibility and click wiring.
        setTitle(getResources().getString(resId));
    }

    /**
     * @param title 标题的文本内容
     */
    @Override
    public void setTitle(CharSequence title) {
        // If the layout has no f_title_text, the call does nothing; otherwise the view is also
        // made visible and its click is routed to onTitleClick.
        if (tv_title_text != null) {
            tv_title_text.setText(title);
            setTitleClick(tv_title_text);
        }
    }

    /**
     * @return 获取标题文本控件
     */
    @Override
    public TextView getTitleView() {
        return tv_title_text;
    }

    /**
     * @return 获取标题线性布局控件
     */
    @Override
    public View getTitleLayout() {
        return title_layout;
    }

    /**
     * @param drawable drawable
     */
    @SuppressWarnings("deprecation")
    @Override
    public void setTitleBackground(Drawable drawable) {
        // Below Jelly Bean only the deprecated setBackgroundDrawable exists; both branches act on
        // the wrapper, not on the original title view.
        if (title_layout != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                title_layout.setBackgroundDrawable(drawable);
            } else {
                title_layout.setBackground(drawable);
            }
        }
    }

    /**
     * @param resId resId
     */
    @Override
    public void setTitleBackground(int resId) {
        if (title_layout != null) {
            title_layout.setBackgroundResource(resId);
        }
    }

    /**
     * @param drawable drawable
     */
    @Override
    public void setTitleDrawable(Drawable drawable) {
        if (tv_title_text != null) {
            // Sets the drawable through ViewUtils, then shows the view and routes its click to
            // onTitleClick, as setTitle does.
            mUiUtils.setTextViewImage(tv_title_text, drawable, 3);
            setTitleClick(tv_title_text);
        }
    }

    /**
     * @param resId 返回的文本内容id
     */
    @Override
    public void setBack(@StringRes int resId) {
        setBack(getResources().getString(resId));
    }

    /**
     * @param back 返回的文本内容
     */
    @Override
    public void setBack(CharSequence back) {
        // Sets the text and routes clicks to onBackClick; each call replaces the previous
        // listener.
        if (tv_title_back != null) {
            tv_title_back.setText(back);
            setBackClick(tv_title_back);
        }
    }

    /**
     * @param drawable drawable
     */
    @Override
    public void setBackDrawable(Drawable drawable) {
        if (tv_title_back != null) {
            mUiUtils.setTextViewImage(tv_title_back, drawable, 3);
            setBackClick(tv_title_back);
        }
    }

    /**
     * @return 获取返回文本控件
     */
    @Override
    public TextView getBack() {
        return tv_title_back;
    }

    /**
     * @param resId 左边的文本内容id
     */
    @Override
    public void setLeft(@StringRes int resId) {
        setLeft(getResources().getString(resId));
    }

    /**
     * @param left 左边的文本内容
     */
    @Override
    public void setLeft(CharSequence left) {
        // Sets the text and routes clicks to onLeftClick; nothing happens if f_title_left is
        // absent.
        if (tv_title_left != null) {
            tv_title_left.setText(left);
            setLeftClick(tv_title_left);
        }
    }

    /**
     * @param drawable drawable
     */
    @Override
    public void setLeftDrawable(Drawable drawable) {
        if (tv_title_left != null) {
            mUiUtils.setTextViewImage(tv_title_left, drawable, 3);
            setLeftClick(tv_title_left);
        }
    }

    /**
     * @return 获取左边文本控件
     */
    @Override
    public TextView getLeft() {
        return tv_title_left;
    }

    /**
     * @param resId resId
     */
    @Override
    public void setRightA(@StringRes int resId) {
        setRightA(getResources().getString(resId));
    }

    /**
     * @param title title
     */
    @Override
    public void setRightA(CharSequence title) {
        // Slot A reports index 0 to onRightItemClick, B reports 1 and C reports 2; the setters and
        // drawable setters for a slot use the same index.
        if (tv_title_right_a != null) {
            tv_title_right_a.setText(title);
            setRightClick(tv_title_right_a, 0);
        }
    }

    /**
     * @param drawable drawable
     */
    @Override
    public void setRightADrawable(Drawable drawable) {
        if (tv_title_right_a != null) {
            mUiUtils.setTextViewImage(tv_title_right_a, drawable, 3);
            setRightClick(tv_title_right_a, 0);
        }
    }

    /**
     * @return 获取右边A文本控件
     */
    @Override
    public TextView getRightA() {
        return tv_title_right_a;
    }

    /**
     * @param resId resId
     */
    @Override
    public void setRightB(@StringRes int resId) {
        setRightB(getResources().getString(resId));
    }

    /**
     * @param title title
     */
    @Override
    public void setRightB(CharSequence title) {
        if (tv_title_right_b != null) {
            tv_title_right_b.setText(title);
            setRightClick(tv_title_right_b, 1);
        }
    }

    /**
     * @param drawable drawable
     */
    @Override
    public void setRightBDrawable(Drawable drawable) {
        if (tv_title_right_b != null) {
            mUiUtils.setTextViewImage(tv_title_right_b, drawable, 3);
            setRightClick(tv_title_right_b, 1);
        }
    }

    /**
     * @return 获取右边B文本控件
     */
    @Override
    public TextView getRightB() {
        return tv_title_right_b;
    }

    /**
     * @param resId resId
     */
    @Override
    public void setRightC(@StringRes int resId) {
        setRightC(getResources().getString(resId));
    }

    /**
     * @param title title
     */
    @Override
    public void setRightC(CharSequence title) {
        if (tv_title_right_c != null) {
            tv_title_right_c.setText(title);
            setRightClick(tv_title_right_c, 2);
        }
    }

    /**
     * @param drawable drawable
     */
    @Override
    public void setRightCDrawable(Drawable drawable) {
        if (tv_title_right_c != null) {
            mUiUtils.setTextViewImage(tv_title_right_c, drawable, 3);
            setRightClick(tv_title_right_c, 2);
        }
    }

    /**
     * @return 获取右边C文本控件
     */
    @Override
    public TextView getRightC() {
        return tv_title_right_c;
    }

    /**
     * 标题点击事件回调
     *
     * @param v v
     */
    @Override
    public void onTitleClick(View v) {
        //empty body
    }

    /**
     * 返回点击事件回调
     *
     * @param v v
     */
    @Override
    public void onBackClick(View v) {
        //empty body
    }

    /**
     * 左边点击事件回调
     *
     * @param v v
     */
    @Override
    public void onLeftClick(View v) {
        //empty body
    }

    /**
     * @param v      v
     * @param number 0表示A, 1表示B, 2表示C
     */
    @Override
    public void onRightItemClick(View v, int number) {
        //empty body
    }

    /**
     * Makes the view visible and captures the slot index in the listener; calling it again simply
     * replaces the listener.
     */
    private void setRightClick(View view, final int position) {
        view.setVisibility(View.VISIBLE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRightItemClick(v, position);
            }
        });
    }

    /**
     * Title, back and left helpers share this pattern: show the view and forward its clicks to the
     * matching overridable hook.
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

    /**
     * Null unless f_adapter_view (or its inner pull view) is an AbsListView; getRecAdapter is
     * likewise null unless it is a RecyclerView.
     */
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

    /**
     * Both generated adapters call this for each holder, so a subclass with an f_adapter_view must
     * override it; the default returns null.
     */
    @Override
    public ViewHolder onMakeViewHolder(ViewGroup parent, int position, int viewType) {
        return null;
    }

    @Override
    public void onBindItemView(ViewHolder holder, int position, AdapterData data, int viewType) {
        //empty body
    }

    /**
     * With one type and type 0, lists use a single holder kind. Overrides for AbsListView must
     * return types from 0 up to getViewTypeCount() - 1.
     */
    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * 隐藏状态栏
     */
    @Override
    public void hideStateBar() {
        enhance.hideStateBar();
    }

    /**
     * 显示状态栏
     */
    @Override
    public void showStateBar() {
        enhance.showStateBar();
    }

    /**
     * @param color color
     */
    @Override
    public void setStateBarColor(int color) {
        enhance.setStateBarColor(color);
    }

    /**
     * @param resId resId
     */
    @Override
    public void setStateBarResources(int resId) {
        enhance.setStateBarResources(resId);
    }

    /**
     * 设置屏幕方向
     *
     * @param SCREEN_ORIENTATION requestedOrientation
     */
    @Override
    public void setOrientation(int SCREEN_ORIENTATION) {
        enhance.setOrientation(SCREEN_ORIENTATION);
    }

    /**
     * @param newConfig newConfig
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Computes landscape through enhance and the rotation from the host's default display,
        // then calls onOrientationChanged. The fragment must be attached, since getActivity() is
        // used directly.
        super.onConfigurationChanged(newConfig);
        boolean landscape = isLandscape();
        int rotation = getActivity().getWindowManager().getDefaultDisplay().getRotation();
        onOrientationChanged(rotation, landscape);
    }

    /**
     * 屏幕方向改变了
     *
     * @param rotation    Display.getRotation()
     * @param isLandscape isLandscape
     */
    @Override
    public void onOrientationChanged(int rotation, boolean isLandscape) {
        // The default forwards to the host, so a subclass override that skips super stops the host
        // from hearing about it.
        enhance.onOrientationChanged(rotation, isLandscape);
    }

    /**
     * @return 当前屏幕方向
     */
    @Override
    public int getCurrentOrientation() {
        return enhance.getCurrentOrientation();
    }

    /**
     * @return 是否是横屏
     */
    @Override
    public boolean isLandscape() {
        return enhance.isLandscape();
    }

    /**
     * @return handler
     */
    @Override
    public Handler getHandler() {
        return mHandler;
    }

    /**
     * Unpacks each message into what, data bundle, args and obj, and hands them to
     * onHandlerMessage on the Handler's thread.
     */
    private class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            onHandlerMessage(msg.what, msg.getData(), msg.arg1, msg.arg2, msg.obj, msg);
        }

    }

    /**
     * @param what what
     */
    @Override
    public void sendMessage(int what) {
        // All message and runnable methods use mHandler, which init creates, so they throw if used
        // before onViewCreated; onDestroy clears anything still queued.
        mHandler.sendEmptyMessage(what);
    }

    /**
     * @param msg msg
     */
    @Override
    public void sendMessage(Message msg) {
        mHandler.sendMessage(msg);
    }

    /**
     * @param what        what
     * @param delayMillis 延迟时间
     */
    @Override
    public void sendMessage(int what, long delayMillis) {
        mHandler.sendEmptyMessageDelayed(what, delayMillis);
    }

    /**
     * @param msg         msg
     * @param delayMillis 延迟时间
     */
    @Override
    public void sendMessage(Message msg, long delayMillis) {
        mHandler.sendMessageDelayed(msg, delayMillis);
    }

    /**
     * @param what what
     */
    @Override
    public void removeMessage(int what) {
        mHandler.removeMessages(what);
    }

    /**
     * @param run run
     */
    @Override
    public void postRunnable(Runnable run) {
        mHandler.post(run);
    }

    /**
     * @param run         run
     * @param delayMillis 延迟时间
     */
    @Override
    public void postRunnable(Runnable run, long delayMillis) {
        mHandler.postDelayed(run, delayMillis);
    }

    /**
     * 收到handler信息
     *
     * @param what what
     * @param data data
     * @param arg1 arg1
     * @param arg2 arg2
     * @param obj  object
     * @param msg  msg
     */
    @Override
    public void onHandlerMessage(int what, Bundle data, int arg1, int arg2, Object obj, Message msg) {
        //empty body
    }

    /**
     * @return 默认广播标识
     */
    @Override
    public String getDefaultBroadcastTag() {
        return mBroadcastTag;
    }

    /**
     * @param defaultBroadcastTag 默认广播标识
     */
    @Override
    public void setDefaultBroadcastTag(String defaultBroadcastTag) {
        // Null becomes "" so string concatenation in sendBroadcastMessage and replace in the
        // receiver behave predictably. For example, a tag of "" leaves filters unchanged in both
        // places.
        mBroadcastTag = defaultBroadcastTag;
        if (mBroadcastTag == null) {
            mBroadcastTag = "";
        }
    }

    /**
     * @param receiver receiver
     * @param filter   receiver标签 系统标签参考 {@link Intent}
     */
    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // Registers on the fragment's context without an export flag; init uses its own flagged
        // call on Android 13 and later.
        getContext().registerReceiver(receiver, filter);
    }

    /**
     * @param receiver receiver
     */
    public void unregisterReceiver(BroadcastReceiver receiver) {
        getContext().unregisterReceiver(receiver);
    }

    /**
     * 不建议使用, 请使用 {@link #sendBroadcastMessage(String)}
     *
     * @param intent intent
     */
    @Deprecated
    public void sendBroadcast(Intent intent) {
        // Sends on the fragment's context; sendBroadcastMessage routes through here after setting
        // action, package and filter.
        getContext().sendBroadcast(intent);
    }

    /**
     * @param tag 广播的标识
     */
    @Override
    public void sendBroadcastMessage(String tag) {
        sendBroadcastMessage(new Intent(), tag);
    }

    /**
     * @param intent intent
     * @param tag    广播的标识
     */
    @Override
    public void sendBroadcastMessage(Intent intent, String tag) {
        // The filter is the tag plus this fragment's default tag. With tag "refresh" and default
        // tag "A" it becomes "refreshA", and with a null tag it becomes the default filter prefix
        // plus "A". The package restriction keeps the message inside this app.
        intent.putExtra("filter", tag == null ? RECEIVER_DEFAULT_FILTER + getDefaultBroadcastTag() : tag + getDefaultBroadcastTag());
        intent.setAction(mReceiverFilter);
        // Restricting to this app's package keeps the broadcast from leaving the app.
        intent.setPackage(getContext().getPackageName());
        sendBroadcast(intent);
    }

    private class MassageBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents without a "filter" extra are ignored, so only sendBroadcastMessage traffic
            // reaches onBroadcastMessage.
            String filter = intent.getStringExtra("filter");
            if (filter == null) {
                return;
            }
            // Removes this receiver's own default tag from the filter. From "refreshA", a fragment
            // with tag "A" gets "refresh", while one with tag "B" or "" gets "refreshA" unchanged;
            // handlers tell scopes apart by the returned tag.
            String tag = filter.replace(getDefaultBroadcastTag(), "");
            onBroadcastMessage(context, intent, tag);
        }
    }

    /**
     * @param context context
     * @param intent  intent
     * @param tag     广播的标识
     */
    @Override
    public void onBroadcastMessage(Context context, Intent intent, String tag) {
        //empty body
    }

    @Override
    public void onDestroy() {
        // mBroadcast exists only if init ran, so the receivers and Handler queue are torn down
        // just in that case. Clearing the field makes a later init skip the unregister step.
        if (mBroadcast != null) {
            unregisterReceiver(mBroadcast);
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mBroadcast);
            mHandler.removeCallbacksAndMessages(null);
        }
        mBroadcast = null;
        super.onDestroy();
    }

    /**
     * @param tag 选择图片标签,回调时会返回改标签
     */
    @Override
    public void openCamera(String tag) {
        // A leftover crop size from an unfinished WithCrop flow is dropped here, so this capture
        // is delivered uncropped. When called from openCameraWithCrop the flag is false and the
        // size is kept.
        if (isSelectImageFail) {
            mImageCurrentOutW = -1;
            mImageCurrentOutH = -1;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        mImagePickerTag = tag;
        // Example: the camera prefix plus "IMG_" plus the formatted current time plus ".jpg". The
        // Uri is stored for onActivityResult and survives recreation through onSaveInstanceState.
        String path = IMAGE_PATH_AND_PREFIX + IMAGE_NAME_FORMAT.format(System.currentTimeMillis()) + ".jpg";
        //将图片路径赋值
        mImagePickerUri = Uri.fromFile(new File(path));
        // Parent directories are created before launch, so the camera app has a place to write
        // EXTRA_OUTPUT.
        IOUtils.get().newParentDirs(path);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImagePickerUri);
        startActivityForResult(intent, INTENT_OPEN_CAMERA_FLAG);
    }

    /**
     * 选择并剪切图片,调用接口{@link #openCamera(String)}
     *
     * @param w   裁剪的宽
     * @param h   裁剪的高
     * @param tag 选择图片标签,回调时会返回改标签
     */
    @Override
    public void openCameraWithCrop(int w, int h, String tag) {
        // The flag is cleared before openCamera so it keeps w and h, then set afterwards to mark a
        // crop still pending. With w = h = 300, a successful capture opens a 300 by 300 crop, and
        // the crop result calls onPictureSelected and resets the size to -1. A cancelled capture
        // leaves the flag set for the next plain call to clear.
        isSelectImageFail = false;
        mImageCurrentOutW = w;
        mImageCurrentOutH = h;
        mImagePickerTag = tag;
        openCamera(tag);
        isSelectImageFail = true;
    }

    /**
     * @param tag 选择图片标签,回调时会返回改标签
     */
    @Override
    public void openGallery(String tag) {
        // Unlike openCamera, this also clears the flag once the stale crop size is dropped.
        if (isSelectImageFail) {
            mImageCurrentOutW = -1;
            mImageCurrentOutH = -1;
            isSelectImageFail = false;
        }
        mImagePickerTag = tag;
        // No output Uri is set; the chosen image comes back as data.getData() in onActivityResult.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, INTENT_OPEN_GALLERY_FLAG);
    }

    /**
     * 图片后期调用{@link #openPictureCrop(Uri, int, int, String, String)}进行剪切
     *
     * @param w   裁剪的宽
     * @param h   裁剪的高
     * @param tag 标签
     */
    @Override
    public void openGalleryWithCrop(int w, int h, String tag) {
        // Same pattern as openCameraWithCrop: the flag is false during openGallery so the size
        // survives, then true until the crop result arrives.
        isSelectImageFail = false;
        mImageCurrentOutW = w;
        mImageCurrentOutH = h;
        mImagePickerTag = tag;
        openGallery(tag);
        isSelectImageFail = true;
    }

    /**
     * 裁剪图片
     *
     * @param fromPath 截图图片的路径
     * @param w        裁剪的宽
     * @param h        裁剪的高
     * @param toPath   保存的图片路径
     * @param tag      标签
     */
    @Override
    public void openPictureCrop(Uri fromPath, int w, int h, String toPath, String tag) {
        // Marks a crop as pending and points mImagePickerUri at the destination file, which is the
        // path the crop result reports. The region is fixed at 1:1 while outputX and outputY take
        // w and h.
        isSelectImageFail = true;
        mImageCurrentOutW = w;
        mImageCurrentOutH = h;
        mImagePickerTag = tag;
        mImagePickerUri = Uri.fromFile(new File(toPath));
        // The destination's parent directories must exist before the crop app writes to
        // EXTRA_OUTPUT.
        IOUtils.get().newParentDirs(toPath);

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(fromPath, "image/*");
        intent.putExtra("crop", "true");
        // 设置裁剪区域的宽高比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // 设置裁剪区域的宽度和高度
        intent.putExtra("outputX", mImageCurrentOutW);
        intent.putExtra("outputY", mImageCurrentOutH);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImagePickerUri);
        // 是否将数据保留在Bitmap中返回
        intent.putExtra("return-data", false);
        // 设置输出的格式
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, INTENT_OPEN_CROP_FLAG);
    }


    /**
     * 选择图片回调,建议使用openCamera 或者 openGallery
     *
     * @param path path
     * @param tag  标签
     */
    @Override
    public void onPictureSelected(String path, String tag) {
        //empty body
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled; a cancelled picker leaves the Uri, tag and crop size as they
        // were.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case INTENT_OPEN_CAMERA_FLAG:
                    // No crop size means the captured file is delivered directly; the size is
                    // already -1, so only the Uri and tag are cleared.
                    if (mImageCurrentOutW == -1 && mImageCurrentOutH == -1) {
                        onPictureSelected(mImagePickerUri.getPath(), mImagePickerTag);
                        mImagePickerUri = null;
                        mImagePickerTag = null;
                    } else {
                        isSelectImageFail = false;
                        // The crop copy keeps the capture's file name in the crop directory; for
                        // example IMG_x.jpg from the camera folder becomes SDCARD_IMAGE_CROP plus
                        // IMG_x.jpg.
                        String path = Path.get().SDCARD_IMAGE_CROP + new File(mImagePickerUri.getPath()).getName();
                        // openPictureCrop sets the flag back to true and replaces mImagePickerUri
                        // with the crop destination.
                        openPictureCrop(mImagePickerUri, mImageCurrentOutW, mImageCurrentOutH, path, mImagePickerTag);
                    }
                    break;
                case INTENT_OPEN_GALLERY_FLAG:
                    if (mImageCurrentOutW == -1 && mImageCurrentOutH == -1) {
                        // The picked content Uri is resolved to a file path through Path;
                        // mImagePickerUri is not used in this branch.
                        onPictureSelected(Path.get().getPath(data.getData()), mImagePickerTag);
                        mImagePickerTag = null;
                    } else {
                        isSelectImageFail = false;
                        // For a gallery crop, the source is the returned content Uri, and the
                        // destination name comes from its resolved file path.
                        mImagePickerUri = data.getData();
                        String path = Path.get().SDCARD_IMAGE_CROP + new File(Path.get().getPath(data.getData())).getName();
                        openPictureCrop(mImagePickerUri, mImageCurrentOutW, mImageCurrentOutH, path, mImagePickerTag);
                    }
                    break;
                case INTENT_OPEN_CROP_FLAG:
                    isSelectImageFail = false;
                    // The crop result reads the destination set in openPictureCrop, then resets
                    // every piece of picker state, including the crop size back to -1.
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
     * 移除一个与是否显示弹窗相符的激活http记录
     */
    private synchronized void removeHttp(boolean isShow) {
        for (int i = 0; i < mActivateHttp.size(); i++) {
            if ((mActivateHttp.get(i) == null && !isShow) || (mActivateHttp.get(i) != null && isShow)) {
                mActivateHttp.remove(i);
                break;
            }
        }
    }

}
