/*
 * Collects an instant task's title, content, label, price, time slot, address, house number and
 * optional pictures, then passes them as intent extras to PayPageActivity. Pictures picked in the
 * gallery arrive by broadcast and go into two parallel lists: one feeds the grid and ends in a
 * null "add" slot, the other holds local paths. On submit the fields are checked in order. With no
 * pictures the pay page opens at once. Otherwise one upload-token request is sent per picture, and
 * once every token is in, each file is uploaded to Qiniu and the pay page opens after the last
 * successful upload.
 */
package com.lordalix.help.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.mivovel.activity.GalleryActivity;
import com.mivovel.activity.ImagePreviewActivity;
import com.mivovel.bean.BeanScanFolder;
import com.mivovel.io.StringUtils;
import com.mivovel.response.BaseResult;
import com.mivovel.utils.Utils;
import com.mivovel.view.Button;
import com.mivovel.view.EditText;
import com.mivovel.view.TextView;
import com.mivovel.view.UserEditorView;
import com.mivovel.window.hint.ProgressBottomMessageDialog;
import com.mivovel.xutils.http.RequestParams;
import com.mivovel.xutils.view.annotation.ContentView;
import com.mivovel.xutils.view.annotation.ViewInject;
import com.lordalix.help.R;
import com.lordalix.help.adapter.RoundedPictureAdapter;
import com.lordalix.help.bean.UserLabel;
import com.lordalix.help.dialog.InstantTaskDialog;
import com.lordalix.help.label.LabelSelectPopup;
import com.lordalix.help.support.BASEActivity;
import com.lordalix.help.user.UserSession;
import com.lordalix.help.utils.HUtils;
import com.qiniu.android.common.Zone;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONObject;

/**
 *
 * 即时任务（临时任务）
 *
 */
