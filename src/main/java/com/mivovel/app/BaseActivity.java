/*
 * Base screen that subclasses extend to get a title bar, a list adapter, HTTP requests with a
 * shared loading dialog, toasts, a message handler, local broadcasts, image picking and cropping,
 * orientation control and a swipe-to-go-back gesture. onCreate restores image-picker state, reads
 * the broadcast tag from the launching intent, calls onCreatePre, injects views, wires up helpers
 * in init and then hands over to the abstract onViewCreated; onViewComplete follows once, on first
 * window focus. Many public methods are hooks with empty bodies that subclasses override, and
 * network results, title clicks, broadcasts, handler messages, orientation changes and picked
 * images all arrive through them. Running requests are tracked in one marker list that decides
 * when the loading dialog may close. The broadcast tag is appended to every sent filter and
 * stripped on receipt, so related screens can share or separate their messages.
 */
package com.mivovel.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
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
import android.support.annotation.StringRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.VelocityTracker;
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
 * AdapterView is the list widget found under f_adapter_view; ViewHolder and AdapterData are what
 * the generated adapter creates and binds by calling back into onMakeViewHolder and
 * onBindItemView.
 */
public abstract class BaseActivity<AdapterView extends View, ViewHolder extends com.mivovel.adapter.ViewHolder,
        AdapterData> extends FragmentActivity implements Enhance<AdapterView, ViewHolder, AdapterData> {

    //Sensor direction
    public static final int ORIENTATION_NONE = -1;
    /**
     * Codes taken by setOrientation. PORTRAIT, LANDSCAPE and the two REVERSE values differ from
     * the ActivityInfo numbers and are translated there, while the sensor values and NONE equal
     * the ActivityInfo values and are passed through unchanged.
     */
    public static final int ORIENTATION_PORTRAIT = 0;
    public static final int ORIENTATION_LANDSCAPE = 1;
    public static final int ORIENTATION_PORTRAIT_REVERSE = 2;
    public static final int ORIENTATION_LANDSCAPE_REVERSE = 3;
    public static final int ORIENTATION_SENSOR = 4;
    public static final int ORIENTATION_SENSOR_LANDSCAPE = 6;
    public static final int ORIENTATION_FULL_SENSOR = 10;

    public static final String INTENT_DATA = "intent_data";
    /**
     * Extra key under which startActivity forwards this screen's broadcast tag and onCreate reads
     * it back, so a chain of launched screens shares one tag.
     */
    public static final String INTENT_BROADCAST_TAG = "broadcast_tag";
    /**
     * Default broadcast filter label
     */
    public static final String RECEIVER_DEFAULT_FILTER = "default:futils:receiver";
    /**
     * Broadcast action for received messages
     */
    private static final String mReceiverFilter = FUtils.class.getName() + ".Receiver";

    /**
     * Tag given to requests started through the one-argument httpGet and httpPost overloads.
     */
    private static final String mHttpDefaultTag = FUtils.class.getName() + ".HttpTag";
    /* Minimum horizontal and vertical swipe distances for sliding back */
    private static int XDISTANCE_MIN;
    /**
     * The vertical threshold is a band, not a floor: the vertical drift of a back swipe must stay
     * strictly between -YDISTANCE_MIN and YDISTANCE_MIN. Both thresholds are static yet recomputed
     * in every init, so the screen size seen by the most recently initialised activity applies to
     * all of them.
     */
    private static int YDISTANCE_MIN;
    // Minimum swipe speeds in pixels / s
    private static final int XSPEED_MIN = 1100;
    /**
     * Compared with absolute velocities from computeCurrentVelocity(1000), so both are in pixels
     * per second: a back swipe needs more than 1100 horizontally and less than 2000 vertically.
     */
    private static final int YSPEED_MIN = 2000;

    /**
     * Camera photos are written under this prefix plus a timestamp from IMAGE_NAME_FORMAT and
     * .jpg, so each capture gets its own file name unless two fall within the same second.
     */
    private static final String IMAGE_PATH_AND_PREFIX = Path.get().SDCARD_CAMERA + "IMG_";
    /**
     * Request codes that onActivityResult uses to tell camera, gallery and crop results apart.
     */
    private static final int INTENT_OPEN_CAMERA_FLAG = 360;
    private static final int INTENT_OPEN_GALLERY_FLAG = 361;
    private static final int INTENT_OPEN_CROP_FLAG = 362;
    /**
     * The pattern yyyyMMdd_HHmmss makes photo file names sort by capture time, to the second.
     */
    private static final SimpleDateFormat IMAGE_NAME_FORMAT = new SimpleDateFormat("yyyyMMdd_HHmmss");


    /*Profile*/
    private BaseData mData;
    /*toast*/
    private Toast mToast;
    /*hint*/
    private ProgressMessageDialog mNetLoadingDialog;
    /*Whether onViewComplete has yet to be called*/
    private boolean isOneStart = true;


    /*handler*/
    private MessageHandler mHandler;
    /**
     * Collects the movements of one gesture. It is created lazily on the first dispatched event
     * while slide-back is on, and released after an ACTION_UP that does not trigger back.
     */
    private VelocityTracker mVelocityTracker;
    /*toolbar*/
    private LinearLayout title_layout;
    /*toobar content*/
    private TextView tv_title_text, tv_title_back, tv_title_left, tv_title_right_a, tv_title_right_b, tv_title_right_c;
    /*boardcast*/
    private MassageBroadcast mBroadcast;
    /*boardcast tag*/
    private String mBroadcastTag;
    //Network request related
    private ArrayList<Object> mActivateHttp;
    //UI functionality package
    private ViewUtils mUiUtils;

    /**
     * The order matters. Picker state is restored first, so a result delivered after recreation
     * can still find its output Uri and crop size. The tag is set before anything can send a
     * broadcast, and onCreatePre runs ahead of view injection.
     */
    @Deprecated
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keys must match those written in onSaveInstanceState; a missing size reads as -1,
        // meaning no crop is pending.
        if (savedInstanceState != null) {
            mImagePickerUri = savedInstanceState.getParcelable("image_picker_uri");
            mImagePickerTag = savedInstanceState.getString("image_picker_tag");
            mImageCurrentOutW = savedInstanceState.getInt("image_out_w", -1);
            mImageCurrentOutH = savedInstanceState.getInt("image_out_h", -1);
        }
        // A null extra becomes an empty tag in setDefaultBroadcastTag.
        setDefaultBroadcastTag(getIntent().getStringExtra(INTENT_BROADCAST_TAG));
        onCreatePre(savedInstanceState);
        //Injection View
        x.view().inject(this);
        // init finds the title and list views with findViewById, so it must follow injection;
        // onViewCreated then sees every helper field set up.
        init();
        onViewCreated(savedInstanceState);
    }

    /**
     * Persists the image-picker state, so a picker or crop result that arrives after the activity
     * was recreated still knows its target file, tag and output size.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("image_picker_uri", mImagePickerUri);
        outState.putString("image_picker_tag", mImagePickerTag);
        outState.putInt("image_out_w", mImageCurrentOutW);
        outState.putInt("image_out_h", mImageCurrentOutH);
    }

    /**
     * Sets up the helpers, registers the local broadcast receiver and builds the title bar and
     * list adapter; later helper calls rely on these fields being set.
     */
    private void init() {
        mData = BaseData.get();
        mToast = mData.getToast();
        mNetLoadingDialog = new ProgressMessageDialog(this);
        mNetLoadingDialog.setMessage(getString(R.string.loading_network));
        mHandler = new MessageHandler();
        mBroadcast = new MassageBroadcast();
        mUiUtils = ViewUtils.get();
        mActivateHttp = new ArrayList<>();
        //slide back thresholds
        XDISTANCE_MIN = (int) (BaseData.get().getScreenWidth() * 0.1F);
        // Example: on a 1080 x 1920 screen the thresholds become 108 px horizontally (1080 * 0.1)
        // and 153 px vertically (1920 * 0.08 = 153.6, truncated by the int cast).
        YDISTANCE_MIN = (int) (BaseData.get().getScreenHeight() * 0.08D);
        // Listens only for mReceiverFilter, the action that sendBroadcastMessage stamps on every
        // message; the receiver is unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcast, new IntentFilter(mReceiverFilter));
        //title bar
        initTitle();
        // Any of these ids may be missing from a layout, leaving the field null; every title
        // setter below checks for null first.
        tv_title_text = (TextView) findViewById(R.id.f_title_text);
        tv_title_back = (TextView) findViewById(R.id.f_title_back);
        tv_title_left = (TextView) findViewById(R.id.f_title_left);
        tv_title_right_a = (TextView) findViewById(R.id.f_title_right_a);
        tv_title_right_b = (TextView) findViewById(R.id.f_title_right_b);
        tv_title_right_c = (TextView) findViewById(R.id.f_title_right_c);
        initAdapterView();
        // Applies the status-bar padding to the wrapper made by initTitle. The flag is only true
        // here if setTranslucentStatus ran earlier, for example in onCreatePre.
        setTitleLayout(isTranslucentStatus);
    }

    @Override
    public Enhance getEnhance() {
        return this;
    }

    /**
     * Called before the views are injected
     *
     * @param savedInstanceState
     */
    protected void onCreatePre(Bundle savedInstanceState) {

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // onWindowFocusChanged fires on every focus change, so the flag limits onViewComplete to
        // the first one, when the window is already showing.
        if (isOneStart()) {
            isOneStart = false;
            onViewComplete();
        }
    }

    public boolean isOneStart() {
        return isOneStart;
    }

    /**
     * Called once when the window first gains focus
     */
    @Override
    public void onViewComplete() {

    }

    @Override
    public String getDefaultBroadcastTag() {
        return mBroadcastTag;
    }

    /**
     * Turning null into an empty string lets startActivity compare the tag, and
     * sendBroadcastMessage concatenate it, without null checks.
     */
    @Override
    public void setDefaultBroadcastTag(String broadcastTag) {
        this.mBroadcastTag = broadcastTag;
        if (mBroadcastTag == null) {
            mBroadcastTag = "";
        }
    }

    /**
     * Only a non-empty tag is forwarded, so a started screen inherits this screen's tag and its
     * broadcasts carry the same suffix; the empty default is never written into the intent.
     */
    @Override
    public void startActivity(Intent intent) {
        if (!mBroadcastTag.equals("")) {
            intent.putExtra(INTENT_BROADCAST_TAG, mBroadcastTag);
        }
        super.startActivity(intent);
    }

    @Override
    public BaseData getData() {
        return mData;
    }

    /**
     * Each shorter overload fills in one default and delegates: duration -2, then Gravity.TOP,
     * then the default info drawable. The chain ends in the Drawable overload, which configures
     * and shows the toast.
     */
    @Override
    public void showToast(@NonNull String message) {
        showToast(message, -2);
    }

    @Override
    public void showToast(@NonNull String message, int duration) {
        showToast(message, Gravity.TOP, duration);
    }

    @Override
    public void showToast(@NonNull String message, int gravity, int duration) {
        showToast(message, gravity, R.drawable.f_ic_toast_default_info, duration);
    }

    @Override
    public void showToast(@NonNull String message, int gravity, @DrawableRes int dra, int duration) {
        showToast(message, gravity, getResources().getDrawable(dra), duration);
    }

    /**
     * Gravity, image, duration and message are all set again on each call, so no setting from a
     * previous call carries over.
     */
    @Override
    public void showToast(@NonNull String message, int gravity, Drawable dra, int duration) {
        mToast.setGravity(gravity);
        mToast.setImage(dra, 3);
        mToast.setDuration(duration);
        mToast.setMessage(message);
        mToast.show();
    }

    @Override
    public void hideToast() {
        if (isToastShowing()) {
            mToast.cancel();
        }
    }

    @Override
    public boolean isToastShowing() {
        return mToast.isShowing();
    }

    /**
     * Shows the dialog once, however many loading requests start; each NetCallback or
     * CacheCallback created with isShowLoading calls this from its constructor.
     */
    @Deprecated
    public void showNetLoadingDialog() {
        if (!isNetLoadingDialogShowing()) {
            mNetLoadingDialog.show();
        }
    }

    /**
     * Returning 0 makes both generated adapters fall back to their own count; override this to
     * supply a count instead.
     */
    @Override
    public int getItemCount() {
        return 0;
    }

    /**
     * Keeps the dialog up while any loading-request marker (a null entry) remains. With two
     * loading requests, the first to finish leaves the dialog shown and the second closes it.
     */
    @Deprecated
    public void hideNetLoadingDialog() {
        if (isNetLoadingDialogShowing() && !isHttpActivateShowHint()) {
            mNetLoadingDialog.dismiss();
        }
    }

    private boolean isNetLoadingDialogShowing() {
        return mNetLoadingDialog.isShowing();
    }

    @Override
    public Toast getToast() {
        return mToast;
    }

    /**
     * Overload chain for GET: default tag, then isShowLoading true, then httpRequest. The
     * three-argument form takes isRefresh but still forces the loading dialog.
     */
    @Override
    public Cancelable httpGet(@NonNull RequestParams params) {
        return httpGet(params, mHttpDefaultTag);
    }

    @Override
    public Cancelable httpGet(@NonNull RequestParams params, String tag) {
        return httpGet(params, tag, true);
    }

    @Override
    public Cancelable httpGet(@NonNull RequestParams params, String tag, boolean isRefresh) {
        return httpGet(params, tag, true, isRefresh);
    }

    @Override
    public Cancelable httpGet(@NonNull RequestParams params, String tag, boolean isShowLoading, boolean isRefresh) {
        return httpRequest(HttpMethod.GET, params, tag, isShowLoading, isRefresh);
    }

    /**
     * Same chain as httpGet, ending in httpRequest with HttpMethod.POST.
     */
    @Override
    public Cancelable httpPost(@NonNull RequestParams params) {
        return httpPost(params, mHttpDefaultTag);
    }

    @Override
    public Cancelable httpPost(@NonNull RequestParams params, String tag) {
        return httpPost(params, tag, true);
    }

    @Override
    public Cancelable httpPost(@NonNull RequestParams params, String tag, boolean isRefresh) {
        return httpPost(params, tag, true, isRefresh);
    }

    @Override
    public Cancelable httpPost(@NonNull RequestParams params, String tag, boolean isShowLoading, boolean isRefresh) {
        return httpRequest(HttpMethod.POST, params, tag, isShowLoading, isRefresh);
    }

    /**
     * onHttpStart runs before the callback is built. The callback's constructor registers the
     * request marker, and may show the dialog, before the request is handed to x.http().
     * RequestParams.isCache() selects CacheCallback over NetCallback; both route results to the
     * onHttp hooks with the same tag and isRefresh.
     */
    @Override
    public Cancelable httpRequest(@NonNull HttpMethod method, @NonNull RequestParams params, String tag, boolean isShowLoading,
                                  boolean isRefresh) {
        onHttpStart(tag, isRefresh);
        return x.http().request(method, params, params.isCache() ? new CacheCallback(tag, isShowLoading, isRefresh) :
                new NetCallback(tag, isShowLoading, isRefresh));
    }

    @Override
    public Cancelable httpGetCallback(@NonNull RequestParams params, @NonNull CommonCallback callback) {
        return httpRequestCallback(HttpMethod.GET, params, callback);
    }

    @Override
    public Cancelable httpPostCallback(@NonNull RequestParams params, @NonNull CommonCallback callback) {
        return httpRequestCallback(HttpMethod.POST, params, callback);
    }

    /**
     * Skips the marker list, the loading dialog and the onHttp hooks entirely. The given callback
     * receives every result, and isHttpActivate does not count this request.
     */
    @Override
    public Cancelable httpRequestCallback(@NonNull HttpMethod method, @NonNull RequestParams params, @NonNull CommonCallback callback) {
        return x.http().request(method, params, callback);
    }

    @Override
    public void onHttpStart(String tag, boolean isRefresh) {

    }

    @Override
    public void onHttpLoading(String tag, long total, long current, boolean isDownloading, boolean isRefresh) {

    }

    @Override
    public void onHttpSuccess(BaseResult result, String tag, boolean isRefresh) {

    }

    @Override
    public void onHttpError(Throwable ex, boolean isOnCallback, String tag, boolean isRefresh) {

    }

    @Override
    public void onHttpCancelled(CancelledException cex, String tag, boolean isRefresh) {

    }

    /**
     * Default completion only logs failures; an override that still wants the log calls super.
     */
    @Override
    public void onHttpComplete(String tag, Throwable ex, HttpCompleteType type, boolean isSuccess, boolean
            isRefresh) {
        if (!isSuccess) {
            Log.d("tag = " + tag + ",ex = " + ex);
        }
    }

    /**
     * True while any request started through httpRequest has not reached onFinished, whatever its
     * loading setting.
     */
    @Override
    public boolean isHttpActivate() {
        return mActivateHttp.size() > 0;
    }

    /**
     * A null entry marks a request that showed the loading dialog, so this is true while at least
     * one such request is unfinished; quiet requests add an empty string and are ignored here.
     */
    @Override
    public boolean isHttpActivateShowHint() {
        boolean isShowLoading = false;
        for (int i = 0; i < mActivateHttp.size(); i++) {
            if (mActivateHttp.get(i) == null) {
                isShowLoading = true;
                break;
            }
        }
        return isShowLoading;
    }


    /**
     * Resolves the string and defers to setTitle(CharSequence), so the title bar view is updated
     * as well.
     */
    @Override
    public void setTitle(int titleId) {
        setTitle(getResources().getString(titleId));
    }

    /**
     * Besides setting the window title, this fills the title bar text, makes it visible and routes
     * its clicks to onTitleClick; without a title bar view, only the window title changes.
     */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (tv_title_text != null) {
            tv_title_text.setText(title);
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

    /**
     * setBackgroundDrawable is used below API 16, where View.setBackground does not exist.
     */
    @Override
    public void setTitleBackground(Drawable background) {
        if (title_layout != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                title_layout.setBackgroundDrawable(background);
            } else {
                title_layout.setBackground(background);
            }
        }
    }

    @Override
    public void setTitleBackground(int resid) {
        if (title_layout != null) {
            title_layout.setBackgroundResource(resid);
            setTitleClick(tv_title_text);
        }
    }

    /**
     * Given null, this clears the image but keeps the previous visibility and listener; a non-null
     * image makes the title visible and clickable.
     */
    @Override
    public void setTitleDrawable(Drawable backGround) {
        if (tv_title_text != null) {
            mUiUtils.setTextViewImage(tv_title_text, backGround, 3);
            if (backGround != null) {
                setTitleClick(tv_title_text);
            }
        }
    }

    @Override
    public void setBack(@StringRes int resid) {
        setBack(getResources().getString(resid));
    }

    /**
     * Null text is still set, but the view is neither shown nor given a listener. Any non-null
     * text, even an empty one, makes the view visible and sends its clicks to onBackClick.
     */
    @Override
    public void setBack(CharSequence back) {
        if (tv_title_back != null) {
            tv_title_back.setText(back);
            if (back != null) {
                setBackClick(tv_title_back);
            }
        }
    }

    @Override
    public void setBackDrawable(Drawable backGround) {
        if (tv_title_back != null) {
            mUiUtils.setTextViewImage(tv_title_back, backGround, 3);
            if (backGround != null) {
                setBackClick(tv_title_back);
            }
        }
    }

    @Override
    public TextView getBack() {
        return tv_title_back;
    }

    @Override
    public void setLeft(@StringRes int resid) {
        setLeft(getResources().getString(resid));
    }

    /**
     * Same pattern as setBack, with clicks going to onLeftClick.
     */
    @Override
    public void setLeft(CharSequence left) {
        if (tv_title_left != null) {
            tv_title_left.setText(left);
            if (left != null) {
                setLeftClick(tv_title_left);
            }
        }
    }

    @Override
    public void setLeftDrawable(Drawable backGround) {
        if (tv_title_left != null) {
            mUiUtils.setTextViewImage(tv_title_left, backGround, 3);
            if (backGround != null) {
                setLeftClick(tv_title_left);
            }
        }
    }

    @Override
    public TextView getLeft() {
        return tv_title_left;
    }

    @Override
    public void setRightA(@StringRes int resid) {
        setRightA(getResources().getString(resid));
    }

    /**
     * Right-hand items report their slot to onRightItemClick: 0 for A, 1 for B and 2 for C.
     */
    @Override
    public void setRightA(CharSequence right) {
        if (tv_title_right_a != null) {
            tv_title_right_a.setText(right);
            if (right != null) {
                setRightClick(tv_title_right_a, 0);
            }
        }
    }

    @Override
    public TextView getRightA() {
        return tv_title_right_a;
    }

    @Override
    public void setRightADrawable(Drawable backGround) {
        if (tv_title_right_a != null) {
            mUiUtils.setTextViewImage(tv_title_right_a, backGround, 3);
            if (backGround != null) {
                setRightClick(tv_title_right_a, 0);
            }
        }
    }

    @Override
    public void setRightB(@StringRes int resid) {
        setRightB(getResources().getString(resid));
    }

    @Override
    public void setRightB(CharSequence right) {
        if (tv_title_right_b != null) {
            tv_title_right_b.setText(right);
            if (right != null) {
                setRightClick(tv_title_right_b, 1);
            }
        }
    }

    @Override
    public void setRightBDrawable(Drawable backGround) {
        if (tv_title_right_b != null) {
            mUiUtils.setTextViewImage(tv_title_right_b, backGround, 3);
            if (backGround != null) {
                setRightClick(tv_title_right_b, 1);
            }
        }
    }

    @Override
    public TextView getRightB() {
        return tv_title_right_b;
    }

    @Override
    public void setRightC(@StringRes int resid) {
        setRightC(getResources().getString(resid));
    }

    @Override
    public void setRightC(CharSequence right) {
        if (tv_title_right_c != null) {
            tv_title_right_c.setText(right);
            if (right != null) {
                setRightClick(tv_title_right_c, 2);
            }
        }
    }

    @Override
    public void setRightCDrawable(Drawable backGround) {
        if (tv_title_right_c != null) {
            mUiUtils.setTextViewImage(tv_title_right_c, backGround, 3);
            if (backGround != null) {
                setRightClick(tv_title_right_c, 2);
            }
        }
    }

    @Override
    public TextView getRightC() {
        return tv_title_right_c;
    }

    @Override
    public void onTitleClick(View v) {

    }

    /**
     * Clicking the back item acts like the system back key unless a subclass overrides this.
     */
    @Override
    public void onBackClick(View v) {
        onBackPressed();
    }

    @Override
    public void onLeftClick(View v) {

    }

    @Override
    public void onRightItemClick(View v, int pos) {

    }

    /**
     * Each call replaces the view's previous listener, so setting text and then a drawable still
     * leaves one handler. The listener calls the overridable hook at click time, so an override
     * takes effect even for listeners installed earlier.
     */
    private void setRightClick(View v, final int pos) {
        v.setVisibility(View.VISIBLE);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRightItemClick(v, pos);
            }
        });
    }

    private void setTitleClick(View v) {
        v.setVisibility(View.VISIBLE);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTitleClick(v);
            }
        });
    }

    private void setBackClick(View v) {
        v.setVisibility(View.VISIBLE);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClick(v);
            }
        });
    }

    private void setLeftClick(View v) {
        v.setVisibility(View.VISIBLE);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLeftClick(v);
            }
        });
    }

    /**
     * Wraps f_title_layout in a new vertical LinearLayout at the same child index, so
     * setTitleLayout can pad the wrapper by the status-bar height while the title itself stays
     * below the bar. The wrapper takes over the original's visibility and, for a ColorDrawable,
     * its colour; the original is then made visible and transparent, so the colour also fills the
     * padded area.
     */
    private void initTitle() {
        View v = findViewById(R.id.f_title_layout);
        if (v != null) {
            ViewGroup fu = (ViewGroup) v.getParent();
            // Searching the parent's children finds the index where the wrapper must go to keep
            // the siblings in their order.
            for (int i = 0; i < fu.getChildCount(); i++) {
                if (fu.getChildAt(i).equals(v)) {
                    title_layout = new LinearLayout(this);
                    // Copies the original width and height but forces a wrap_content height, so
                    // the wrapper grows by any top padding added later.
                    ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(v.getLayoutParams());
                    lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    // The title must leave its parent before the addView below, because a view can
                    // have only one parent and Android throws otherwise.
                    fu.removeViewAt(i);
                    title_layout.setLayoutParams(lp);
                    title_layout.setOrientation(LinearLayout.VERTICAL);
                    title_layout.setVisibility(v.getVisibility());
                    Drawable dr = v.getBackground();
                    // Only a ColorDrawable is carried over to the wrapper; the title's own
                    // background becomes transparent in every case.
                    if (dr != null && dr instanceof ColorDrawable) {
                        title_layout.setBackgroundColor(((ColorDrawable) dr).getColor());
                    }
                    v.setVisibility(View.VISIBLE);
                    v.setBackgroundColor(0x00000000);
                    title_layout.addView(v);
                    fu.addView(title_layout, i);
                    break;
                }
            }
        }
    }


    /**
     * Holds the inner list widget, not the pull wrapper, when f_adapter_view is a PullBase.
     */
    private AdapterView mAdapterView;
    /**
     * mBaseAdapter is set for an AbsListView and mRecycleAdapter for a RecyclerView; whichever
     * does not apply stays null.
     */
    private BaseAdapter<ViewHolder, AdapterData> mBaseAdapter;
    private RecycleAdapter<ViewHolder, AdapterData> mRecycleAdapter;
    /**
     * Non-null only when f_adapter_view is a PullBase.
     */
    private PullBase mPullToRefreshBase;

    /**
     * Unwraps a PullBase to its inner view, then attaches an adapter whose item creation, binding,
     * count and view types all call back into this activity's overridable methods.
     */
    private void initAdapterView() {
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
                        return BaseActivity.this.onMakeViewHolder(parent, position, viewType);
                    }

                    @Override
                    public void onBindItemView(ViewHolder holder, int position, AdapterData item, int viewType) {
                        BaseActivity.this.onBindItemView(holder, position, item, viewType);
                    }

                    @Override
                    public int getCount() {
                        int count = BaseActivity.this.getItemCount();
                        // Example: if getItemCount returns 5 the list shows five rows; if it
                        // returns 0, the adapter's own count is used.
                        return count == 0 ? super.getCount() : count;
                    }

                    @Override
                    public int getViewTypeCount() {
                        // AbsListView requires getItemViewType to return values from 0 to this
                        // count minus 1; the defaults here are 1 and 0.
                        return BaseActivity.this.getViewTypeCount();
                    }

                    @Override
                    public int getItemViewType(int position) {
                        return BaseActivity.this.getItemViewType(position);
                    }
                };
                absListView.setAdapter(mBaseAdapter);
            } else if (view instanceof RecyclerView) {
                RecyclerView recyclerView = (RecyclerView) view;
                mRecycleAdapter = new RecycleAdapter<ViewHolder, AdapterData>() {

                    @Override
                    public ViewHolder onMakeViewHolder(ViewGroup parent, int position, int viewType) {
                        return BaseActivity.this.onMakeViewHolder(parent, position, viewType);
                    }

                    @Override
                    public void onBindItemView(ViewHolder holder, int position, AdapterData item, int viewType) {
                        BaseActivity.this.onBindItemView(holder, position, item, viewType);
                    }

                    @Override
                    public int getItemCount() {
                        int count = BaseActivity.this.getItemCount();
                        // Same fallback as the AbsListView adapter's getCount.
                        return count == 0 ? super.getItemCount() : count;
                    }

                    @Override
                    public int getItemViewType(int position) {
                        return BaseActivity.this.getItemViewType(position);
                    }
                };
                recyclerView.setAdapter(mRecycleAdapter);
            }
            // Stored whatever its type, so getAdapterView returns a widget of any other kind
            // without an adapter attached.
            mAdapterView = (AdapterView) view;
        }
    }

    /**
     * The default creates no holder; a subclass that uses f_adapter_view supplies one here.
     */
    @Override
    public ViewHolder onMakeViewHolder(ViewGroup parent, int position, int viewType) {
        return null;
    }

    @Override
    public void onBindItemView(ViewHolder holder, int position, AdapterData item, int viewType) {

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

    /**
     * Set only by setTranslucentStatus; init passes it to setTitleLayout.
     */
    private boolean isTranslucentStatus;

    public boolean isTranslucentStatus() {
        return isTranslucentStatus;
    }

    /**
     * Call this before init runs, for example in onCreatePre, for the title padding to be applied
     * automatically. A later call makes the status bar translucent but leaves the title unpadded
     * until setTitleLayout(true) is called.
     */
    public void setTranslucentStatus() {
        this.isTranslucentStatus = true;
        ViewUtils.get().setActivityTranslucentStatus(this);
    }

    @Override
    public void hideStateBar() {
        ViewUtils.get().hideStateBar(this);
    }

    @Override
    public void showStateBar() {
        ViewUtils.get().showStateBar(this);
    }

    /**
     * With a translucent status bar, the wrapper gets top padding equal to the status-bar height,
     * so its colour shows behind the bar and the title content starts below it.
     */
    public void setTitleLayout(boolean isTranslucentStatus) {
        View layout = getTitleLayout();
        if (layout != null) {
            if (isTranslucentStatus) {
                layout.setPadding(0, ViewUtils.get().getStateBarHeight(), 0, 0);
            } else {
                layout.setPadding(0, 0, 0, 0);
            }
        }
    }

    /**
     * A new tint manager is built on each call; this method takes a colour value, while
     * setStateBarResources takes a resource id.
     */
    @Override
    public void setStateBarColor(int color) {
        ViewUtils.SystemBarTintManager tintManager = new ViewUtils.SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintColor(color);
    }

    @Override
    public void setStateBarResources(int colorId) {
        ViewUtils.SystemBarTintManager tintManager = new ViewUtils.SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(colorId);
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
     * Maps this class's codes to ActivityInfo values. PORTRAIT 0 becomes
     * SCREEN_ORIENTATION_PORTRAIT and LANDSCAPE 1 becomes SCREEN_ORIENTATION_LANDSCAPE, with the
     * REVERSE codes mapped to their reverse constants. SENSOR 4, SENSOR_LANDSCAPE 6, FULL_SENSOR
     * 10 and NONE -1 already equal the ActivityInfo values and pass straight through. Any other
     * number is ignored.
     */
    @Override
    public void setOrientation(int orientation) {
        switch (orientation) {
            case ORIENTATION_PORTRAIT:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                return;
            case ORIENTATION_LANDSCAPE:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                return;
            case ORIENTATION_SENSOR:
                setRequestedOrientation(orientation);
                return;
            case ORIENTATION_PORTRAIT_REVERSE:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                return;
            case ORIENTATION_LANDSCAPE_REVERSE:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                return;
            case ORIENTATION_SENSOR_LANDSCAPE:
                setRequestedOrientation(orientation);
                return;
            case ORIENTATION_FULL_SENSOR:
                setRequestedOrientation(orientation);
                return;
            case ORIENTATION_NONE:
                setRequestedOrientation(orientation);
                break;
        }
    }

    /**
     * Android calls this only for changes the manifest lets the activity handle itself; otherwise
     * a rotation recreates the activity and this hook is not reached.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean isLandscape = isLandscape();
        // Passes the raw Surface rotation constant, not one of the ORIENTATION_ codes.
        onOrientationChanged(getWindowManager().getDefaultDisplay().getRotation(), isLandscape);
    }

    @Override
    public void onOrientationChanged(int currentOrientation, boolean isLandscape) {
    }

    @Override
    public int getCurrentOrientation() {
        return getWindowManager().getDefaultDisplay().getRotation();
    }

    /**
     * ROTATION_90 and ROTATION_270 count as landscape. Rotation is measured from the display's
     * natural orientation, so on a device that is naturally landscape the answer is reversed.
     */
    @Override
    public boolean isLandscape() {
        int orientation = getCurrentOrientation();
        if (orientation == Surface.ROTATION_90 || orientation == Surface.ROTATION_270) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The handler is created in init on the thread running onCreate, so messages and runnables are
     * delivered on that thread's looper.
     */
    @Override
    public Handler getHandler() {
        return mHandler;
    }

    /**
     * Every message sent through these methods reaches onHandlerMessage through MessageHandler.
     */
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
    public void postRunnable(Runnable r) {
        mHandler.post(r);
    }

    @Override
    public void postRunnable(Runnable r, long delay) {
        mHandler.postDelayed(r, delay);
    }

    @Override
    public void onHandlerMessage(int what, Bundle data, int arg1, int arg2, Object obj, Message msg) {
    }


    @Override
    @Deprecated
    public void sendBroadcast(Intent intent) {
        super.sendBroadcast(intent);
    }

    @Deprecated
    @Override
    public void sendBroadcast(Intent intent, String receiverPermission) {
        super.sendBroadcast(intent, receiverPermission);
    }

    @Override
    public void sendBroadcastMessage(String filter) {
        sendBroadcastMessage(new Intent(), filter);
    }

    /**
     * The filter is stored with this screen's tag appended, and the action is set to
     * mReceiverFilter, so every registered BaseActivity receives the message and compares filters
     * itself. Example: tag "A" and filter "refresh" send "refreshA"; a null filter sends
     * RECEIVER_DEFAULT_FILTER followed by the tag. LocalBroadcastManager keeps the message inside
     * this app's process.
     */
    @Override
    public void sendBroadcastMessage(Intent intent, String filter) {
        intent.putExtra("filter", filter == null ? RECEIVER_DEFAULT_FILTER + mBroadcastTag : filter + mBroadcastTag);
        intent.setAction(mReceiverFilter);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onBroadcastMessage(Context context, Intent intent, String filter) {
    }

    /**
     * Plain camera capture. If a crop flow was left unfinished, its output size is cleared here so
     * this result is delivered without cropping. The photo goes to a new file whose Uri is kept in
     * mImagePickerUri for onActivityResult.
     */
    @Override
    public void openCamera(String tag) {
        if (isSelectImageFail) {
            mImageCurrentOutW = -1;
            mImageCurrentOutH = -1;
        }
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        mImagePickerTag = tag;
        String photoPath = IMAGE_PATH_AND_PREFIX + IMAGE_NAME_FORMAT.format(System.currentTimeMillis()) + ".jpg";
        mImagePickerUri = Uri.fromFile(new File(photoPath));
        // The camera app only writes to the given Uri, so the parent directories are created
        // first.
        IOUtils.get().newParentDirs(photoPath);
        camera.putExtra(MediaStore.EXTRA_OUTPUT, mImagePickerUri);
        startActivityForResult(camera, INTENT_OPEN_CAMERA_FLAG);
    }

    /**
     * Set to true after a crop-type picker is launched and back to false once its result is
     * handled. If it is still true at the next plain openCamera or openGallery, the earlier crop
     * flow never finished, and its size is discarded.
     */
    private boolean isSelectImageFail;
    /**
     * Both at -1 means no crop; onActivityResult tests both against -1 to choose between
     * delivering the image and starting a crop.
     */
    private int mImageCurrentOutW = -1, mImageCurrentOutH = -1;

    /**
     * The flag stays false while openCamera runs, so the size just stored survives; it is then set
     * to true, so a cancelled capture does not carry the size into a later plain pick.
     */
    @Override
    public void openCameraWithCrop(int outw, int outh, String imageTag) {
        isSelectImageFail = false;
        this.mImageCurrentOutW = outw;
        this.mImageCurrentOutH = outh;
        this.mImagePickerTag = imageTag;
        openCamera(imageTag);
        isSelectImageFail = true;
    }

    @Override
    public void openGallery(String tag) {
        if (isSelectImageFail) {
            mImageCurrentOutW = -1;
            mImageCurrentOutH = -1;
            isSelectImageFail = false;
        }
        this.mImagePickerTag = tag;
        Intent gallery = new Intent(Intent.ACTION_GET_CONTENT);
        gallery.setType("image/*");
        startActivityForResult(gallery, INTENT_OPEN_GALLERY_FLAG);
    }

    /**
     * Mirrors openCameraWithCrop for the gallery.
     */
    @Override
    public void openGalleryWithCrop(int outw, int outh, String imageTag) {
        isSelectImageFail = false;
        this.mImageCurrentOutW = outw;
        this.mImageCurrentOutH = outh;
        this.mImagePickerTag = imageTag;
        openGallery(imageTag);
        isSelectImageFail = true;
    }

    /**
     * Launches the crop activity with a square 1:1 frame, the requested output size and PNG
     * format. With return-data false, the result comes back as the file at outPutPath rather than
     * inside the intent. The flag is set at once, so an abandoned crop is also cleaned up by the
     * next plain pick.
     */
    @Override
    public void openPictureCrop(Uri uri, int outw, int outh, String outPutPath, String imageTag) {
        isSelectImageFail = true;
        this.mImageCurrentOutW = outw;
        this.mImageCurrentOutH = outh;
        this.mImagePickerTag = imageTag;
        mImagePickerUri = Uri.fromFile(new File(outPutPath));
        // Creates the output's parent folders before the crop activity writes there.
        IOUtils.get().newParentDirs(outPutPath);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");// uri是已经选择的图片Uri
        intent.putExtra("crop", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImagePickerUri);//输出路径
        intent.putExtra("aspectX", 1);// 裁剪框比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("scale", true);
        intent.putExtra("outputX", this.mImageCurrentOutW);// 输出图片大小
        intent.putExtra("outputY", this.mImageCurrentOutH);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        startActivityForResult(intent, INTENT_OPEN_CROP_FLAG);
    }

    @Override
    public void onPictureSelected(String imagePath, String tag) {

    }


    /**
     * Camera output file, gallery content Uri or crop output file, depending on the step; saved in
     * onSaveInstanceState.
     */
    private Uri mImagePickerUri;
    /**
     * The caller's tag, handed back unchanged to onPictureSelected.
     */
    private String mImagePickerTag;

    /**
     * Results other than RESULT_OK are ignored and leave the picker fields as they are; the
     * isSelectImageFail flag then clears any crop size on the next plain pick.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case INTENT_OPEN_CAMERA_FLAG:
                    // Both sizes at -1 means the plain camera path: deliver the file path and
                    // forget the Uri and tag. Otherwise the captured file goes on to the crop
                    // step, which writes to the crop folder under the same file name.
                    if (mImageCurrentOutW == -1 && mImageCurrentOutH == -1) {
                        onPictureSelected(mImagePickerUri.getPath(), mImagePickerTag);
                        mImagePickerUri = null;
                        mImagePickerTag = null;
                    } else {
                        isSelectImageFail = false;
                        String outPath = Path.get().SDCARD_IMAGE_CROP +
                                new File(mImagePickerUri.getPath()).getName();
                        openPictureCrop(mImagePickerUri, mImageCurrentOutW, mImageCurrentOutH, outPath, mImagePickerTag);
                    }
                    break;
                case INTENT_OPEN_GALLERY_FLAG:
                    // A gallery result carries its own Uri in data, so mImagePickerUri is only
                    // replaced when cropping follows.
                    if (mImageCurrentOutW == -1 && mImageCurrentOutH == -1) {
                        onPictureSelected(Path.get().getPath(data.getData()), mImagePickerTag);
                        mImagePickerTag = null;
                    } else {
                        isSelectImageFail = false;
                        mImagePickerUri = data.getData();
                        // Example: a picked file named photo.jpg is cropped into SDCARD_IMAGE_CROP
                        // followed by photo.jpg.
                        String outPath = Path.get().SDCARD_IMAGE_CROP +
                                new File(Path.get().getPath(data.getData())).getName();
                        openPictureCrop(mImagePickerUri, mImageCurrentOutW, mImageCurrentOutH, outPath, mImagePickerTag);
                    }
                    break;
                // The crop result is the file set in openPictureCrop, so its path is delivered and
                // all picker state returns to the no-crop defaults.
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
     * Zero for the other side asks overridePendingTransition for no animation there; these take
     * effect when called right after startActivity or finish.
     */
    public void animationIn(int anim) {
        animation(anim, 0);
    }

    public void animationOut(int anim) {
        animation(0, anim);
    }

    /**
     * Any AnimationType other than the two handled here is ignored.
     */
    public void animation(AnimationType type, boolean isIn) {
        switch (type) {
            case ANIMATION_ACTIVITY_SCALE_FADE_IN:
                if (isIn) {
                    animationIn(R.anim.act_image_view_in);
                } else {
                    animationOut(R.anim.act__image_view_out);
                }
                break;
            case ANIMATION_ACTIVITY_HORIZONTAL_SIDE:
                if (isIn) {
                    animation(R.anim.act_h_side_next_enter, R.anim.f_horizontal_side_next_exit);
                } else {
                    animation(R.anim.f_horizontal_side_pre_enter, R.anim.f_horizontal_side_pre_exit);
                }
                break;
        }
    }

    public void animation(int enterAnim, int exitAnim) {
        overridePendingTransition(enterAnim, exitAnim);
    }

    /**
     * Called from each callback's onFinished with the loading setting captured at construction, so
     * each marker added in a constructor is paired with one removal.
     */
    private synchronized void removeHttp(boolean isShowLoading) {
        for (int i = 0; i < mActivateHttp.size(); i++) {
            // && binds tighter than ||, so this reads as "(null entry and loading request) or
            // (non-null entry and quiet request)". Only the first matching entry is removed,
            // because markers of one kind cannot be told apart.
            if (mActivateHttp.get(i) == null && isShowLoading || mActivateHttp.get(i) != null && !isShowLoading) {
                mActivateHttp.remove(i);
                break;
            }
        }

    }


    /**
     * Off by default; when on, dispatchTouchEvent checks every ACTION_UP for a rightward swipe.
     */
    private boolean isSlideBack;

    public boolean isSlideBack() {
        return isSlideBack;
    }

    public void setSlideBack(boolean slideBack) {
        isSlideBack = slideBack;
    }

    /*The screen slides up the starting point x,y*/
    private float xDown, yDown;
    /* Screen moves when x, y coordinates reach the end */
    private float xMove, yMove;

    /**
     * Measures a gesture from ACTION_DOWN to ACTION_UP in raw screen coordinates. Back fires only
     * for a rightward swipe longer than XDISTANCE_MIN, with vertical drift inside the
     * YDISTANCE_MIN band, faster than 1100 px/s across and slower than 2000 px/s down; that event
     * is then consumed. Example on 1080 x 1920: down at x 100, up at x 300 with 50 px drift, 1500
     * px/s across and 300 px/s down gives 200 > 108, 50 < 153, 1500 > 1100 and 300 < 2000, so back
     * fires.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!isSlideBack) {
            return super.dispatchTouchEvent(ev);
        }
        // Every event, moves included, is added, so the velocity at ACTION_UP reflects the whole
        // gesture.
        createVelocityTracker(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                xDown = ev.getRawX();
                yDown = ev.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                xMove = ev.getRawX();
                yMove = ev.getRawY();
                // Scrolling distance
                int distanceX = (int) (xMove - xDown);
                int distanceY = (int) (yMove - yDown);
                // Scrolling speed
                int xSpeed = getXScrollVelocity();
                int ySpeed = getYScrollVelocity();
                if (distanceX > XDISTANCE_MIN && (distanceY < YDISTANCE_MIN && distanceY > -YDISTANCE_MIN) && xSpeed
                        > XSPEED_MIN && ySpeed < YSPEED_MIN) {
                    onBackPressed();
                    return true;
                }
                recycleVelocityTracker();
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The receiver is unregistered first so no broadcast reaches a destroyed activity. The dialog
     * is dismissed whether or not a loading request is still registered.
     */
    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcast);
        mBroadcast = null;
        // Drops pending messages and posted runnables, so none reach onHandlerMessage after
        // destruction.
        mHandler.removeCallbacksAndMessages(null);
        if (isNetLoadingDialogShowing()) {
            mNetLoadingDialog.dismiss();
        }
        super.onDestroy();
    }

    private void createVelocityTracker(MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
    }

    private void recycleVelocityTracker() {
        mVelocityTracker.recycle();
        mVelocityTracker = null;
    }

    /**
     * Units of 1000 give pixels per second, matching XSPEED_MIN and YSPEED_MIN. The sign is
     * dropped, so the swipe direction comes only from the distance check.
     */
    private int getXScrollVelocity() {
        mVelocityTracker.computeCurrentVelocity(1000);
        int xVelocity = (int) mVelocityTracker.getXVelocity();
        return Math.abs(xVelocity);
    }

    private int getYScrollVelocity() {
        mVelocityTracker.computeCurrentVelocity(1000);
        int yVelocity = (int) mVelocityTracker.getYVelocity();
        return Math.abs(yVelocity);
    }

    /**
     * Called at the end of onCreate, after views are injected and every helper in init is ready.
     */
    protected abstract void onViewCreated(Bundle savedInstanceState);


    /**
     * Receives every sendBroadcastMessage from any BaseActivity in the process and strips this
     * screen's tag before calling onBroadcastMessage. Example: with tag "A", "refreshA" arrives as
     * "refresh", while a screen with tag "B" sees "refreshA" unchanged and can ignore it. Intents
     * without a filter extra are dropped.
     */
    private class MassageBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String filter = intent.getStringExtra("filter");
            if (filter == null) {
                return;
            }
            // String.replace removes every occurrence of the tag, not only the trailing one.
            filter = filter.replace(BaseActivity.this.getDefaultBroadcastTag(), "");
            onBroadcastMessage(context, intent, filter);
        }

    }

    /**
     * Unpacks each message into onHandlerMessage's arguments while still passing the Message
     * itself.
     */
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            onHandlerMessage(msg.what, msg.getData(), msg.arg1, msg.arg2, msg.obj, msg);
        }
    }

    /**
     * Callback for requests without caching. Building it registers the request: a null marker if
     * it shows the loading dialog, an empty string otherwise. For a loading request the dialog is
     * shown right away.
     */
    private class NetCallback implements CommonCallback<BaseResult>, ProgressCallback<BaseResult> {
        private String tag;
        private boolean isShowLoading, isRefresh;

        public NetCallback(String tag, boolean isShowLoading, boolean isRefresh) {
            this.tag = tag;
            this.isShowLoading = isShowLoading;
            this.isRefresh = isRefresh;
            mActivateHttp.add(isShowLoading ? null : "");
            if (isShowLoading) {
                showNetLoadingDialog();
            }
        }

        @Override
        public void onSuccess(BaseResult result) {
            // A response without a result object or payload stops here: neither onHttpSuccess nor
            // onHttpComplete runs for it.
            if (result == null || result.getResult() == null) {
                return;
            }
            onHttpSuccess(result, tag, isRefresh);
            onHttpComplete(tag, null, HttpCompleteType.SUCCEED, true, isRefresh);
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // Each failure path calls its specific hook first, then onHttpComplete with the
            // matching HttpCompleteType and isSuccess false.
            onHttpError(ex, isOnCallback, tag, isRefresh);
            onHttpComplete(tag, ex, HttpCompleteType.ERROR, false, isRefresh);
        }

        @Override
        public void onCancelled(CancelledException cex) {
            onHttpCancelled(cex, tag, isRefresh);
            onHttpComplete(tag, cex, HttpCompleteType.CANCEL, false, isRefresh);
        }

        /**
         * This request's marker is removed before the dialog is hidden, and the marker is removed
         * whether the request succeeded, failed or was cancelled.
         */
        @Override
        public void onFinished() {
            removeHttp(isShowLoading);
            if (isShowLoading) {
                hideNetLoadingDialog();
            }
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
     * Same bookkeeping as NetCallback, plus onCache for requests whose parameters enable caching.
     */
    private class CacheCallback implements com.mivovel.xutils.common.Callback.CacheCallback<BaseResult>,
            com.mivovel.xutils.common.Callback.ProgressCallback<BaseResult> {
        private String tag;
        private boolean isShowLoading, isRefresh;

        public CacheCallback(String tag, boolean isShowLoading, boolean isRefresh) {
            this.tag = tag;
            this.isShowLoading = isShowLoading;
            this.isRefresh = isRefresh;
            mActivateHttp.add(isShowLoading ? null : "");
            if (isShowLoading) {
                showNetLoadingDialog();
            }
        }

        /**
         * A cached response with a payload is delivered through onSuccess, so the hooks see it
         * exactly like a network result, and true is returned; otherwise this returns false.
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
        public void onSuccess(BaseResult result) {
            if (result == null || result.getResult() == null) {
                return;
            }
            onHttpSuccess(result, tag, isRefresh);
            onHttpComplete(tag, null, HttpCompleteType.SUCCEED, true, isRefresh);

        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            onHttpError(ex, isOnCallback, tag, isRefresh);
            onHttpComplete(tag, ex, HttpCompleteType.ERROR, false, isRefresh);
        }

        @Override
        public void onCancelled(CancelledException cex) {
            onHttpCancelled(cex, tag, isRefresh);
            onHttpComplete(tag, cex, HttpCompleteType.CANCEL, false, isRefresh);
        }

        /**
         * Same cleanup as NetCallback.onFinished: the marker is removed before the dialog is asked
         * to close.
         */
        @Override
        public void onFinished() {
            removeHttp(isShowLoading);
            if (isShowLoading) {
                hideNetLoadingDialog();
            }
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
}
