/*
 * Shows the details of one task order in one of three states, chosen by the "tag" intent extra.
 * onViewCreated inflates a layout for that state into the content container, binds its widgets to
 * fields, and requests the task details, keeping the screen root invisible. onHttpSuccess parses
 * the "order" reply, picks a bind method from the reply's msg code, fills the views, starts the
 * image banner and fades the screen in. The bottom button then either opens a wallet password
 * dialog that posts a payment or posts a payment reminder, and both results return through
 * onHttpSuccess under their own tags. The click handlers read data and friendId, which are set
 * only when a details reply is handled.
 */
package com.lordalix.help.activity;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;

import com.amap.api.services.geocoder.RegeocodeResult;
import com.mivovel.bean.BaseData;
import com.mivovel.media.ImageUtils;
import com.mivovel.net.NetworkInterface;
import com.mivovel.response.BaseResult;
import com.mivovel.utils.Log;
import com.mivovel.utils.Utils;
import com.mivovel.view.Button;
import com.mivovel.view.TextView;
import com.mivovel.window.hint.ProgressBottomMessageDialog;
import com.mivovel.xutils.common.util.MD5;
import com.mivovel.xutils.http.RequestParams;
import com.mivovel.xutils.image.ImageOptions;
import com.mivovel.xutils.view.annotation.ContentView;
import com.mivovel.xutils.view.annotation.ViewInject;
import com.lordalix.help.R;
import com.lordalix.help.adapter.BannerAdapter;
import com.lordalix.help.bean.OrderDetails;
import com.lordalix.help.dialog.WalletPayDialog;
import com.lordalix.help.support.BASEActivity;
import com.lordalix.help.task.RequestHelper;
import com.lordalix.help.user.SessionManager;
import com.lordalix.help.utils.HUtils;
import com.lordalix.help.utils.MapUtil;

import io.rong.imkit.RongIM;

import java.util.ArrayList;

/**
 * Implements the pager listener so the row of radio dots under the banner follows the page the
 * adapter shows.
 */
@ContentView(R.layout.activity_details)
public class DetailsOrderActivity extends BASEActivity implements ViewPager.OnPageChangeListener {

    @ViewInject(R.id.linear_content)
    private LinearLayout content;
    @ViewInject(R.id.btn_sure)
    private Button sure;
    @ViewInject(R.id.viewpager)
    private ViewPager pager;
    @ViewInject(R.id.index)
    private RadioGroup index;
    @ViewInject(R.id.appointment_name)
    private TextView appointmentName;
    @ViewInject(R.id.appointment_price)
    private TextView appointmentPrice;
    @ViewInject(R.id.describe)
    private TextView describe;
    /**
     * The injected evaluate and credit bars are replaced in each of the three tag branches of
     * onViewCreated by the bars inside the inflated layout, so the bind methods write to the
     * inflated ones.
     */
    @ViewInject(R.id.evaluate_level)
    private RatingBar evaluate;
    @ViewInject(R.id.credit_level)
    private RatingBar credit;

    /**
     * Filled from the inflated layout, so which are non-null depends on tag: releaseTime and
     * releasePlace exist only for release_wait, appointmentTime, appointmentPlace, location and
     * onlocation only for the ongoing tags, and completeTime only for the complete tags.
     */
    private ImageView headImage;
    private TextView userName;
    private TextView chat;
    private TextView releaseTime;
    private TextView releasePlace;
    private TextView appointmentTime;
    private TextView appointmentPlace;
    private TextView completeTime;
    private TextView location;
    private ImageButton onlocation;

    /**
     * Intent extra that selects layout, endpoint and HTTP method, and later decides what the
     * bottom button does; onHttpSuccess has a parameter of the same name that hides this field
     * there.
     */
    private String tag;
    private String taskId;
    private String friendId;
    /**
     * Created at the end of onViewCreated; every bind method calls it, so it must exist before any
     * details reply is handled.
     */
    private BannerAdapter adapter;
    /**
     * Payload of the last details reply; the pay request, the reminder request and the head image
     * click all read ids from it.
     */
    private OrderDetails.Data data;
    /**
     * Banner image URLs, appended by each bind call and not cleared anywhere in this class.
     */
    private ArrayList<String> imgs = new ArrayList<>();
    /**
     * Bottom loading dialog; it is shown only when a payment is sent, but onHttpComplete dismisses
     * it after every request.
     */
    private ProgressBottomMessageDialog progress;
    private WalletPayDialog walletDialog;

