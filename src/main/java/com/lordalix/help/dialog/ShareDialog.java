/*
 * Presents a bottom sheet of four share targets plus a cancel button and forwards each choice to
 * an OnShareListener. onCreate inflates the layout, sizes the window and routes every button to
 * this dialog's onClick. That method maps the view id to one listener method.
 */
package com.lordalix.help.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.mivovel.bean.BaseData;
import com.mivovel.window.Dialog;
import com.lordalix.help.R;

public class ShareDialog extends Dialog implements View.OnClickListener {

    /**
     * The field is named like its type. It may stay null, in which case the share buttons do
     * nothing.
     */
    private OnShareListener OnShareListener;

    public void setOnShareListener(ShareDialog.OnShareListener OnShareListener) {
        this.OnShareListener = OnShareListener;
    }


    public ShareDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share);
        setCanceledOnTouchOutside(true);
        setWindow();
        findViewById(R.id.share_qq).setOnClickListener(this);
        findViewById(R.id.share_qzone).setOnClickListener(this);
        findViewById(R.id.share_weixin).setOnClickListener(this);
        findViewById(R.id.share_weixin_firends).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
    }

    /**
     * Called after setContentView, once the window content exists. Anchors the window to the
     * bottom at full screen width, with height wrapping the layout and a slide animation style.
     */
    private void setWindow() {
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.gravity = Gravity.BOTTOM;
        p.width = BaseData.get().getScreenWidth();
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(p);
        getWindow().setWindowAnimations(R.style.DialogAnimationBottomSide);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //分享qq
            case R.id.share_qq:
                if (OnShareListener != null) {
                    OnShareListener.onQQ();
                }
                break;
            //分享qq空间
            case R.id.share_qzone:
                if (OnShareListener != null) {
                    OnShareListener.onZone();
                }
                break;
            //分享微信
            case R.id.share_weixin:
                if (OnShareListener != null) {
                    OnShareListener.onWeiXin();
                }
                break;
            //分享微信朋友圈
            case R.id.share_weixin_firends:
                if (OnShareListener != null) {
                    OnShareListener.onCircle();
                }
                break;
            case R.id.cancel:
                dismiss();
                break;
            default:
                break;
        }
    }

    public interface OnShareListener {

        void onQQ();

        void onZone();

        void onWeiXin();

        void onCircle();

    }
}
