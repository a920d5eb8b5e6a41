/*
 * Shows a user's profile, first from what the caller already knows and then from the server.
 * onViewCreated makes the page transparent, fills name, sex, place and avatar from the intent, and
 * sends a "userinfo" request. onViewComplete then runs animateIn, which moves the avatar from the
 * rectangle given in the starting intent into place while the page fades in. onHttpSuccess fills
 * the signature, birthday, ratings and recent-task tiles, then reveals the main content. The label
 * grid is fed from the session's stored labels through the base adapter hooks, and every back
 * action goes through animateOut, which reverses the move and then finishes.
 */
package com.lordalix.help.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.mivovel.bean.BaseData;
import com.mivovel.enumerate.AnimationType;
import com.mivovel.media.ImageUtils;
import com.mivovel.net.NetworkInterface;
import com.mivovel.response.BaseResult;
import com.mivovel.utils.Log;
import com.mivovel.utils.Utils;
import com.mivovel.view.CheckBox;
import com.mivovel.view.RoundImageView;
import com.mivovel.view.TextView;
import com.mivovel.view.ViewUtils;
import com.mivovel.xutils.http.RequestParams;
import com.mivovel.xutils.image.ImageOptions;
import com.mivovel.xutils.view.annotation.ContentView;
import com.mivovel.xutils.view.annotation.ViewInject;
import com.lordalix.help.R;
import com.lordalix.help.bean.UserInfo;
import com.lordalix.help.bean.UserLabel;
import com.lordalix.help.support.BASEActivity;
import com.lordalix.help.task.RequestHelper;
import com.lordalix.help.user.UserSession;
import com.lordalix.help.view.LableDecoration;

/**
 * The base class hands out the RecyclerView through getAdapterView and its adapter through
 * getRecAdapter; the two overridden hooks below build and bind its label rows.
 */
@ContentView(R.layout.activity_personal_data)
public class PersonalDataActivity extends BASEActivity implements View.OnClickListener {

    /**
     * Opens the comment list for this user; showUserData sets its text to task_comment_not once
     * the profile loads.
     */
    @ViewInject(R.id.task_comment)
    private TextView taskComment;

    @ViewInject(R.id.back_img)
    private ImageButton backImage;

    /**
     * Shown only when the viewed profile is the logged-in user's own; it also fades with the page
     * in animateIn and animateOut.
     */
    @ViewInject(R.id.data_edit)
    private TextView dataEdit;

    /**
     * showUserData appends one inflated item_recent_task view here per friend task, and rows are
     * only ever added.
     */
    @ViewInject(R.id.recent_task)
    private LinearLayout recentTask;

    /**
     * Gets its bitmap from the "avatar" extra, and is the one view that animateIn and animateOut
     * move and scale.
     */
    @ViewInject(R.id.data_head_image)
    private RoundImageView dataHeadImage;

    @ViewInject(R.id.data_name)
    private TextView dataName;

    @ViewInject(R.id.data_sex)
    private TextView dataSex;

    @ViewInject(R.id.data_place)
    private TextView dataPlace;

    @ViewInject(R.id.signature)
    private TextView signature;

    @ViewInject(R.id.birthday)
    private TextView birthday;

    /**
     * Its height is set to the star drawable's bitmap height, and its progress to the user's
     * credit grade.
     */
    @ViewInject(R.id.credit_level)
    private RatingBar creditLevel;

    /**
     * Its height is set to the heart drawable's bitmap height, and its progress to the user's
     * credit total.
     */
    @ViewInject(R.id.heart_level)
    private RatingBar heartLevel;

    /**
     * userId comes from the "user_id" extra and is sent both as friendId and to the comment list.
     * userImage stays null until the profile response arrives, so a comment-list tap before then
     * passes a null image.
     */
    private String userId, userImage;
    /**
     * Keeps a second transition from starting while one runs. Only animateIn clears it, because
     * animateOut finishes the activity instead.
     */
    private boolean animating;

    /**
     * Every row is a Holder made by onMakeViewHolder, and every item is a UserLabel.Data added in
     * loadUserInfo, which is why these casts hold.
     */
    @Override
    public void onBindItemView(com.mivovel.adapter.ViewHolder holder, int position, Object item, int viewType) {
        bindLabelItem((Holder) holder, position, (UserLabel.Data) item, viewType);
    }

