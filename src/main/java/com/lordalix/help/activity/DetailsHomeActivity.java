/*
 * Shows one task fetched by the "taskId" extra and lets a logged-in user follow, share, message
 * the publisher or accept it. loadDetails hides the main layout, shows a loading dialog and sends
 * the "details" request. onHttpSuccess routes every response by its tag. Accepting is a chain:
 * "checkPhone" leads either to acceptTask or to the phone-binding dialog ("verifCode", "bound"),
 * and a successful "do_order" may schedule a reminder alarm. bindDetails fills the fields that
 * later steps read: userId, chatUserId, taskTime and taskEndTime.
 */
package com.lordalix.help.activity;

import android.animation.ObjectAnimator;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.Toast;

import com.amap.api.services.geocoder.RegeocodeResult;
import com.mivovel.bean.BaseData;
import com.mivovel.media.ImageUtils;
import com.mivovel.net.NetworkInterface;
import com.mivovel.response.BaseResult;
import com.mivovel.utils.Utils;
import com.mivovel.view.TextView;
import com.mivovel.window.hint.ProgressBottomMessageDialog;
import com.mivovel.xutils.http.RequestParams;
import com.mivovel.xutils.image.ImageOptions;
import com.mivovel.xutils.view.annotation.ContentView;
import com.mivovel.xutils.view.annotation.ViewInject;
import com.lordalix.help.R;
import com.lordalix.help.user.SessionManager;
import com.lordalix.help.account.UserManager;
import com.lordalix.help.adapter.BannerAdapter;
import com.lordalix.help.bean.HomeDetails;
import com.lordalix.help.dialog.BoundPhoneDialog;
import com.lordalix.help.dialog.MenuDialog;
import com.lordalix.help.dialog.ShareDialog;
import com.lordalix.help.notify.TaskClockReceiver;
import com.lordalix.help.support.BASEActivity;
import com.lordalix.help.task.RequestHelper;
import com.lordalix.help.utils.HUtils;
import com.lordalix.help.utils.MapUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import io.rong.imkit.RongIM;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 任务详细信息
 */
@ContentView(R.layout.activity_detail_home)
public class DetailsHomeActivity extends BASEActivity implements ViewPager.OnPageChangeListener {

