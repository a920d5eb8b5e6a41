/*
 * Collects a scheduled task (title, content, label, price, start and end time, place, doorplate
 * and optional pictures) and hands it to PayPageActivity. Pictures come back from GalleryActivity
 * through a broadcast and are held twice: imageList backs the grid and ends with a null add-cell,
 * while pictureList holds only real paths in the same order. On submit the fields are validated in
 * order; with no pictures the pay page opens at once, otherwise one upload token is requested per
 * picture, every picture is uploaded once all tokens have arrived, and the pay page opens after
 * the last upload succeeds. A rejected token response or a failed upload closes the progress
 * dialog and goes no further.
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

import com.mivovel.view.pickerview.wheel.TimePickerView;
import com.mivovel.activity.GalleryActivity;
import com.mivovel.activity.ImagePreviewActivity;
import com.mivovel.bean.BeanScanFolder;
import com.mivovel.io.StringUtils;
import com.mivovel.net.NetworkInterface;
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
import com.lordalix.help.label.LabelSelectPopup;
import com.lordalix.help.support.BASEActivity;
import com.lordalix.help.user.UserSession;
import com.lordalix.help.utils.HUtils;
import com.qiniu.android.common.Zone;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;

import org.json.JSONObject;

@ContentView(R.layout.activity_appointment_task)
public class AppointmentTasksActivity extends BASEActivity implements TextWatcher,
        AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener,TimePickerView.OnTimeSelectListener {

    @ViewInject(R.id.title)
    private EditText titleEdit;

    @ViewInject(R.id.problems_content)
    private EditText contentEdit;

    @ViewInject(R.id.select_label)
    private TextView labelText;

    @ViewInject(R.id.label_btn)
    private ImageView labelButton;

    @ViewInject(R.id.price)
    private UserEditorView priceEditor;

    @ViewInject(R.id.start_time)
    private TextView startTimeText;

    @ViewInject(R.id.end_time)
    private TextView endTimeText;

    @ViewInject(R.id.task_place)
    private TextView placeText;

    @ViewInject(R.id.doorplate)
    private EditText doorplateEdit;

    @ViewInject(R.id.content_count)
    private TextView contentCount;

    @ViewInject(R.id.release_sure)
    private Button releaseButton;

    @ViewInject(R.id.grid_upload_picture)
    private GridView imageGrid;

    /**
     * Grid adapter over imageList; refreshed through setPictures after every add or remove.
     */
    private RoundedPictureAdapter imageAdapter;

    /**
     * Upload configuration rather than a manager: each upload builds a new UploadManager from it.
     */
    private com.qiniu.android.storage.Configuration uploadManager;
    /**
     * One progress dialog covers the whole submit; it is shown only on the picture-upload path.
     */
    private ProgressBottomMessageDialog submitDialog;

    private LabelSelectPopup labelPopup;
    private TimePickerView datePicker;
    /**
     * Set by the start and end time fields before the shared picker opens, telling onTimeSelected
     * which field the chosen date belongs to.
     */
    private boolean selectingStartTime;

    //pic sel params;
    private LinkedList<String> imageList = null;
    /**
     * Real local paths only, index-aligned with imageList because both get new pictures at index 0
     * and imageList's null add-cell stays last; after picking A then B, imageList is [B, A, null]
     * and pictureList is [B, A].
     */
    private ArrayList<String> pictureList = null;
    //qiniu params;
    private ArrayList<String> uploadTokens = new ArrayList<>();
    /**
     * One generated storage key per picture, in pictureList order; filled before any token request
     * is sent.
     */
    private ArrayList<String> imageKeys = new ArrayList<>();
    /**
     * Public URLs of finished uploads, appended in the order the uploads complete and passed to
     * the pay page.
     */
    private ArrayList<String> imageUrls = new ArrayList<>();
    /**
     * Successful uploads so far; the pay page opens when it reaches the token count.
     */
    private int uploadedCount = 0;

    /**
     * labelId stays empty until a label is picked, which submitTask checks; taskSite comes from
     * the location screen.
     */
    private String labelId = "", taskSite;
    /**
     * Zero means not chosen yet; otherwise epoch milliseconds parsed from the minute-precision
     * text shown in the fields.
     */
    private long startTime = 0,endTime = 0;

    @Override
    protected void onCreatePre(Bundle savedInstanceState) {
        super.onCreatePre(savedInstanceState);
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        setTitle(getResources().getString(R.string.appointment_tasks));
        setRightA(getResources().getString(R.string.cancel));
        setDefaultBroadcastTag(AppointmentTasksActivity.class.getName());
        labelButton.setOnClickListener(this);
        contentEdit.setOnClickListener(this);
        releaseButton.setOnClickListener(this);
        startTimeText.setOnClickListener(this);
        endTimeText.setOnClickListener(this);
        contentEdit.addTextChangedListener(this);
        placeText.setOnClickListener(this);

        // Both lists must exist before initContent, which adds the add-cell and hands imageList to
        // the adapter.
        imageList = new LinkedList<>();
        pictureList = new ArrayList<>();
        initContent();

        datePicker = new TimePickerView(this, TimePickerView.Type.ALL);
        // Selectable years run from 2016 through four years past the current year.
        datePicker.setRange(2016, java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) + 4);
        datePicker.setTime(new Date());
        datePicker.setCyclic(false);
        datePicker.setCancelable(true);
        datePicker.setOnTimeSelectListener(this);
    }

    private void initContent(){
        labelPopup = new LabelSelectPopup(this);
        // The trailing null is the add-picture cell; onItemClick and onItemLongClick tell it apart
        // from pictures by the null item.
        imageList.addLast(null);
        imageAdapter = new RoundedPictureAdapter(this,imageList);
        imageGrid.setAdapter(imageAdapter);
        imageGrid.setOnItemClickListener(this);
        imageGrid.setOnItemLongClickListener(this);
        // Files above 512 KB go up in 256 KB chunks; connect and response timeouts are 20 and 60
        // seconds.
        uploadManager = new com.qiniu.android.storage.Configuration.Builder()
                .chunkSize(256 * 1024)
                .putThreshhold(512 * 1024)
                .connectTimeout(20)
                .responseTimeout(60)
                .recorder((com.qiniu.android.storage.Recorder) null)
                .recorder(null, null)
                .zone(Zone.zone0)
                .build();
        submitDialog = new ProgressBottomMessageDialog(this);
        submitDialog.setMessage(getResources().getString(R.string.in_submmit));
    }

    @Override
    public void onBackClick(View back) {
        super.onBackClick(back);
    }

    @Override
    public void onRightItemClick(View v, int position) {
        super.onRightItemClick(v, position);
        // Position 0 is the cancel item set by setRightA, which closes the screen.
        switch (position){
            case 0:
                onBackPressed();
                break;
        }
    }
    @Override
    public void onTimeSelected(Date date) {
        // Both sides of each comparison are formatted to minutes and parsed back, so seconds never
        // affect the checks.
        Date curDate = new Date(System.currentTimeMillis());
        SimpleDateFormat cur = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        long cu = HUtils.getStringToDate(cur.format(curDate));
        if(selectingStartTime){
            long cha = HUtils.getStringToDate(cur.format(date)) - cu;
            // The start must be at least two hours after now: at 10:00, 11:59 is rejected and
            // 12:00 accepted.
            if(cha < 2 * 60 * 60 * 1000){
                showToast(getResources().getString(R.string.release_verify_start_time));
                return;
            }else{
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                startTimeText.setText(df.format(date));
                startTime = HUtils.getStringToDate(startTimeText.getText().toString());
                datePicker.hide();
            }
        }else{
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            // The end is compared with the start as it appears in its text field.
            long scha = HUtils.getStringToDate(startTimeText.getText().toString());
            long ecur = HUtils.getStringToDate(cur.format(date));
            if(startTimeText.getText().toString() == null && startTimeText.getText().toString().equals("")){
                showToast(getResources().getString(R.string.hint_release_end_time));
                return;
            }else if((ecur - scha) <= 2 * 60 * 60 * 1000 ){
                showToast(getResources().getString(R.string.release_verify_end_time));
                return;
            }
            else {
                endTimeText.setText(df.format(date));
                endTime = HUtils.getStringToDate(endTimeText.getText().toString());
                datePicker.hide();
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.label_btn:
                showLabelPopup(v);
                break;
            case R.id.start_time:
                selectingStartTime = true;
                datePicker.show();
                break;
            case R.id.end_time:
                // An end time can only be picked once a start time is shown, because the end check
                // is measured from it.
                if(startTimeText.getText().toString().trim() == null || startTimeText.getText().toString().trim().equals("")){
                    showToast(getResources().getString(R.string.choose_start_time));
                    return;
                }
                selectingStartTime = false;
                datePicker.show();
                break;
            case R.id.task_place:
                Intent intent = new Intent(AppointmentTasksActivity.this, SelectLocationActivity.class);
                // Request code 3321 is matched in onActivityResult.
                startActivityForResult(intent, 3321);
                break;
            case R.id.release_sure:
                submitTask();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case 3321:
                // No data arrives when the location screen closes without a result, and the
                // previous place stays.
                if(data == null) return;
                // site is kept for the pay page; location is the display text that submitTask
                // requires to be non-empty.
                taskSite = data.getStringExtra("site");
                placeText.setText(data.getStringExtra("location"));
                break;
        }
    }

    private void submitTask() {
        //task data;
        String taskTitle = titleEdit.getText().toString().trim();
        String taskContent = contentEdit.getText().toString().trim();
        String typeLabel = labelId;
        String taskPrice = priceEditor.getEditText().getText().toString().trim();
        long taskStartTime = startTime;
        long taskEndTime = endTime;
        String taskPosiAddress = placeText.getText().toString().trim();
        String taskHouse = doorplateEdit.getText().toString();
        // Checks run in this order and only the first failing one shows a toast.
        if(taskTitle == null || taskTitle.equals("")){
            showToast(getResources().getString(R.string.input_task_title));
            return;
        }else if(taskContent == null || taskContent.equals("")){
            showToast(getResources().getString(R.string.input_task_content));
            return;
        }else if(typeLabel.equals("")){
            showToast(getResources().getString(R.string.select_label));
            return;
        }else if(taskPrice == null || taskPrice.equals("")){
            showToast(getResources().getString(R.string.task_price));
            return;
        }else if(HUtils.parsePrice(taskPrice) <= 0){
            showToast(getResources().getString(R.string.money_error));
            return;
        }else if(taskStartTime == 0){
            showToast(getResources().getString(R.string.input_task_start_time));
            return;
        }else if(taskEndTime == 0){
            showToast(getResources().getString(R.string.input_task_end_time));
            return;
        }else if(taskPosiAddress == null || taskPosiAddress.equals("")){
            showToast(getResources().getString(R.string.select_location_task));
            return;
        }
        // With pictures, the upload state is reset so a repeated submit starts fresh, and one
        // token request goes out per picture; the rest continues in onHttpSuccess.
        if(pictureList.size() != 0){
            submitDialog.show();
            imageKeys.clear();
            uploadTokens.clear();
            imageUrls.clear();
            uploadedCount = 0;
            for(int i = 0; i < pictureList.size(); i++){
                // The key is a generated name plus the local file's suffix, so a .jpg path gives a
                // key ending in .jpg.
                String key = HUtils.getPictureName() + "." + StringUtils.getSuffix(pictureList.get(i));
                imageKeys.add(key);
                //for QiNiuY;
                RequestParams params = new RequestParams("http://203.0.113.10:8080/help/message/getQNYToken");
                params.notUseCache();
                params.addBodyParameter("bucketname","taskimage");
                httpPost(params, "uptoken", false, true);
            }
        }else{
            // No pictures: the pay page gets an empty image list.
            Intent intent = new Intent(AppointmentTasksActivity.this,PayPageActivity.class);
            if(taskHouse == null || taskHouse.equals("")){
                intent.putExtra("task_house","");
            }else{
                intent.putExtra("task_house", doorplateEdit.getText().toString());
            }
            intent.putExtra("tag","release");
            intent.putExtra("user_id", UserSession.getInstance().getUserId());
            intent.putExtra("user_name",UserSession.getInstance().getUserName());
            intent.putExtra("task_title",titleEdit.getText().toString().trim());
            intent.putExtra("task_content",contentEdit.getText().toString().trim());
            intent.putExtra("task_label",labelId);
            intent.putExtra("task_money",priceEditor.getEditText().getText().toString());
            intent.putStringArrayListExtra("task_image",imageUrls);
            intent.putExtra("user_image",UserSession.getInstance().getUserImage());
            intent.putExtra("task_type",String.valueOf(2));
            intent.putExtra("start_time",startTime);
            intent.putExtra("end_time",endTime);
            intent.putExtra("task_site",taskSite);
            // Reuses the tag key, so on this path the extra carries release_task instead of
            // release.
            intent.putExtra("tag","release_task");
            startActivity(intent);
            // Closes this screen once the pay page has been started.
            onBackPressed();
        }
    }

    @Override
    public void onHttpSuccess(BaseResult baseResult, String callbackTag, boolean useCache) {
        super.onHttpSuccess(baseResult, callbackTag, useCache);
        switch (callbackTag){
            case "uptoken":
                // A response failing the helper's check closes the dialog and starts no uploads.
                if(HUtils.resultJSON(baseResult.getResult())) {
                    String uploadToken = HUtils.parseJSON(baseResult.getResult(), false);
                    uploadTokens.add(uploadToken);
                    // upload only once a token has arrived for every selected picture
                    if (pictureList.size() == uploadTokens.size() && uploadTokens.size() == imageKeys.size()) {
                        // Picture j is uploaded with key j and the j-th token to arrive.
                        for (int j = 0; j < uploadTokens.size(); j++) {
                            new UploadManager(uploadManager).put(pictureList.get(j), imageKeys.get(j), uploadTokens.get(j), new UpCompletionHandler() {
                                @Override
                                public void complete(String s, com.qiniu.android.http.ResponseInfo responseInfo, JSONObject jsonObject) {
                                    // A failed upload only closes the dialog; the other uploads
                                    // still run, but uploadedCount can then no longer reach the
                                    // token count, so the pay page does not open.
                                    if (responseInfo == null || !responseInfo.isOK()) {
                                        submitDialog.dismiss();
                                        return;
                                    }
                                    // The public address is a fixed CDN prefix plus the key the
                                    // callback returns.
                                    imageUrls.add("http://cdn.help.example/" + s);
                                    uploadedCount++;
                                    // Only the last successful upload opens the pay page, with the
                                    // same extras as the no-picture path except that the tag stays
                                    // release.
                                    if (uploadedCount == uploadTokens.size()) {
                                        Intent intent = new Intent(AppointmentTasksActivity.this, PayPageActivity.class);
                                        if(doorplateEdit.getText().toString() == null || doorplateEdit.getText().toString().equals("")){
                                            intent.putExtra("task_house", "");
                                        }else{
                                            intent.putExtra("task_house", doorplateEdit.getText().toString());
                                        }
                                        intent.putExtra("tag", "release");
                                        intent.putExtra("user_id", UserSession.getInstance().getUserId());
                                        intent.putExtra("user_name", UserSession.getInstance().getUserName());
                                        intent.putExtra("task_title", titleEdit.getText().toString().trim());
                                        intent.putExtra("task_content", contentEdit.getText().toString().trim());
                                        intent.putExtra("task_label", labelId);
                                        intent.putExtra("task_money", priceEditor.getEditText().getText().toString());
                                        intent.putStringArrayListExtra("task_image", imageUrls);
                                        intent.putExtra("user_image", UserSession.getInstance().getUserImage());
                                        intent.putExtra("task_type", String.valueOf(2));
                                        intent.putExtra("start_time", startTime);
                                        intent.putExtra("end_time", endTime);
                                        intent.putExtra("task_site",taskSite);
                                        startActivity(intent);
                                        submitDialog.dismiss();
                                        onBackPressed();
                                    }
                                }
                            }, null);
                        }
                    }
                }else{
                    submitDialog.dismiss();
                }
                break;
        }
    }

    @Override
    public void onHttpComplete(String callbackTag, Throwable throwable, NetworkInterface.HttpCompleteType type, boolean success, boolean useCache) {
        super.onHttpComplete(callbackTag, throwable, type, success, useCache);
        // On success the dialog stays up; onHttpSuccess or the upload callbacks close it later.
        if (!success) {
            submitDialog.dismiss();
        }
    }

    private void showLabelPopup(View view) {
        int[] viewPosi = new int[2];
        view.getLocationOnScreen(viewPosi);
        // Places the popup left of and just below the button, using offsets of 15 dp and 5 dp.
        labelPopup.showAtLocation(view, Gravity.NO_GRAVITY, viewPosi[0] - view.getWidth() - Utils.dipToPx(15),viewPosi[1] +view.getHeight() - Utils.dipToPx(5));
        labelPopup.setOnLabelSelectListener(new LabelSelectPopup.OnLabelSelectListener() {
            @Override
            public void onLabelSelected(UserLabel.Data label) {
                // The arrow icon switches to the down variant once a label has been chosen.
                labelText.setText(label.getLabelType_type());
                labelId = label.getLabelType_id();
                labelButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_label_down));
                labelPopup.dismiss();
            }
        });
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Shows how many characters are left out of 300, so 12 typed characters show 288.
        contentCount.setText(String.valueOf(300 - contentEdit.getText().toString().length()));
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the null add-cell opens the gallery, and tapping a picture does nothing; the chosen
        // image comes back through onBroadcastMessage.
        if(parent.getItemAtPosition(position) == null){
            Intent intent = new Intent(AppointmentTasksActivity.this, GalleryActivity.class);
            ImagePreviewActivity.Config config = new ImagePreviewActivity.Config();
            config.setGalleryType(ImagePreviewActivity.GalleryType.SELECT_SINGLE);
            config.setSureText(getResources().getString(R.string.send));
            config.setShowInfoPath(true);
            config.setResType(BeanScanFolder.ResType.IMAGE);
            config.setMustOriginal(false);
            intent.putExtra("config", config);
            startActivity(intent);
        }
    }

    @Override
    public void onBroadcastMessage(Context context, Intent intent, String action) {
        super.onBroadcastMessage(context, intent, action);
        switch (action){
            case "GalleryListActivity_broadcast_selected":
                // Only the first path of the selection is used, matching the single-select gallery
                // config.
                ArrayList<String> pic = (ArrayList<String>) intent.getSerializableExtra("intent_data");
                // Added at the front of both lists so their indices stay aligned and the add-cell
                // stays last.
                imageList.addFirst(pic.get(0));
                imageAdapter.setPictures(imageList);
                pictureList.add(0, pic.get(0));
                break;
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The add-cell cannot be removed; the same position is removed from both lists because
        // they are aligned, and returning true consumes the long press so no click follows.
        if(parent.getItemAtPosition(position) != null){
            imageList.remove(position);
            imageAdapter.setPictures(imageList);
            pictureList.remove(position);
        }
        return true;
    }
}