@ContentView(R.layout.activity_real_time_tasks)
public class InstantTasksActivity extends BASEActivity implements TextWatcher,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    @ViewInject(R.id.title)
    private EditText titleInput;                            //标题输入框
    @ViewInject(R.id.problems_content)
    private EditText contentInput;                          //任务内容输入框
    @ViewInject(R.id.select_label)
    private TextView labelText;                             //标签选择框
    @ViewInject(R.id.price)
    private UserEditorView priceInput;                      //价格输入框
    @ViewInject(R.id.appointment_time)
    private TextView timeText;                              //选择时间框
    @ViewInject(R.id.appointment_place)
    private TextView placeText;                             //上门地址选择框
    @ViewInject(R.id.doorplate)
    private EditText houseInput;                            //门牌号输入
    @ViewInject(R.id.release_sure)
    private Button releaseButton;                           //任务提交按钮
    @ViewInject(R.id.text_count)
    private TextView countText;                             //输入内容的字数提示
    @ViewInject(R.id.grid_upload_picture)
    private GridView pictureGrid;                           //图片列表

    private LabelSelectPopup labelPopup;                    //标签选择弹窗
    @ViewInject(R.id.choose_label)
    private ImageView labelArrow;                           //标签选择箭头
    /**
     * Set only when a label is picked in the popup, and sent to the pay page as task_label.
     */
    private String labelId;                                 //标签id
    private InstantTaskDialog timeDialog;                   //时间选择框
    /**
     * Taken from the "site" extra of the location result and sent as task_site, while placeText
     * shows the separate "location" extra.
     */
    private String siteName;                                //地址描述
    private ProgressBottomMessageDialog submitDialog;       //提交进度条
    private RoundedPictureAdapter pictureAdapter;           //图片展示适配器
    /**
     * Grid data whose last element is the null "add" slot; new pictures are inserted at the front,
     * so picking A then B gives [B, A, null], matching localPaths [B, A] index for index.
     */
    private LinkedList<String> pictureList = new LinkedList<>();

    /**
     * Offset in milliseconds chosen in the time dialog, 0 until a choice is made; sent as
     * start_time.
     */
    private long startTime = 0;
    private long endTime = 0;

    private com.qiniu.android.storage.Configuration uploadConfig;                        //图片上传配置
    /**
     * fileNames.get(i) is the upload key for localPaths.get(i); uploadTokens fills as responses
     * arrive, and imageUrls gathers CDN URLs in completion order, which need not match picking
     * order.
     */
    private ArrayList<String> localPaths = new ArrayList<>();            //选择的本地图片路径
    private ArrayList<String> uploadTokens = new ArrayList<>();          //上传凭证
    private ArrayList<String> fileNames = new ArrayList<>();             //存储图片名称
    private ArrayList<String> imageUrls = new ArrayList<>();

    /**
     * Counts successful uploads for the current submit and is reset to 0 in submitTask before any
     * request goes out.
     */
    private int uploadedCount = 0;

    @Override
    protected void onCreatePre(Bundle savedInstanceState) {
        super.onCreatePre(savedInstanceState);
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        setTitle(getResources().getString(R.string.real_time_tasks));
        setRightA(getResources().getString(R.string.cancel));
        // The right item set here is the cancel action handled as id 0 in onRightItemClick.
        setDefaultBroadcastTag(InstantTasksActivity.class.getName());
        timeText.setOnClickListener(this);
        labelArrow.setOnClickListener(this);
        releaseButton.setOnClickListener(this);
        // The activity is its own TextWatcher, so countText updates on every edit of the content.
        contentInput.addTextChangedListener(this);
        placeText.setOnClickListener(this);
        // Must follow view binding because uploadPicture sets the grid adapter and listeners.
        initialize();
    }

    @Override
    public void onHttpSuccess(BaseResult result, String listenerTag, boolean doByCache) {
        super.onHttpSuccess(result, listenerTag, doByCache);
        switch (listenerTag){
            case "uptoken":
                // A response that fails HUtils.resultJSON dismisses the progress dialog, and no
                // upload starts from it.
                if(HUtils.resultJSON(result.getResult())){
                    String uploadToken = HUtils.parseJSON(result.getResult(),false);
                    uploadTokens.add(uploadToken);
                    // Uploads start only when the last expected token arrives: with three
                    // pictures, the first two responses just store tokens, and the third makes all
                    // three sizes equal and starts three uploads.
                    if(localPaths.size() == uploadTokens.size() && localPaths.size() == fileNames.size()){
                        for(int i = 0 ; i < uploadTokens.size() ; i++){
                            // Each file gets its own UploadManager sharing uploadConfig; the
                            // uploads run side by side and their callbacks can arrive in any
                            // order.
                            UploadManager uploader = new UploadManager(uploadConfig);
                            uploader.put(localPaths.get(i), fileNames.get(i), uploadTokens.get(i),
                                    new UpCompletionHandler() {
                                        @Override
                                        public void complete(String key, com.qiniu.android.http.ResponseInfo info, JSONObject response) {
                                            // A failed upload hides the dialog and is not counted,
                                            // so the pay page never opens for this submit; a new
                                            // submit clears the lists and starts over.
                                            if(info == null || !info.isOK()){
                                                submitDialog.dismiss();
                                                return;
                                            }
                                            // The key is the name from fileNames, so the stored
                                            // URL is the CDN host followed by that generated file
                                            // name.
                                            imageUrls.add("http://cdn.example/"+key);
                                            uploadedCount++;
                                            // Each successful callback counts once. The pay page
                                            // opens only when the count equals
                                            // the token count, e.g. the third callback of three.
                                            if(uploadedCount == uploadTokens.size()){
                                                // Same extras as the no-picture branch of
                                                // submitTask, with task_image carrying the uploaded
                                                // URLs.
                                                Intent intent = new Intent(InstantTasksActivity.this,PayPageActivity.class);
                                                if(!"".equals(houseInput.getText().toString())
                                                        && houseInput.getText().toString() != null){
                                                    intent.putExtra("task_house",houseInput.getText().toString());
                                                }else{
                                                    intent.putExtra("task_house","");
                                                }
                                                intent.putExtra("tag","instant");
                                                intent.putExtra("user_id", UserSession.getInstance().getUserId());
                                                intent.putExtra("user_name",UserSession.getInstance().getUserName());
                                                intent.putExtra("task_title",titleInput.getText().toString());
                                                intent.putExtra("task_content",contentInput.getText().toString());
                                                intent.putExtra("task_label",labelId);
                                                intent.putExtra("task_money",priceInput.getEditText().getText().toString());
                                                intent.putExtra("task_type",String.valueOf(1));
                                                intent.putExtra("start_time",startTime);
                                                intent.putExtra("end_time",endTime);
                                                intent.putExtra("task_site",siteName);
                                                intent.putStringArrayListExtra("task_image",imageUrls);
                                                startActivity(intent);
                                                // Both dialogs are dismissed before leaving so
                                                // neither stays attached to the closing activity.
                                                timeDialog.dismiss();
                                                submitDialog.dismiss();
                                                onBackPressed();
                                            }
                                        }
                                    },
                                    null
                            );
                        }
                    }
                }else{
                    submitDialog.dismiss();
                }
                break;
        }
    }

    private void initialize() {
        // The dialogs and popup are created once here and reused on every click.
        submitDialog = new ProgressBottomMessageDialog(this);
        submitDialog.setMessage(getResources().getString(R.string.in_submmit));
        labelPopup = new LabelSelectPopup(this);
        timeDialog = new InstantTaskDialog(this);
        uploadPicture();
    }

    /**
     * 图片的上传设置
     */
    private void uploadPicture(){
        // The null element is the "add picture" cell; onItemClick and onItemLongClick both rely on
        // it being null.
        pictureList.addLast(null);
        pictureAdapter = new RoundedPictureAdapter(this, pictureList);
        pictureGrid.setAdapter(pictureAdapter);
        pictureGrid.setOnItemClickListener(this);
        pictureGrid.setOnItemLongClickListener(this);
        // Files over 512 KB are sent in 256 KB chunks, with a 20 s connect timeout and a 60 s
        // response timeout; no resume recorder is kept, and uploads go to zone0.
        uploadConfig = new com.qiniu.android.storage.Configuration.Builder()
                                .chunkSize(256 * 1024)
                                .putThreshhold(512 * 1024)
                                .connectTimeout(20)
                                .responseTimeout(60)
                                .recorder((com.qiniu.android.storage.Recorder) null)
                                .recorder(null, null)
                                .zone(Zone.zone0)
                                .build();
    }

    @Override
    public void onBackClick(View view) {
        super.onBackClick(view);
    }

    @Override
    public void onRightItemClick(View view, int id) {
        super.onRightItemClick(view, id);
        // Id 0 is the cancel item set in onViewCreated.
        if (id == 0) {
            onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.release_sure:                                             //提交任务
                submitTask();
                break;
            case R.id.appointment_time:                                         //选择时间
                timeDialog.show();
                // The listener is set again on every open, replacing the previous one.
                timeDialog.setOnTimeChooseListener(new InstantTaskDialog.OnTimeChooseListener() {
                    @Override
                    public void onTime(String time) {
                        timeText.setText(time);
                        // The one-hour option gives 1000*60*60 = 3,600,000 ms; any other choice
                        // gives 7,200,000 ms.
                        if(time.equals(getResources().getString(R.string.one_hours))){
                            startTime = 1000*60*60;
                        }else{
                            startTime = 1000*60*60*2;
                        }
                        // hide rather than dismiss keeps the dialog for the next open.
                        timeDialog.hide();
                    }
                });
                break;
            case R.id.appointment_place:                                        //选择任务地址
                // The request code 3320 is the one matched in onActivityResult.
                startActivityForResult(new Intent(this,SelectLocationActivity.class),3320);
                break;
            case R.id.choose_label:                                             //选择标签
                showLabelPopup(v);
                // The popup is shown first, so the arrow turns up only if it actually appeared; a
                // selection turns it back down.
                if(labelPopup.isShowing()){
                    labelArrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_label_up));
                }
                break;
        }
    }

    /**
     * 提交临时任务
     */
    private void submitTask(){
        // Checks run in this order, and only the first failing one shows a toast; nothing is sent
        // until all pass.
        if(HUtils.isEditEmpty(titleInput)){
            showToast(getResources().getString(R.string.input_task_title));
        }else if(HUtils.isEditEmpty(contentInput)){
            showToast(getResources().getString(R.string.input_task_content));
        }else if(HUtils.isEditEmpty(labelText)){
            showToast(getResources().getString(R.string.select_label));
        }else if(priceInput.getEditText().getText().toString() == null
                || priceInput.getEditText().getText().toString().equals("")){
            showToast(getResources().getString(R.string.task_price));
        }else if(HUtils.isEditEmpty(timeText)){
            showToast(getResources().getString(R.string.choose_task_time));
        }else if(HUtils.isEditEmpty(placeText)){
            showToast(getResources().getString(R.string.choose_task_place));
        }else if(HUtils.parsePrice(priceInput.getEditText().getText().toString()) <= 0){
            showToast(getResources().getString(R.string.money_error));
        }else if(localPaths.size() == 0){
            Intent intent = new Intent(this,PayPageActivity.class);
            if(!"".equals(houseInput.getText().toString()) && houseInput.getText().toString() != null){
                intent.putExtra("task_house",houseInput.getText().toString());
            }else{
                intent.putExtra("task_house","");
            }
            intent.putExtra("tag","instant");
            intent.putExtra("user_id", UserSession.getInstance().getUserId());
            intent.putExtra("user_name",UserSession.getInstance().getUserName());
            intent.putExtra("task_title",titleInput.getText().toString());
            intent.putExtra("task_content",contentInput.getText().toString());
            intent.putExtra("task_label",labelId);
            intent.putExtra("task_money",priceInput.getEditText().getText().toString());
            intent.putExtra("task_type",String.valueOf(1));
            intent.putExtra("start_time",startTime);
            intent.putExtra("end_time",endTime);
            intent.putExtra("task_site",siteName);
            intent.putStringArrayListExtra("task_image",imageUrls);
            intent.putExtra("tag","release");
            startActivity(intent);
            timeDialog.dismiss();
            onBackPressed();
        }else{
            // The lists and counter are reset so a repeat submit cannot mix in tokens or URLs from
            // an earlier try; fileNames is filled here, before any token arrives, so its size
            // already equals localPaths when onHttpSuccess compares them.
            submitDialog.show();
            fileNames.clear();
            uploadTokens.clear();
            imageUrls.clear();
            uploadedCount = 0;
            for(int i = 0 ; i < localPaths.size() ; i++){
                // The name is a generated picture name plus the local file's suffix, so a picked
                // .jpg is uploaded under a .jpg key.
                String fileName = HUtils.getPictureName() + "." + StringUtils.getSuffix(localPaths.get(i));
                fileNames.add(fileName);
                RequestParams params = new RequestParams("http://203.0.113.10:8080/help/message/getQNYToken");
                params.notUseCache();
                params.addBodyParameter("bucketname","taskimage");
                // The "uptoken" tag routes each response to the matching case in onHttpSuccess,
                // one response per picture.
                httpPost(params,"uptoken",false,true);
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only 3320 is handled; resultCode is not checked, only whether data is present.
        switch (requestCode){
            case 3320:
                if(data != null){
                    siteName = data.getStringExtra("site");
                    placeText.setText(data.getStringExtra("location"));
                }
                break;
        }
    }

    /**
     * 选择标签弹窗
     */
    private void showLabelPopup(View v){
        // The popup sits at the view's screen x minus its width minus 15 dp, and its bottom y
        // minus 5 dp; a 48-px view at x = 600 puts the popup at 552 px minus the 15 dp offset.
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        labelPopup.showAtLocation(v, Gravity.NO_GRAVITY,
                location[0] - v.getWidth() - Utils.dipToPx(15.0F),
                location[1] + v.getHeight() - Utils.dipToPx(5.0F));
        // A new listener is set on every show, replacing the previous one.
        labelPopup.setOnLabelSelectListener(new LabelSelectPopup.OnLabelSelectListener() {
            @Override
            public void onLabelSelected(UserLabel.Data label) {
                labelText.setText(label.getLabelType_type());
                labelId = label.getLabelType_id();
                labelArrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_label_down));
                labelPopup.dismiss();
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Shows the characters left out of 300, e.g. 120 typed gives 180.
        countText.setText(String.valueOf(300 - contentInput.getText().toString().length()));
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public void onBroadcastMessage(Context context, Intent intent, String action) {
        super.onBroadcastMessage(context, intent, action);
        switch (action){
            case "GalleryListActivity_broadcast_selected":
                // Only the first path is used, matching the single-select gallery mode.
                ArrayList<String> filePath = (ArrayList<String>) intent.getSerializableExtra("intent_data");
                // addFirst keeps the null "add" slot last.
                pictureList.addFirst(filePath.get(0));
                pictureAdapter.setPictures(pictureList);
                // 与图片列表保持相同顺序（新图片在前）
                localPaths.add(0, filePath.get(0));
                break;
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The null "add" slot is ignored; for a picture the same position is removed from both
        // lists, keeping them aligned.
        Object adapterStack = parent.getItemAtPosition(position);
        if (adapterStack != null) {
            pictureList.remove(position);
            pictureAdapter.setPictures(pictureList);
            localPaths.remove(position);
        }
        // Returning true consumes the long press so the click handler does not also run.
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object adapterStack = parent.getItemAtPosition(position);
        // Only the "add" slot opens the gallery; tapping an existing picture does nothing.
        if (adapterStack == null) {
            Intent intent = new Intent(this, GalleryActivity.class);
            ImagePreviewActivity.Config config = new ImagePreviewActivity.Config();
            // The chosen picture comes back through the "GalleryListActivity_broadcast_selected"
            // broadcast handled in onBroadcastMessage.
            config.setGalleryType(ImagePreviewActivity.GalleryType.SELECT_SINGLE);
            config.setSureText(getResources().getString(R.string.send));
            config.setShowInfoPath(true);
            config.setResType(BeanScanFolder.ResType.IMAGE);
            config.setMustOriginal(false);
            intent.putExtra("config", config);
            startActivity(intent);
        }
    }
}