    /** 焦点关注成功信息 */
    public static final String FOCUS_ON_TASK_TAG = "focus_on_task";
    /** loding加载 */
    private ProgressBottomMessageDialog loadingDialog;
    /** 广告页指示点 */
    @ViewInject(R.id.index) private RadioGroup indexGroup;
    /** 广告轮播页 */
    @ViewInject(R.id.viewpager)
    private ViewPager viewPager;
    /** 点击预约 */
    @ViewInject(R.id.order_btn)
    private Button orderButton;
    /** 任务名字 */
    @ViewInject(R.id.appointment_name)
    private TextView appointmentNameView;
    /** 任务价格 */
    @ViewInject(R.id.appointment_price)
    private TextView appointmentPriceView;
    /** 任务描述 */
    @ViewInject(R.id.describe)
    private TextView describeView;
    /** 任务时间 */
    @ViewInject(R.id.appointment_time)
    private TextView appointmentTimeView;
    /** 任务地点 */
    @ViewInject(R.id.appointment_place)
    private TextView appointmentPlaceView;
    /** 任务发起人名字 */
    @ViewInject(R.id.appointment_user_name)
    private TextView userNameView;
    /** 任务发起人头像 */
    @ViewInject(R.id.appointment_user_head)
    private ImageView userHeadView;
    /** 评分 */
    @ViewInject(R.id.evaluate_level)
    private RatingBar evaluateBar;
    /** 信誉 */
    @ViewInject(R.id.credit_level)
    private RatingBar creditBar;
    /** 私信 */
    @ViewInject(R.id.dialogue_s)
    private TextView dialogueView;
    /** 广告页 */
    private BannerAdapter bannerAdapter;
    /** 任务ID */
    private String taskId;
    /** 任务发起人ID */
    private String userId;
    /** 用户Chat ID */
    private String chatUserId;
    /** 用户头像地址 */
    private String avatarUrl;
    /** 任务标签 */
    private String taskLabel;
    /** 任务开始时间 */
    private long taskTime;
    /** 广告页图片地址 */
    private ArrayList<String> imageUrls = new ArrayList<>();
    private String userImageUrl;
    /**
     * Task end timestamp stored by bindDetails; scheduleTaskReminder uses only its difference from
     * taskTime, to decide whether an alarm is set.
     */
    private long taskEndTime;
    /** Phone输入对话框 */
    private BoundPhoneDialog boundPhoneDialog = null;
    /** 分享图 */
    UMImage shareImage = new UMImage(this, R.drawable.ic_log_image);
    /** onCreate 之前创建*/
    @Override
    protected void onCreatePre(Bundle savedInstanceState) {
        super.onCreatePre(savedInstanceState);
        setTranslucentStatus();
    }
    @Override
    public void onBackClick(View view) {
        super.onBackClick(view);
    }
    /** 控件属性初始化成功 */
    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        setTitle(getString(R.string.details));
        // The drawable order matches onRightItemClick, where index 0 sends the follow request and
        // index 1 opens the share dialog.
        setRightADrawable(getResources().getDrawable(R.drawable.btn_image_focus_on));
        setBackDrawable(getResources().getDrawable(R.drawable.back));
        setRightBDrawable(getResources().getDrawable(R.drawable.press_image_share));
        // The caller must supply this extra; it keys the details, follow and accept requests and
        // the reminder alarm's request code.
        taskId = getIntent().getStringExtra("taskId");
        loadDetails();
    }
    /** 初始化加载布局 */
    private void loadDetails() {
        //加载后显示
        ((View)findViewById(R.id.main)).setVisibility(View.INVISIBLE);
        // The order button, avatar and chat view all use this activity as listener, and onClick
        // tells them apart by view id.
        orderButton.setOnClickListener(this);
        loadingDialog = new ProgressBottomMessageDialog(this);
        loadingDialog.setMessage(getResources().getString(R.string.in_loading));
        loadingDialog.isBackble();
        userHeadView.setOnClickListener(this);
        // Both bars get the height of their own star or heart drawable, so the rating images are
        // not clipped or stretched.
        setRatingBarHeight(creditBar, R.drawable.ic_ratingbar_select);
        setRatingBarHeight(evaluateBar, R.drawable.ic_heart);
        dialogueView.setOnClickListener(this);
        //加载数据
        RequestParams params = new RequestParams("http://203.0.113.10:8080/help/home/seeTaskDetails");
        params.addBodyParameter("taskId", taskId);
        httpGet(params, "details", false, true);
        // onHttpComplete dismisses this dialog when the request ends, whether it succeeded or
        // failed.
        loadingDialog.show();
        //特殊处理布局显示
        int height = Utils.getScaleScreen16Than9Height();
        // FrameLayout params are set here, so the pager's parent must be a FrameLayout; the height
        // comes from Utils' 16:9 helper for the screen width.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        viewPager.setLayoutParams(layoutParams);
        // The adapter starts empty; bindDetails later passes it the image URLs and starts
        // auto-switching.
        bannerAdapter = new BannerAdapter(viewPager);
    }
    /** 按图片高度设置评分条高度 */
    private void setRatingBarHeight(RatingBar bar, int img){
        // The cast needs the bar's parent to be a LinearLayout.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) bar.getLayoutParams();
        // The whole bitmap is decoded only to read its pixel height, and that height becomes the
        // bar's layout height.
        lp.height = BitmapFactory.decodeResource(getResources(),img).getHeight();
        bar.setLayoutParams(lp);
    }
    @Override
    public void onViewComplete() {
        super.onViewComplete();
    }
    /** Http 加载成功 */
    @Override
    public void onHttpSuccess(BaseResult result, String tag, boolean isResultJSON) {
        super.onHttpSuccess(result, tag, isResultJSON);
        // Each request is sent with a tag, and this switch is the only place its result is
        // handled; a tag not listed here is ignored.
        switch (tag){
            case "details":
                // RequestHelper parses the JSON into HomeDetails and calls onSuccess only with a
                // parsed object; the layout then fades from alpha 0 to 1 over 720 ms.
                RequestHelper.request(result.getResult(), HomeDetails.class, new RequestHelper.ResultCallback<HomeDetails>() {
                    @Override
                    public void onSuccess(HomeDetails response) {
                        bindDetails(response.getData());
                        View view = findViewById(R.id.main);
                        view.setVisibility(View.VISIBLE);
                        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", 0.0f, 1.0f);
                        alpha.setDuration(720L);
                        alpha.start();
                    }
                });
                break;
            case "focus":
                // On success a broadcast with FOCUS_ON_TASK_TAG goes out through the base class,
                // so receivers listening for that action can react; on failure the server message
                // is shown.
                if(HUtils.resultJSON(result.getResult())){
                    showToast(getResources().getString(R.string.focus_on_succ));
                    sendActionBroadcast(FOCUS_ON_TASK_TAG);
                }else {
                    showToast(HUtils.parseJSON(result.getResult(), true));
                }
                break;
            //接受方检测该用户是否绑定手机
            case "checkPhone":
                // A bound phone is required before accepting: if the server confirms one, the
                // accept request goes out at once; otherwise the binding dialog opens.
                if(HUtils.resultJSON(result.getResult())){
                    acceptTask();
                }else {
                    showBoundPhoneDialog();
                }
                break;
            case "verifCode":
                // Only a failure is reported; on success the user simply waits for the code.
                if(!HUtils.resultJSON(result.getResult())){
                    showToast(HUtils.parseJSON(result.getResult(), true));
                }
                break;
            case "bound":
                // A successful binding closes the dialog but does not resend the accept request,
                // so the user presses the order button again.
                if(HUtils.resultJSON(result.getResult())){
                    showToast(getResources().getString(R.string.bound_succ));
                    // The dialog exists only after showBoundPhoneDialog has run, hence the null
                    // check.
                    if(boundPhoneDialog != null && boundPhoneDialog.isShowing()){
                        boundPhoneDialog.dismiss();
                    }
                }else {
                    showToast(HUtils.parseJSON(result.getResult(), true));
                }
                break;
            case "do_order":
                // The reminder is scheduled only after the server confirms the acceptance.
                if(HUtils.resultJSON(result.getResult())) {
                    scheduleReminderIfEnabled();
                    showToast(getResources().getString(R.string.do_order));
                }else {
                    showToast(HUtils.parseJSON(result.getResult(), true));
                }
                break;
        }
    }
    /** Http 完成 */
    @Override
    public void onHttpComplete(String tag, Throwable ex, NetworkInterface.HttpCompleteType type, boolean isOnCache, boolean isResultJSON) {
        super.onHttpComplete(tag, ex, type, isOnCache, isResultJSON);
        // This runs for every tag and for failures too, so the loading dialog shown in loadDetails
        // is closed as soon as the first request finishes.
        loadingDialog.dismiss();
    }
    /** 预约该任务 */
    private void acceptTask() {
        RequestParams params = new RequestParams("http://203.0.113.10:8080/help/home/acceptTask");
        // notUseCache keeps the acceptance result from coming out of a cached response.
        params.notUseCache();
        params.addBodyParameter("userId", UserManager.getInstance().getUserId());
        params.addBodyParameter("taskId", taskId);
        httpGet(params, "do_order", false, true);
    }
    /** 预约成功后 */
    private void scheduleReminderIfEnabled() {
        // Reminders are on by default: only a stored "status" of false in the "switch" preferences
        // turns them off.
        if (getSharedPreferences("switch", Context.MODE_PRIVATE).getBoolean("status",true)) {
            scheduleTaskReminder();
        }
    }
    /** 任务时长超过两小时时保存提醒时间并通知闹钟 */
    private void scheduleTaskReminder() {
        // The lead time is stored as one of the localized option strings and defaults to the
        // 15-minute string.
        String time = getSharedPreferences("remind_time", Context.MODE_PRIVATE).getString("time", getResources().getString(R.string.minutes_15));
        long advanceTime = 0;
        // Matches map to milliseconds: 15 min = 900,000, 30 min = 1,800,000, 1 h = 3,600,000; an
        // unmatched string leaves 0, so the alarm is set for the start time itself.
        if (time.equals(getResources().getString(R.string.minutes_15))) {
            advanceTime = 1000 * 60 * 15;
        } else if (time.equals(getResources().getString(R.string.minutes_30))) {
            advanceTime = 1000 * 60 * 30;
        } else if (time.equals(getResources().getString(R.string.hours_1))) {
            advanceTime = 1000 * 60 * 60;
        }
        // Only tasks lasting more than 2 hours (7,200,000 ms) get a reminder; a 90-minute task
        // sets nothing.
        boolean taskValidity =(taskEndTime - taskTime > 1000 * 60 * 60 * 2 );
        if (taskValidity) {
            // The current time is formatted and parsed back through HUtils.getStringToDate, so it
            // has second precision and goes through the same helper used for task dates.
            String currentTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            long currentTimeLong = HUtils.getStringToDate(currentTime);
            // Example: a task starting 3 h from now with the 15-minute option gives round =
            // 10,800,000 − 900,000 = 9,900,000 ms (2 h 45 min).
            long round = taskTime - currentTimeLong - advanceTime;//任务开始时间与当前时间之间的时间间隔减去提前提醒时间

            // The list under "task_id" gets one more single-entry map that holds the relative
            // delay as its key and the task id as its value; earlier entries are kept.
            ArrayList<HashMap<String, String>> task_idPreferences =  HUtils.getTaskIdPreferences(BaseData.get().getContext(), "task_id");
            HashMap<String, String> taskMag = new HashMap<>();
            taskMag.put(String.valueOf(round), taskId);
            task_idPreferences.add(taskMag);
            HUtils.setTaskIdPreferences(BaseData.get().getContext(), "task_id", task_idPreferences);
            // 到提醒时间由闹钟发出 task_clock 广播
            Intent intent = new Intent(this, TaskClockReceiver.class).setAction("task_clock");
            // Using taskId.hashCode() as the request code gives each task its own PendingIntent,
            // so the same task scheduled again replaces its earlier alarm. FLAG_IMMUTABLE
            // satisfies the mutability flag that newer Android versions require.
            PendingIntent operation = PendingIntent.getBroadcast(this, taskId.hashCode(), intent, PendingIntent.FLAG_IMMUTABLE);
            ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + round, operation);
        }
    }
    /** 绑定手机对话框 */
    private void showBoundPhoneDialog() {
        // A new dialog is made on each failed phone check, and the field points to the latest one
        // so the "bound" handler can dismiss it.
        boundPhoneDialog = new BoundPhoneDialog(this);
        boundPhoneDialog.show();
        boundPhoneDialog.setOnBoundListener(new BoundPhoneDialog.OnBoundListener() {
            @Override
            public void onSure(String phone, String code) {
                RequestParams params = new RequestParams("http://203.0.113.10:8080/help/home/boundPhone");
                params.addBodyParameter("userId", UserManager.getInstance().getUserId());
                params.addBodyParameter("userPhone", phone);
                params.addBodyParameter("code", code);
                httpGet(params, "bound", false, true);
            }

            @Override
            public void onVerif(String phone) {
                RequestParams params = new RequestParams("http://203.0.113.10:8080/help/home/getUserCode");
                params.notUseCache();
                params.addBodyParameter("userPhone",phone);
                httpGet(params, "verifCode", false, true);
            }
        });
    }
    /** 服务器详细数据 展示*/
    private void bindDetails(HomeDetails.Data data) {
        //当前登录用户为任务发布者时不可预约
        if(SessionManager.getInstance().isLoggedIn() && data.getUser_id().equals(UserManager.getInstance().getUserId())){
            orderButton.setText(getResources().getString(R.string.wait_order));
            orderButton.setTextColor(getResources().getColor(R.color.line_gray));
            orderButton.setBackgroundColor(getResources().getColor(R.color.white));
            orderButton.setClickable(false);
        }
        // Both timestamps are kept for scheduleTaskReminder, which works with them alongside
        // millisecond durations.
        taskTime = data.getTask_time();//	任务开始时间--时间戳
        taskEndTime = data.getTask_time2();//	任务结束时间--时间戳
        taskLabel = data.getTask_label();//任务标签
        userImageUrl = data.getUser_image();//用户头像地址

        userId = data.getUser_id();
        appointmentNameView.setText(data.getTask_title());//		任务的名称：
        // Appending "" turns the amount into a String, so a numeric value is not taken for a
        // string resource id by setText.
        appointmentPriceView.setText(data.getTask_money() + "");//		任务的金额：
        describeView.setText(data.getTask_content());//		任务的内容
        appointmentTimeView.setText(HUtils.getDataToString(data.getTask_time()));
        userNameView.setText(data.getUser_name());

        //具体地址转化操作
        String[] location = data.getTask_site().split(",");
        double[] longLat = {Double.parseDouble(location[0]), Double.parseDouble(location[1])};
        // Reverse geocoding is asynchronous, so the place text stays empty until
        // onRegeocodeSearched returns the formatted address.
        MapUtil.getLocationFromAmap(longLat, new MapUtil.OnRegeocodeQueryListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
                super.onRegeocodeSearched(regeocodeResult, i);
                appointmentPlaceView.setText(regeocodeResult.getRegeocodeAddress().getFormatAddress());
            }
        });

        // The publisher id doubles as the chat target for the private-message click.
        chatUserId = data.getUser_id();
        avatarUrl = data.getUser_image();
        evaluateBar.setProgress(data.getUser_credit_total());//用户评价
        creditBar.setProgress(data.getUser_credit_grade());//用户信誉
        //加载用户图像
        ImageOptions.Builder builder = ImageUtils.get().getImageOptionsBuilder();
        builder.setFailureDrawable(getResources().getDrawable(R.drawable.image_failure));
        builder.setRadius(Utils.dipToPx(8.0f));
        ImageUtils.get().display(userHeadView, data.getUser_image(), builder.build());

        //广告页
        for(int i = 0; i < data.getImages().size(); i ++){
            imageUrls.add(data.getImages().get(i).getTask_image());
            RadioButton radioButton = new RadioButton(this);
            radioButton.setId(i);
            radioButton.setPadding(5, 0, 5, 0);
            radioButton.setButtonDrawable(getResources().getDrawable(R.drawable.view_pager_normal_point));
            indexGroup.addView(radioButton);
        }
        indexGroup.check(0);
        // The adapter gets the filled URL list, reports page changes back here to move the dot,
        // and switches pages every 3500 ms.
        bannerAdapter.notifyDataSetChanged(imageUrls);
        bannerAdapter.setOnCyclePageChangeListener(this);
        bannerAdapter.startAutoSwitch(3500);
    }
    /** 点击事件 */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            // Without a login, tapping the avatar opens LoginActivity instead of the publisher's
            // profile.
            case R.id.appointment_user_head://个人信息
                if (SessionManager.getInstance().isLoggedIn()) {
                    Intent intent = new Intent(this,PersonalDataActivity.class);
                    intent.putExtra("user_id",userId);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            case R.id.dialogue_s://去私信
                if (SessionManager.getInstance().isLoggedIn()){
                    // The chat uses the publisher id and the displayed name as title; if the chat
                    // client's instance is null, nothing happens.
                    String mUserId = chatUserId;
                    String title = userNameView.getText().toString();
                    if(RongIM.getInstance() !=null)
                        RongIM.getInstance().startPrivateChat(this,mUserId,title);
                }else {
                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.putExtra("tip",getString(R.string.login_before_session));
                    startActivity(intent);
                }
                break;//去私信
            case R.id.order_btn://预约
                // A logged-in user's order tap starts with the "checkPhone" request; onHttpSuccess
                // decides whether to accept or ask for a phone.
                if(SessionManager.getInstance().isLoggedIn()){
                    RequestParams params = new RequestParams("http://203.0.113.10:8080/help/home/checkUserPhone");
                    params.addBodyParameter("userId", UserManager.getInstance().getUserId());
                    httpGet(params, "checkPhone", false, true);
                }else {
                    // Without a login a confirmation menu opens, and only its confirm item leads
                    // to LoginActivity.
                    final MenuDialog menuDialog = new MenuDialog(DetailsHomeActivity.this, getResources().getString(R.string.menu_sure));
                    menuDialog.setTitle(getResources().getString(R.string.login_account));
                    menuDialog.show();
                    menuDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            String item = menuDialog.getMenuItem(position);
                            if(item.equals(getResources().getString(R.string.menu_sure))){
                                Intent intent = new Intent(DetailsHomeActivity.this, LoginActivity.class);
                                startActivity(intent);
                            }
                        }
                    });
                }
                break;
        }
    }
    //----------------------------umeng分享功能------------
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The share SDK gets the activity result so it can complete callbacks from the platform
        // apps it launched.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
    /** 友盟分享对话框 */
    private void showShareDialog() {
        // Each platform callback shares the visible task title and description with the fixed logo
        // image, then closes the dialog.
        final ShareDialog shareDialog = new ShareDialog(this);
        shareDialog.show();
        shareDialog.setOnShareListener(new ShareDialog.OnShareListener() {
            @Override
            public void onQQ() {
                new ShareAction(DetailsHomeActivity.this).setCallback(shareListener).setPlatform(SHARE_MEDIA.QQ)
                        .withTitle(appointmentNameView.getText().toString())
                        .withText(describeView.getText().toString())
                        .withMedia(shareImage).share();
                shareDialog.dismiss();
            }

            @Override
            public void onZone() {
                new ShareAction(DetailsHomeActivity.this).setCallback(shareListener).setPlatform(SHARE_MEDIA.QZONE)
                        .withTitle(appointmentNameView.getText().toString())
                        .withText(describeView.getText().toString())
                        .withMedia(shareImage).share();
                shareDialog.dismiss();
            }

            @Override
            public void onWeiXin() {
                new ShareAction(DetailsHomeActivity.this).setCallback(shareListener).setPlatform(SHARE_MEDIA.WEIXIN)
                        .withTitle(appointmentNameView.getText().toString())
                        .withText(describeView.getText().toString())
                        .withMedia(shareImage).share();
                shareDialog.dismiss();
            }

            @Override
            public void onCircle() {
                new ShareAction(DetailsHomeActivity.this).setCallback(shareListener).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                        .withTitle(appointmentNameView.getText().toString())
                        .withText(describeView.getText().toString())
                        .withMedia(shareImage).share();
                shareDialog.dismiss();
            }
        });
    }
    /**
     * Every outcome shows a toast made of the platform name followed by a localized result
     * message.
     */
    private UMShareListener shareListener = new UMShareListener() {

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(DetailsHomeActivity.this, platform + getResources().getString(R.string.share_succ), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(DetailsHomeActivity.this, platform + getResources().getString(R.string.share_failure), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(DetailsHomeActivity.this, platform + getResources().getString(R.string.share_cancel), Toast.LENGTH_SHORT).show();
        }
    };
    //点击右侧btn控制
    @Override
    public void onRightItemClick(View v, int index) {
        super.onRightItemClick(v, index);
        // Following needs a login; the request sends the task, the current user and the publisher
        // as friendId, and its result arrives under "focus".
        if(index == 0){//关注
            if(SessionManager.getInstance().isLoggedIn()){
                RequestParams params = new RequestParams("http://203.0.113.10:8080/help/home/attentionTask");
                // String.valueOf on a String gives "null" when taskId is missing, instead of
                // throwing.
                params.addBodyParameter("taskId",String.valueOf(taskId));
                params.addBodyParameter("userId", UserManager.getInstance().getUserId());
                params.addBodyParameter("friendId", userId);
                httpPost(params, "focus", false, true);
            }else {
                startActivity(new Intent(this, LoginActivity.class));
            }
        }else if(index == 1){//分享
            showShareDialog();//调用分享对话框
        }
    }
    //----------------------------广告页片段------------
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }
    @Override
    public void onPageSelected(int position) {
        // This relies on the dot ids set in bindDetails being equal to page positions.
        indexGroup.check(position);
    }
    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