    @Override
    protected void onCreatePre(Bundle savedInstanceState) {
        super.onCreatePre(savedInstanceState);

        // Applied in the pre-create hook, before the views are created.
        setTranslucentStatus();
    }

    @Override
    public void onBackClick(View v) {
        super.onBackClick(v);
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);

        setTitle(getString(R.string.details));
        setBackDrawable(getResources().getDrawable(R.drawable.back));
        // Must run before the tag branches: setOnClickListener makes the button clickable again,
        // so the release_wait branch can only disable it with setClickable(false) after the
        // listener is set.
        initDialogs();

        // The tag extra is required; the equals calls below dereference it directly.
        tag = getIntent().getStringExtra("tag");
        taskId = getIntent().getStringExtra("taskId");
        // Hidden until the details reply is bound; onHttpSuccess makes it visible again with a
        // fade.
        findViewById(R.id.main).setVisibility(View.INVISIBLE);

        View view = null;

        // Waiting orders show a greyed, non-clickable bottom button labelled with the wait text.
        if (tag.equals("release_wait")) {
            sure.setText(getResources().getString(R.string.wait_order));
            sure.setTextColor(getResources().getColor(R.color.line_gray));
            sure.setBackgroundColor(getResources().getColor(R.color.white));
            sure.setClickable(false);

            view = BaseData.get().getInflater().inflate(R.layout.item_adapter_details_my_receive, null);

            TextView title = (TextView) view.findViewById(R.id.title);
            title.setText(getResources().getString(R.string.releases));
            headImage = (ImageView) view.findViewById(R.id.head_image);
            userName = (TextView) view.findViewById(R.id.appointment_user_name);
            chat = (TextView) view.findViewById(R.id.dialogue);
            releaseTime = (TextView) view.findViewById(R.id.appointment_time);
            releasePlace = (TextView) view.findViewById(R.id.appointment_place);
            evaluate = (RatingBar) view.findViewById(R.id.evaluate_level);
            credit = (RatingBar) view.findViewById(R.id.credit_level);

            setRatingBarHeight(evaluate, R.drawable.ic_heart);
            setRatingBarHeight(credit, R.drawable.ic_ratingbar_select);

            // Routed to onClick, which opens the user's profile or the login screen.
            headImage.setOnClickListener(this);
            // In the waiting state the chat label only shows a toast instead of starting a chat.
            chat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showToast(getResources().getString(R.string.chat_is_my));
                }
            });
            if (tag.equals("release_wait")) {
                RequestParams params = new RequestParams("http://203.0.113.10:8080/help/release/seeUserTaskDetails");
                params.notUseCache();
                params.addBodyParameter("taskId", taskId);
                // The "order" request tag routes the reply to the "order" case of onHttpSuccess.
                httpGet(params, "order", false, true);
            }
        } else if (tag.equals("release_ongoing") || tag.equals("receive_ongoing")) {
            // Both ongoing tags share the same layout; only the button text, the hidden view and
            // the endpoint differ below.
            view = BaseData.get().getInflater().inflate(R.layout.item_adapter_details_remind_pay, null);

            headImage = (ImageView) view.findViewById(R.id.head_image);
            userName = (TextView) view.findViewById(R.id.appointment_user_name);
            chat = (TextView) view.findViewById(R.id.dialogue);
            appointmentTime = (TextView) view.findViewById(R.id.appointment_time);
            appointmentPlace = (TextView) view.findViewById(R.id.appointment_place);
            location = (TextView) view.findViewById(R.id.location);
            evaluate = (RatingBar) view.findViewById(R.id.evaluate_level);
            credit = (RatingBar) view.findViewById(R.id.credit_level);

            setRatingBarHeight(evaluate, R.drawable.ic_heart);
            setRatingBarHeight(credit, R.drawable.ic_ratingbar_select);

            onlocation = (ImageButton) view.findViewById(R.id.on_location);
            headImage.setOnClickListener(this);
            chat.setOnClickListener(this);
            location.setOnClickListener(this);

            // Restores clickability, since this button serves as the pay or remind action in both
            // ongoing states.
            sure.setClickable(true);
            sure.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_order_details_sure));

            // The publisher sees a pay button and no on_location button, and reads details from
            // the release endpoint with GET.
            if (tag.equals("release_ongoing")) {
                sure.setText(getResources().getString(R.string.pay));
                location.setOnClickListener(this);
                onlocation.setVisibility(View.GONE);

                RequestParams params = new RequestParams("http://203.0.113.10:8080/help/release/seeUserTaskDetails");
                params.notUseCache();
                params.addBodyParameter("taskId", taskId);
                httpGet(params, "order", false, true);
            } else {
                // The receiver sees a remind button with the location text hidden, and reads
                // details from the accept endpoint; this is the only details request sent with
                // POST.
                sure.setText(getResources().getString(R.string.remind_pay));
                location.setVisibility(View.GONE);

                RequestParams params = new RequestParams("http://203.0.113.10:8080/help/accept/seeUserTaskDetails");
                params.notUseCache();
                params.addBodyParameter("taskId", taskId);
                httpPost(params, "order", false, true);
            }

        } else if (tag.equals("release_complete") || tag.equals("receive_complete")) {
            // Completed orders have no action, so the bottom button is removed from the layout.
            sure.setVisibility(View.GONE);

            view = BaseData.get().getInflater().inflate(R.layout.item_adapter_details_complete, null);

            headImage = (ImageView) view.findViewById(R.id.head_image);
            userName = (TextView) view.findViewById(R.id.appointment_user_name);
            chat = (TextView) view.findViewById(R.id.dialogue);
            evaluate = (RatingBar) view.findViewById(R.id.evaluate_level);
            credit = (RatingBar) view.findViewById(R.id.credit_level);

            setRatingBarHeight(evaluate, R.drawable.ic_heart);
            setRatingBarHeight(credit, R.drawable.ic_ratingbar_select);

            completeTime = (TextView) view.findViewById(R.id.complete_time);

            TextView title = (TextView) view.findViewById(R.id.title);
            title.setText(getResources().getString(R.string.order_details));

            headImage.setOnClickListener(this);
            chat.setOnClickListener(this);

            // Same split as the ongoing branch: the publisher uses the release endpoint and the
            // receiver the accept endpoint, both with GET here.
            if (tag.equals("release_complete")) {
                RequestParams params = new RequestParams("http://203.0.113.10:8080/help/release/seeUserTaskDetails");
                params.notUseCache();
                params.addBodyParameter("taskId", taskId);
                httpGet(params, "order", false, true);
            } else {
                RequestParams params = new RequestParams("http://203.0.113.10:8080/help/accept/seeUserTaskDetails");
                params.notUseCache();
                params.addBodyParameter("taskId", taskId);
                httpGet(params, "order", false, true);
            }
        }

        // If tag matches none of the branches, view is still null at this point.
        content.addView(view);

        // The height comes from Utils.getScaleScreen16Than9Height and is applied through
        // FrameLayout params, which assumes the pager's parent is a FrameLayout.
        int viewHeight = Utils.getScaleScreen16Than9Height();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, viewHeight);
        pager.setLayoutParams(params);
        adapter = new BannerAdapter(pager);
    }

    /**
     * Builds both dialogs once per screen; showPayDialog and onHttpComplete reuse these instances.
     */
    private void initDialogs() {
        progress = new ProgressBottomMessageDialog(this);
        progress.setMessage(getResources().getString(R.string.in_loading));
        progress.isBackble();

        walletDialog = new WalletPayDialog(this);

        sure.setOnClickListener(this);
    }

    @Override
    public void onHttpSuccess(BaseResult response, String tag, boolean responseString) {
        super.onHttpSuccess(response, tag, responseString);

        switch (tag) {
            case "order":
                RequestHelper.request(response.getResult(), OrderDetails.class, new RequestHelper.ResultCallback<OrderDetails>() {
                    @Override
                    public void onSuccess(OrderDetails parseT) {
                        // Stored before binding so the click handlers and the pay request can read
                        // ids from it.
                        data = parseT.getData();
                        // The server's msg is used as a state code: "1" waiting, "2" ongoing, "3"
                        // complete. Binding follows this code, not the intent tag, so the code
                        // must match the inflated layout; for example, "1" writes to releaseTime,
                        // which exists only in the release_wait layout. Any other code binds
                        // nothing but still reveals the screen.
                        String orderTag = parseT.getMsg();
                        if (orderTag.equals("1")) {
                            bindWaitOrder(parseT);
                        } else if (orderTag.equals("2")) {
                            bindOngoingOrder(parseT);
                        } else if (orderTag.equals("3")) {
                            bindCompletedOrder(parseT);
                        }
                        View view = findViewById(R.id.main);
                        view.setVisibility(View.VISIBLE);
                        // Fades the screen from fully transparent to opaque over 720 ms.
                        ObjectAnimator oa = ObjectAnimator.ofFloat(view, "alpha", 0.0f, 1.0f);
                        oa.setDuration(720);
                        oa.start();
                    }
                });
                break;
            case "remind_pay":
                // A successful reminder shows a toast; a failed one shows nothing.
                if (HUtils.resultJSON(response.getResult())) {
                    showToast(getResources().getString(R.string.notify_succ));
                }
                break;
            case "pay":
                // On success, opens the comment screen with the friend and task ids and closes the
                // password dialog; on failure, it toasts the parsed server message and leaves the
                // dialog open.
                if (HUtils.resultJSON(response.getResult())) {
                    Intent intent = new Intent(this, PayCommentActivity.class);
                    intent.putExtra("friend_id", data.getFriend_id());
                    intent.putExtra("task_id", taskId);
                    startActivity(intent);
                    walletDialog.dismiss();
                } else {
                    showToast(HUtils.parseJSON(response.getResult(), true));
                }
                break;
        }
    }

    @Override
    public void onHttpComplete(String tag, Throwable ex, NetworkInterface.HttpCompleteType status, boolean cache, boolean repeat) {
        super.onHttpComplete(tag, ex, status, cache, repeat);

        // Runs after every request, whatever the tag or outcome, so the progress dialog never
        // outlives a pay call.
        progress.dismiss();
    }

    /**
     * Fills the waiting-state layout, including release time and place, then builds the banner; it
     * needs the views inflated for release_wait.
     */
    private void bindWaitOrder(OrderDetails response) {
        friendId = response.getData().getFriend_id();
        appointmentName.setText(response.getData().getTask_title());
        // Concatenating with an empty string turns the money value into text for setText.
        appointmentPrice.setText(response.getData().getTask_money() + "");
        describe.setText(response.getData().getTask_content());
        userName.setText(response.getData().getUserCreditBean().getUser_name());
        // The credit values go straight into setProgress, so they are read in the bar's progress
        // units, not as star ratings.
        evaluate.setProgress(response.getData().getUserCreditBean().getUser_credit_total());
        credit.setProgress(response.getData().getUserCreditBean().getUser_credit_grade());

        ImageOptions.Builder builder = ImageUtils.get().getImageOptionsBuilder();
        // The avatar gets 8 dp rounded corners and a fallback drawable if the image fails to load.
        builder.setRadius(Utils.dipToPx(8));
        builder.setFailureDrawable(getResources().getDrawable(R.drawable.image_failure));
        ImageUtils.get().display(headImage, response.getData().getUserCreditBean().getUser_image(),
                builder.build());
        releaseTime.setText(HUtils.getDataToString(response.getData().getTask_time()));

        // task_site holds two numbers separated by a comma, e.g. "30.5,114.3" becomes {30.5,
        // 114.3}. A value without a comma throws ArrayIndexOutOfBoundsException, and a non-numeric
        // part throws NumberFormatException.
        String currentLocationX = response.getData().getTask_site();
        String[] location = currentLocationX.split(",");
        MapUtil.getLocationFromAmap(new double[]{Double.parseDouble(location[0]),
        Double.parseDouble(location[1])}, new MapUtil.OnRegeocodeQueryListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult result, int errorCode) {
                // Runs when the reverse-geocode lookup answers and writes the formatted address
                // into the place label.
                releasePlace.setText(result.getRegeocodeAddress().getFormatAddress());
            }
        });

        // One radio dot per image, with id equal to its index, e.g. three images give ids 0, 1 and
        // 2. These match pager positions, so onPageSelected can check the dot by position.
        for (int i = 0; i < response.getData().getTask_images().size(); i++) {
            imgs.add(response.getData().getTask_images().get(i).getTask_image());
            final RadioButton radioButton = new RadioButton(DetailsOrderActivity.this);
            radioButton.setId(i);
            radioButton.setPadding(5, 0, 5, 0);
            radioButton.setButtonDrawable(getResources().getDrawable(R.drawable.view_pager_normal_point));
            index.addView(radioButton);
        }
        // Selects the first dot to match the banner's first page.
        index.check(0);

        // Hands the URL list to the banner, registers this activity for page changes and switches
        // pages automatically every 3500 ms.
        adapter.notifyDataSetChanged(imgs);
        adapter.setOnCyclePageChangeListener(this);
        adapter.startAutoSwitch(3500);
    }

    /**
     * Fills the ongoing-state layout with appointment time and place; it needs the views inflated
     * for the ongoing tags.
     */
    private void bindOngoingOrder(OrderDetails response) {
        friendId = response.getData().getFriend_id();
        appointmentName.setText(response.getData().getTask_title());
        appointmentPrice.setText(response.getData().getTask_money() + "");
        describe.setText(response.getData().getTask_content());
        userName.setText(response.getData().getUserCreditBean().getUser_name());
        evaluate.setProgress(response.getData().getUserCreditBean().getUser_credit_total());
        credit.setProgress(response.getData().getUserCreditBean().getUser_credit_grade());

        ImageOptions.Builder builder = ImageUtils.get().getImageOptionsBuilder();
        builder.setRadius(Utils.dipToPx(8));
        builder.setFailureDrawable(getResources().getDrawable(R.drawable.image_failure));
        ImageUtils.get().display(headImage, response.getData().getUserCreditBean().getUser_image(),
                builder.build());

        //  预约时间
        appointmentTime.setText(HUtils.getDataToString(response.getData().getTask_time()));

        // Same comma-separated parsing and reverse-geocode lookup as the waiting state, but the
        // address goes to the appointment place label.
        String currentLocationX = response.getData().getTask_site();
        String[] location = currentLocationX.split(",");
        MapUtil.getLocationFromAmap(new double[]{Double.parseDouble(location[0]),
                Double.parseDouble(location[1])}, new MapUtil.OnRegeocodeQueryListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult result, int errorCode) {
                appointmentPlace.setText(result.getRegeocodeAddress().getFormatAddress());
            }
        });

        this.location.setOnClickListener(this);

        for (int i = 0; i < response.getData().getTask_images().size(); i++) {
            imgs.add(response.getData().getTask_images().get(i).getTask_image());
            final RadioButton radioButton = new RadioButton(DetailsOrderActivity.this);
            radioButton.setId(i);
            radioButton.setPadding(5, 0, 5, 0);
            radioButton.setButtonDrawable(getResources().getDrawable(R.drawable.view_pager_normal_point));
            index.addView(radioButton);
        }
        index.check(0);

        adapter.notifyDataSetChanged(imgs);
        adapter.setOnCyclePageChangeListener(this);
        adapter.startAutoSwitch(3500);
    }

    /**
     * Fills the completed-state layout; no place lookup is made, and task_time is shown as the
     * completion time.
     */
    private void bindCompletedOrder(OrderDetails response) {
        friendId = response.getData().getFriend_id();
        appointmentName.setText(response.getData().getTask_title());
        appointmentPrice.setText(response.getData().getTask_money() + "");
        describe.setText(response.getData().getTask_content());
        userName.setText(response.getData().getUserCreditBean().getUser_name());
        evaluate.setProgress(response.getData().getUserCreditBean().getUser_credit_total());
        credit.setProgress(response.getData().getUserCreditBean().getUser_credit_grade());

        ImageOptions.Builder builder = ImageUtils.get().getImageOptionsBuilder();
        builder.setRadius(Utils.dipToPx(8));
        builder.setFailureDrawable(getResources().getDrawable(R.drawable.image_failure));
        ImageUtils.get().display(headImage, response.getData().getUserCreditBean().getUser_image(),
                builder.build());

        completeTime.setText(HUtils.getDataToString(response.getData().getTask_time()));

        // Same banner setup as the other states: one dot per image, with ids matching pager
        // positions.
        for (int i = 0; i < response.getData().getTask_images().size(); i++) {
            imgs.add(response.getData().getTask_images().get(i).getTask_image());
            final RadioButton radioButton = new RadioButton(DetailsOrderActivity.this);
            radioButton.setId(i);
            radioButton.setPadding(5, 0, 5, 0);
            radioButton.setButtonDrawable(getResources().getDrawable(R.drawable.view_pager_normal_point));
            index.addView(radioButton);
        }
        index.check(0);

        adapter.notifyDataSetChanged(imgs);
        adapter.setOnCyclePageChangeListener(this);
        adapter.startAutoSwitch(3500);
    }

    /**
     * The base handler runs first, then the view id picks the action.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);

        switch (view.getId()) {
            // Only the two ongoing tags act here: the publisher pays and the receiver reminds. For
            // the other tags the button is either disabled or hidden.
            case R.id.btn_sure:
                if (tag.equals("release_ongoing"))
                    showPayDialog();
                else if (tag.equals("receive_ongoing"))
                    remindPay();
                break;
            case R.id.dialogue:
                // A chat needs a session. The target is the friend id from the bind step, and the
                // title is the name shown on screen. If the chat SDK instance is null, nothing
                // happens.
                if (SessionManager.getInstance().isLoggedIn()) {
                    String targetId = friendId;
                    String title = userName.getText().toString();
                    Log.i(targetId + "  " + title);
                    if (RongIM.getInstance() != null)
                        RongIM.getInstance().startPrivateChat(this, targetId, title);
                } else {
                    // Sends the user to log in, with a tip explaining why.
                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.putExtra("tip", getString(R.string.login_before_session));
                    startActivity(intent);
                }
                break;
            case R.id.head_image:
                // Opens the profile of data's user id when logged in; otherwise it opens login
                // without a tip.
                if (SessionManager.getInstance().isLoggedIn()){
                    Intent intent = new Intent(this, PersonalDataActivity.class);
                    intent.putExtra("user_id", data.getUser_id());
                    startActivity(intent);
                }else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
        }
    }

    /**
     * Shows the password dialog and sets its listener again each time, so only the latest listener
     * sends the payment.
     */
    private void showPayDialog() {
        walletDialog.show();
        walletDialog.setOnListener(new WalletPayDialog.InputPwdListener() {
            @Override
            public void inputStr(String str) {
                RequestParams params = new RequestParams("http://203.0.113.10:8080/help/release/confirmPay");
                params.notUseCache();
                params.addBodyParameter("userId", data.getUser_id());
                params.addBodyParameter("taskId", taskId);
                // The password is sent only as its MD5 hash, along with the payer id from data and
                // the task id.
                params.addBodyParameter("userPassword", MD5.md5(str));
                httpPost(params, "pay", false, true);
                // Switches the shared progress dialog to the paying message; onHttpComplete
                // dismisses it once the "pay" request ends.
                progress.setMessage(getResources().getString(R.string.in_pay));
                progress.show();
            }
        });
    }

    /**
     * Posts a payment reminder for this task, passing the friend id from the details reply as
     * userId.
     */
    private void remindPay() {
        RequestParams params = new RequestParams("http://203.0.113.10:8080/help/accept/remindUserPay");
        params.notUseCache();
        params.addBodyParameter("userId", data.getFriend_id());
        params.addBodyParameter("taskId", taskId);
        httpPost(params, "remind_pay", false, true);
    }

    /**
     * Sets the bar's height to the pixel height of the decoded drawable, so the row fits the star
     * or heart image; the id passed in is a drawable id. The cast requires the bar's parent to be
     * a LinearLayout.
     */
    private void setRatingBarHeight(RatingBar ratingBar, int dimenId) {
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) ratingBar.getLayoutParams();
        param.height = BitmapFactory.decodeResource(DetailsOrderActivity.this.getResources(),
                dimenId).getHeight();
        ratingBar.setLayoutParams(param);
    }

    /**
     * Not used; empty because the pager listener interface requires it.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Dot ids equal page positions, so the dot for the shown page becomes checked.
        index.check(position);
    }

    /**
     * Not used; empty because the pager listener interface requires it.
     */
    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