    /**
     * position and viewType are passed along, but the same label layout is inflated for every row.
     */
    @Override
    public com.mivovel.adapter.ViewHolder onMakeViewHolder(ViewGroup parent, int position, int viewType) {
        return createLabelHolder(parent, position, viewType);
    }

    /**
     * Runs before the views are set up: passes zeros to animation and switches to a translucent
     * status bar.
     */
    @Override
    protected void onCreatePre(Bundle savedInstanceState) {
        super.onCreatePre(savedInstanceState);
        animation(0, 0);
        setTranslucentStatus();
        ViewUtils.setStatusBarIconStyle(this, true);
    }

    /**
     * animateIn reads its target's getX, getY, getWidth and getHeight, so it is started from here
     * rather than from onViewCreated.
     */
    @Override
    public void onViewComplete() {
        super.onViewComplete();
        animateIn();
    }

    /**
     * Sets the label grid to 4 columns with LableDecoration and routes the three clickable views
     * to onClick. It then runs prepareViews, fillFromIntent and loadUserInfo in that order, so the
     * page is already transparent when animateIn fades it.
     */
    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        ((RecyclerView) getAdapterView()).setLayoutManager(new GridLayoutManager(this, 4));
        ((RecyclerView) getAdapterView()).addItemDecoration(new LableDecoration());
        this.taskComment.setOnClickListener(this);
        this.backImage.setOnClickListener(this);
        this.dataEdit.setOnClickListener(this);
        prepareViews();
        fillFromIntent();
        loadUserInfo();
    }

    // The faded views start transparent, so animateIn can fade them in
    private void prepareViews(){
        findViewById(R.id.root).setAlpha(0);
        backImage.setAlpha(0);
        dataEdit.setAlpha(0);
    }

    /**
     * Fills what the caller already knows, so these fields show before the server replies. The
     * "avatar" key is also the prefix that animateIn reads for avatarX, avatarY, avatarW and
     * avatarH.
     */
    private void fillFromIntent(){
        Intent intent=getIntent();
        Bitmap avatar=intent.getParcelableExtra("avatar");
        dataHeadImage.setImageBitmap(avatar);
        dataSex.setText(intent.getStringExtra("sex"));
        dataName.setText(intent.getStringExtra("name"));
        dataPlace.setText(intent.getStringExtra("address"));
    }

    /**
     * Hides the main content until the profile arrives, copies the session's labels into the
     * adapter and decides whether editing is offered. It then sends a GET with friendId set to the
     * viewed user, under the "userinfo" tag that onHttpSuccess switches on.
     */
    private void loadUserInfo(){
        View contentView=findViewById(R.id.main);
        contentView.setVisibility(View.INVISIBLE);
        if (UserSession.getInstance().getUserLabels().getData().size() != 0) {
            for (int i = 0; i < UserSession.getInstance().getUserLabels().getData().size(); i++) {
                getRecAdapter().add(UserSession.getInstance().getUserLabels().getData().get(i));
            }
        }
        // The caller must supply "user_id"; comparing it with the session's id decides below
        // whether the edit button shows.
        userId=getIntent().getStringExtra("user_id");
        // Only the own profile can be edited
        if (userId.equals(UserSession.getInstance().getUserId())){
            dataEdit.setVisibility(View.VISIBLE);
        }else {
            dataEdit.setVisibility(View.INVISIBLE);
        }
        RequestParams params= new RequestParams("http://203.0.113.10:8080/help/user/seeFriendInfo");
        params.notUseCache();
        params.addBodyParameter("friendId", userId);
        httpGet(params, "userinfo", false, true);
    }

    /**
     * Only the "userinfo" tag is handled. RequestHelper parses the raw result into UserInfo, and
     * only its onSuccess path fills the page, so a failed or unparsable reply leaves the main
     * content invisible.
     */
    @Override
    public void onHttpSuccess(BaseResult result, String stringTag, boolean cache) {
        super.onHttpSuccess(result, stringTag, cache);
        switch (stringTag){
            case "userinfo":
                RequestHelper.request(result.getResult(), UserInfo.class, new RequestHelper.ResultCallback<UserInfo>() {
                    @Override
                    public void onSuccess(UserInfo data) {
                        showUserData(data.getData());
                        // Kept for the comment-list extras in onClick.
                        userImage = data.getData().getUser_image();
                        View contentView=findViewById(R.id.main);
                        contentView.setVisibility(View.VISIBLE);
                        // VISIBLE is set first because loadUserInfo made the view INVISIBLE; the
                        // alpha then goes from 0 to 1 over 720 ms.
                        ObjectAnimator contentAnim=ObjectAnimator.ofFloat(contentView,"alpha",0,1);
                        contentAnim.setDuration(720);
                        contentAnim.start();
                    }
                });
                break;
        }
    }

    /**
     * Only passes through to the base class; no per-tag cleanup happens here.
     */
    @Override
    public void onHttpComplete(String stringTag, Throwable ex, NetworkInterface.HttpCompleteType type, boolean cache, boolean result) {
        super.onHttpComplete(stringTag, ex, type, cache, result);
    }

    /**
     * Fills the fields that only the server provides: the two text fields, the two rating bars and
     * one recent-task tile per friend task. Each rating bar's height is set to the pixel height of
     * its own icon bitmap.
     */
    private void showUserData(UserInfo.Data userInfo){
        signature.setText(userInfo.getUser_intro());
        birthday.setText(userInfo.getUser_birthday());
        LinearLayout.LayoutParams layoutParams=(LinearLayout.LayoutParams) creditLevel.getLayoutParams();
        layoutParams.height=getDrawableHeight(R.drawable.ic_ratingbar_unselect);
        creditLevel.setLayoutParams(layoutParams);
        // Set to task_comment_not whatever the data says.
        taskComment.setText(R.string.task_comment_not);
        // The integer grade goes straight into progress; how many stars that shows depends on the
        // bar's max and step in the layout.
        creditLevel.setProgress(userInfo.getUser_credit_grade());
        LinearLayout.LayoutParams layoutParams1=(LinearLayout.LayoutParams) heartLevel.getLayoutParams();
        layoutParams1.height=getDrawableHeight(R.drawable.ic_heart);
        heartLevel.setLayoutParams(layoutParams1);
        heartLevel.setProgress(userInfo.getUser_credit_total());
        // Tiles are added in list order; an empty list adds none.
        for (int i=0;i<userInfo.getFriendTaskS().size();i++) {
            View taskView = BaseData.get().inflate(R.layout.item_recent_task);
            com.mivovel.view.TextView taskName=(com.mivovel.view.TextView) taskView.findViewById(R.id.recent_tast_name);
            ImageView recentPhoto=(ImageView) taskView.findViewById(R.id.recent_photo);
            LinearLayout.LayoutParams layoutParams3=(LinearLayout.LayoutParams) recentPhoto.getLayoutParams();
            // The photo is a square a fifth of the screen wide, e.g. 1080 / 5 = 216 px on a
            // 1080-px screen. The title gets the same width so it lines up under it, and a height
            // of -2 is WRAP_CONTENT.
            layoutParams3.width=BaseData.get().getScreenWidth()/5;
            layoutParams3.height=BaseData.get().getScreenWidth()/5;
            recentPhoto.setLayoutParams(layoutParams3);
            LinearLayout.LayoutParams layoutParams2=(LinearLayout.LayoutParams) taskName.getLayoutParams();
            layoutParams2.width=BaseData.get().getScreenWidth()/5;
            layoutParams2.height=-2;
            taskName.setLayoutParams(layoutParams2);
            taskName.setText(userInfo.getFriendTaskS().get(i).getTask_title());
            // Each tile gets its own options: corners rounded by 8 dp converted to pixels, and
            // image_failure shown if the task image fails to load.
            ImageOptions.Builder builder= ImageUtils.get().getImageOptionsBuilder();
            builder.setRadius(Utils.dipToPx(8));
            builder.setFailureDrawable(getResources().getDrawable(R.drawable.image_failure));
            ImageUtils.get().display(recentPhoto,userInfo.getFriendTaskS().get(i).getTask_image(),builder.build());
            recentTask.addView(taskView);
        }
    }

    // Moves the views from the position and size passed by the caller to their own place
    private void animateIn() {
        // A call made while a transition runs is ignored; the end listener below clears the flag.
        if (animating == false) {
            animating = true;
            Intent starter = getIntent();

            // The page, back button and edit button fade from the alpha 0 set in prepareViews to 1
            // over 450 ms.
            ObjectAnimator rootAnim = ObjectAnimator.ofFloat(findViewById(R.id.root), "alpha", 0, 1);
            ObjectAnimator backAnim = ObjectAnimator.ofFloat(backImage, "alpha", 0, 1);
            ObjectAnimator editAnim = ObjectAnimator.ofFloat(dataEdit, "alpha", 0, 1);
            rootAnim.setDuration(450);
            backAnim.setDuration(450);
            editAnim.setDuration(450);

            // hints, targets and animDurations are read at the same index, but the loop is bounded
            // by hints. With the single "avatar" entry, only dataHeadImage moves, over
            // animDurations[0] = 500 ms.
            int[] animDurations={500,450,200,480};
            String[] hints={"avatar"};
            View[] targets={dataHeadImage,dataSex,dataName,dataPlace};

            AnimatorSet animAuto = new AnimatorSet();
            for (int i = 0; i < hints.length; i++) {
                String nx = hints[i] + "X";
                String ny = hints[i] + "Y";
                String nw = hints[i] + "W";
                String nh = hints[i] + "H";
                // The start rectangle comes from the extras avatarX and avatarY (floats) and
                // avatarW and avatarH (ints); a missing key reads as 0.
                float fx = starter.getFloatExtra(nx, 0);
                float fy = starter.getFloatExtra(ny, 0);
                int fw = starter.getIntExtra(nw, 0);
                int fh = starter.getIntExtra(nh, 0);
                View real = targets[i];
                float rx = real.getX();
                float ry = real.getY();
                int rw = real.getWidth();
                int rh = real.getHeight();
                // Translation runs from the caller's position minus the view's own to 0; e.g.
                // avatarX = 40 with getX() = 200 gives -160 to 0. Scale runs from the caller's
                // size over the view's own to 1.0, e.g. 100 / 200 = 0.5, pivoting on the view's
                // centre by default.
                ObjectAnimator xAnim = ObjectAnimator.ofFloat(real, "translationX", fx-rx, 0);
                ObjectAnimator yAnim = ObjectAnimator.ofFloat(real, "translationY", fy-ry, 0);
                ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(real, "scaleX", fw * 1.0f / rw, 1.0f);
                ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(real, "scaleY", fh * 1.0f / rh, 1.0f);
                xAnim.setDuration(animDurations[i]);
                yAnim.setDuration(animDurations[i]);
                scaleXAnim.setDuration(animDurations[i]);
                scaleYAnim.setDuration(animDurations[i]);
                // Each play call adds a separate node with no before, after or with link, so every
                // animator in the set starts together.
                animAuto.play(xAnim);
                animAuto.play(yAnim);
                animAuto.play(scaleXAnim);
                animAuto.play(scaleYAnim);
            }

            animAuto.play(rootAnim);
            animAuto.play(backAnim);
            animAuto.play(editAnim);

            // Clearing the flag at the end lets a later animateOut run; an animateOut asked for
            // during the entrance is dropped, not queued.
            animAuto.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    animating = false;
                }
            });
            animAuto.start();
        }
    }

    // Moves the views back to the position and size passed by the caller, then finishes
    private void animateOut() {
        // Same guard as animateIn. animating is never reset here because the activity finishes
        // when the set ends, so repeated back presses during the exit do nothing.
        if (animating == false) {
            animating = true;
            Intent starter = getIntent();

            // These fades last 500 ms, the same as animDurations[0], so the page and the avatar
            // finish together.
            ObjectAnimator rootAnim = ObjectAnimator.ofFloat(findViewById(R.id.root), "alpha", 1, 0);
            ObjectAnimator backAnim = ObjectAnimator.ofFloat(backImage, "alpha", 1, 0);
            ObjectAnimator editAnim = ObjectAnimator.ofFloat(dataEdit, "alpha", 1, 0);
            rootAnim.setDuration(500);
            backAnim.setDuration(500);
            editAnim.setDuration(500);

            int[] animDurations={500,450,400,480};
            String[] hints={"avatar"};
            View[] targets={dataHeadImage,dataSex,dataName,dataPlace};

            AnimatorSet animAuto = new AnimatorSet();
            for (int i = 0; i < hints.length; i++) {
                String nx = hints[i] + "X";
                String ny = hints[i] + "Y";
                String nw = hints[i] + "W";
                String nh = hints[i] + "H";
                float fx = starter.getFloatExtra(nx, 0);
                float fy = starter.getFloatExtra(ny, 0);
                int fw = starter.getIntExtra(nw, 0);
                int fh = starter.getIntExtra(nh, 0);
                View real = targets[i];
                float rx = real.getX();
                float ry = real.getY();
                int rw = real.getWidth();
                int rh = real.getHeight();
                Log.d("x = "+rx);
                // The reverse of animateIn: from no offset and scale 1.0 back to the caller's
                // rectangle, e.g. ending at -160 and 0.5 with the numbers above. getX() is read
                // once translation has returned to 0, so it gives the view's own place.
                ObjectAnimator xAnim = ObjectAnimator.ofFloat(real, "translationX", 0, fx-rx);
                ObjectAnimator yAnim = ObjectAnimator.ofFloat(real, "translationY", 0, fy-ry);
                ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(real, "scaleX", 1.0f, fw * 1.0f / rw);
                ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(real, "scaleY", 1.0f, fh * 1.0f / rh);
                xAnim.setDuration(animDurations[i]);
                yAnim.setDuration(animDurations[i]);
                scaleXAnim.setDuration(animDurations[i]);
                scaleYAnim.setDuration(animDurations[i]);
                animAuto.play(xAnim);
                animAuto.play(yAnim);
                animAuto.play(scaleXAnim);
                animAuto.play(scaleYAnim);
            }

            animAuto.play(rootAnim);
            animAuto.play(backAnim);
            animAuto.play(editAnim);

            // finish runs only after the whole set ends, so the view stays on screen for the
            // reverse move; animation(0, 0) follows it.
            animAuto.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    finish();
                    animation(0, 0);
                }
            });
            animAuto.start();
        }
    }

    /**
     * The comment link opens CommentListActivity with the id, the name, sex and place read back
     * from the views, and the avatar URL. Back runs the exit animation, and edit sets the
     * horizontal slide before opening EditDataActivity. One startActivity at the end serves both
     * intents, and the back case leaves intent null.
     */
    @Override
    public void onClick(View view) {

        Intent intent = null;
        switch (view.getId()) {
            case R.id.task_comment:
                intent =new Intent(this,CommentListActivity.class);
                intent.putExtra("user_id",userId);
                intent.putExtra("user_name",dataName.getText().toString());
                intent.putExtra("user_sex",dataSex.getText().toString());
                intent.putExtra("user_location",dataPlace.getText().toString());
                intent.putExtra("user_image",userImage);
                break;
            case R.id.back_img:
                onBackPressed();
                break;
            case R.id.data_edit:
                intent=new Intent (this,EditDataActivity.class);
                animation(AnimationType.ANIMATION_ACTIVITY_HORIZONTAL_SIDE,true);
                break;
        }
        if (intent!=null) startActivity(intent);
    }

    /**
     * Lets the base class handle the broadcast, then only logs.
     */
    @Override
    public void onBroadcastIntent(Intent intent) {
        super.onBroadcastIntent(intent);
        Log.i("personal ========================");
    }

    /**
     * The system key and back_img both end here. super is not called, so the activity leaves only
     * when animateOut's set ends and calls finish.
     */
    @Override
    public void onBackPressed() {
        animateOut();
    }

    /**
     * Decodes the whole drawable just to read its pixel height, which BitmapFactory scales to the
     * screen density; each profile load calls this twice.
     */
    private int getDrawableHeight(int id) {
        return BitmapFactory.decodeResource(getResources(), id).getHeight();
    }

    /**
     * The base bind runs first, then the label's type text goes on a checkbox that is always
     * checked.
     */
    public void bindLabelItem(Holder holder, int position, UserLabel.Data data, int viewType) {
        super.onBindItemView(holder, position, data, viewType);
        holder.labelBox.setText(data.getLabelType_type());
        holder.labelBox.setChecked(true);
    }

    /**
     * Inflates item_adapter_label for every row; parent is not used for the inflation.
     */
    public Holder createLabelHolder(ViewGroup parent, int position, int viewType) {
        View v = getData().inflate(R.layout.item_adapter_label);
        return new Holder(v, viewType);
    }

    /**
     * The checkbox is checked and not clickable from creation, so labels show as selected tags
     * that the user cannot toggle.
     */
    public class Holder extends com.mivovel.adapter.ViewHolder {
        CheckBox labelBox;
        public Holder(View itemView, int type) {
            super(itemView, type);
            labelBox = (CheckBox) itemView.findViewById(R.id.label);
            labelBox.setChecked(true);
            labelBox.setClickable(false);
        }
    }
}
