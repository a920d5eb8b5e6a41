/*
 * Scans QR codes from the camera through ZXingScannerView, or from one gallery image chosen
 * through GalleryActivity. The camera is opened in onViewComplete and again in onResume when
 * isOneStart() is false, and it is stopped in onPause. The autofocus flag and camera id survive
 * recreation through the saved-state bundle. A live decode in handleResult and a successful image
 * scan both end in sendData(), which broadcasts BROADCAST_SCAN_SUCCEED with the result and
 * finishes. A picked image arrives as the "GalleryListActivity_broadcast_selected" broadcast
 * carrying a list of paths.
 */
package com.mivovel.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.CompoundButton;

import com.google.zxing.Result;
import com.mivovel.R;
import com.mivovel.app.BaseActivity;
import com.mivovel.bean.BeanQrcodeResult;
import com.mivovel.bean.BeanScan;
import com.mivovel.enumerate.AnimationType;
import com.mivovel.task.ScanImageTask;
import com.mivovel.view.CheckBox;
import com.mivovel.view.zxing.ZXingScannerView;
import com.mivovel.window.interaction.InteractionDialog;

import java.util.ArrayList;

/**
 * 扫描二维码
 */
public class QrCodeActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, ZXingScannerView.ResultHandler {
    private final static String AUTO_FOCUS_STATE = "auto_focus_state";
    private final static String CAMERA_ID = "camera_id";
    private ZXingScannerView mScannerView;
    private boolean isAutoFocus;
    /**
     * The value passed to startCamera; -1 is used when no camera id was saved.
     */
    private int mCameraId = -1;

    @Override
    protected void onCreatePre(Bundle savedInstanceState) {
        super.onCreatePre(savedInstanceState);
        setTranslucentStatus();
        setSlideBack(true);
        setContentView(R.layout.f_activity_qrcode);
        // Keeps the screen on while the camera preview runs.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        animation(AnimationType.ANIMATION_ACTIVITY_HORIZONTAL_SIDE, true);
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Restores the saved values, falling back to autofocus on and -1 when a key is
            // missing.
            isAutoFocus = savedInstanceState.getBoolean(AUTO_FOCUS_STATE, true);
            mCameraId = savedInstanceState.getInt(CAMERA_ID, -1);
        } else {
            isAutoFocus = true;
            mCameraId = -1;
        }
        mScannerView = (ZXingScannerView) findViewById(R.id.qrcode);

        setTitle(getString(R.string.rich_scan));
        setBackDrawable(getResources().getDrawable(R.drawable.f_ic_gallery_title_back));
        View titleLayou = getTitleLayout();
        // Translucent black title bar over the camera preview; the tag holds the same colour as a
        // string.
        titleLayou.setBackgroundColor(0XA0000000);
        titleLayou.setTag("#A0000000");

        findViewById(R.id.gallery).setOnClickListener(this);
        ((CheckBox) findViewById(R.id.switch_flash)).setOnCheckedChangeListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        state.putBoolean(AUTO_FOCUS_STATE, isAutoFocus);
        state.putInt(CAMERA_ID, mCameraId);
    }

    @Override
    public void onViewComplete() {
        super.onViewComplete();
        open();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with stopCamera in onPause. When isOneStart() is true, opening is left to
        // onViewComplete.
        if (!isOneStart()) open();
    }

    private void open() {
        // The handler is set before the camera starts, so decoded frames reach handleResult.
        mScannerView.setResultHandler(this);
        mScannerView.startCamera(mCameraId);
        mScannerView.setAutoFocus(isAutoFocus);
        // The title and bottom bar are revealed only while the title is hidden. After a 500 ms
        // delay, the title slides down from one height above and the bar slides up from one height
        // below, each over 135 ms. Later opens find the title visible and skip this.
        if (getTitleLayout().getVisibility() != View.VISIBLE) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getTitleLayout().setVisibility(View.VISIBLE);
                    Animation animation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
                    animation.setDuration(135);
                    getTitleLayout().startAnimation(animation);

                    final View bar = findViewById(R.id.bar);
                    bar.setVisibility(View.VISIBLE);
                    Animation barAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
                    barAnimation.setDuration(135);
                    bar.startAnimation(barAnimation);
                }
            }, 500);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mScannerView.stopCamera();
    }

    @Override
    public void handleResult(Result rawResult) {
        sendData(new BeanQrcodeResult(rawResult));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.gallery) {
            Intent intent = new Intent(this, GalleryActivity.class);
            ImagePreviewActivity.Config config = new ImagePreviewActivity.Config();
            // The gallery opens in single-select rect-edit mode for picking one picture to scan.
            config.setGalleryType(ImagePreviewActivity.GalleryType.SELECT_SINGLE_EDIT_RECT);
            intent.putExtra("config", config);
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        //关场动画
        animation(AnimationType.ANIMATION_ACTIVITY_HORIZONTAL_SIDE, false);
    }

    @Override
    public void onBroadcastMessage(Context context, Intent intent, String action) {
        super.onBroadcastMessage(context, intent, action);
        switch (action) {
            case "GalleryListActivity_broadcast_selected":
                ArrayList<String> data = intent.getStringArrayListExtra("intent_data");
                // Only the first selected path is scanned.
                String path = data.get(0);
                new ScanImageTask<String>().scaning(this, path, new ScanImageTask.OnScanListener() {
                    @Override
                    public void scan(BeanQrcodeResult result) {
                        // A null result means no QR code was found in the picture; a dialog says
                        // so and the screen stays open.
                        if (result == null) {
                            InteractionDialog dialog = new InteractionDialog(QrCodeActivity.this);
                            dialog.setRightBtnText(getString(R.string.sure));
                            dialog.setMessageText(getString(R.string.not_in_pic_find_qrcode));
                            dialog.show();
                        } else {
                            sendData(result);
                        }
                    }
                });
                break;
        }
    }

    private void sendData(BeanQrcodeResult result) {
        Intent intent = new Intent();
        intent.putExtra("intent_data", result);
        // Broadcasts the result to listeners of BROADCAST_SCAN_SUCCEED, then closes the scanner.
        sendBroadcastMessage(intent, BROADCAST_SCAN_SUCCEED);
        finish();
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // The label names the action the next tap will take, and the flash follows the checked
        // state.
        compoundButton.setText(isChecked ? R.string.close_flash : R.string.open_flash);
        mScannerView.setFlash(isChecked);
    }

    public final static String BROADCAST_SCAN_SUCCEED = "scan_succeed";
}
