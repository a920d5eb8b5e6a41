/*
 * Shows a swipeable full-screen pager of image paths or URLs that arrive in a serialized Config,
 * and works as a gallery picker when Config's GalleryType is not NONE. onCreatePre reads the
 * optional entry offsets. onViewCreated binds the views, then checkData turns Config.data into
 * mImageUrls and initConfig builds the menu and bars. onViewComplete runs the zoom-in and
 * background fade. Selection state lives in GalleryActivity's shared folder and single-result
 * bean; this class edits them and sends the "GalleryListActivity_broadcast_change" or "_selected"
 * actions, and it reacts to the same actions by refreshing or finishing. Save, share, delete and
 * details all act on the page at mPosition.
 */
package com.mivovel.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.Vibrator;
import android.support.annotation.DrawableRes;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.mivovel.R;
import com.mivovel.adapter.ImagePreviewAdapter;
import com.mivovel.app.BaseActivity;
import com.mivovel.bean.BaseBean;
import com.mivovel.bean.BaseData;
import com.mivovel.bean.BeanImageDetails;
import com.mivovel.bean.BeanScan;
import com.mivovel.bean.BeanScanFolder;
import com.mivovel.bean.Path;
import com.mivovel.enumerate.AnimationType;
import com.mivovel.io.IOUtils;
import com.mivovel.io.StringUtils;
import com.mivovel.media.ImageUtils;
import com.mivovel.task.CompressImageTask;
import com.mivovel.utils.Log;
import com.mivovel.utils.Utils;
import com.mivovel.view.TextView;
import com.mivovel.view.ViewUtils;
import com.mivovel.view.photoview.PhotoView;
import com.mivovel.view.photoview.PhotoViewAttacher;
import com.mivovel.view.pull.PullViewPager;
import com.mivovel.view.pull.base.SlideViewPager;
import com.mivovel.window.hint.ProgressDialog;
import com.mivovel.window.interaction.ImageDetailsDialog;
import com.mivovel.window.interaction.InteractionDialog;
import com.mivovel.window.interaction.SimpleMenuDialog;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 图片预览Activity
 *
 */
public class ImagePreviewActivity extends BaseActivity implements ViewPager.OnPageChangeListener, android.view.View.OnClickListener, android.view.View.OnLongClickListener, AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * 删除当前图片后发送的广播，携带对象:<Config>
     */
    public final static String BROADCAST_DELETED_IMAGE = "SimpleImagePreviewActivityBroadcastDeletedImage";
    /**
     * 相册配置参数
     */
    public static final String INTENT_FLAG_CONFIG = "config";
    /**
     * X轴动画方向
     */
    public static final String INTENT_ANIMATION_X = "animationX";
    /**
     * Y轴动画方向
     */
    public static final String INTENT_ANIMATION_Y = "animationY";

    /**
     * 图片预览配置类。该类描述了图片预览功能中需要使用到的所有参数.
     */
    public static class Config extends BaseBean {
        /**
         * 相册功能类型
         */
        private GalleryType galleryType = GalleryType.NONE;
        /**
         * 文件类型
         */
        private BeanScanFolder.ResType resType = BeanScanFolder.ResType.IMAGE;
        /**
         * 位置
         */
        private int position;
        /**
         * 数据
         */
        private Object data;
        /**
         * 确定文字
         */
        private String sureText;
        /**
         * 返回文字
         */
        private String backText;
        /**
         * 标题文字
         */
        private String titleText;
        /**
         * 描述信息中“来源”字段显示内容
         */
        private String showSource;
        /**
         * 是否是显示描述信息
         */
        private boolean isShowInfo;
        /**
         * 描述信息中是否显示图片路径
         */
        private boolean isShowInfoPath;
        /**
         * 返回后退图标
         */
        private transient Drawable backDrawable;
        /**
         * 是否是分享功能
         */
        private boolean isShared;
        /**
         * 是否删除图片功能
         */
        private boolean isDelete;
        /**
         * 是否保存图片功能
         */
        private boolean isSave;
        /**
         * 是否是选择模式
         */
        private boolean isSelect;
        /**
         * 保存图片路径
         */
        private String savePath;
        /**
         * 是否读取完成之前是否检查网络
         */
        private boolean isCheckNetwork;
        /**
         * 是否显示索引
         */
        private boolean isShowIndex;
        /**
         * 多选最大值
         */
        private int multipleSelectNumber;
        /**
         * 是否必须是原始图（适用单选版本）
         */
        private boolean isMustOriginal;

        /**
         * 获得多选最大值
         */
        public int getMultipleSelectNumber() {
            return multipleSelectNumber;
        }

        /**
         * 设置最大选择图片数量（默认20）
         */
        public void setMultipleSelectNumber(int multipleSelectNumber) {
            // Values of 1 or less are ignored, so the limit keeps its previous value:
            // setMultipleSelectNumber(1) leaves the default 20, while 5 replaces it.
            if (multipleSelectNumber <= 1) return;
            this.multipleSelectNumber = multipleSelectNumber;
        }

        /**
         * 获得文件类型
         */
        public BeanScanFolder.ResType getResType() {
            return resType;
        }

        /**
         * 设置操作文件类型（默认Image）
         */
        public void setResType(BeanScanFolder.ResType resType) {
            this.resType = resType;
        }

        {
            // Field initializers run before this block in textual order, so galleryType is already
            // NONE here and isSelect starts false. The sure text is read from R.string.sure
            // through BaseData's context.
            multipleSelectNumber = 20;
            sureText = BaseData.get().getContext().getString(R.string.sure);
            isSave = false;
            isDelete = false;
            isCheckNetwork = false;
            isShowInfo = true;
            isShowInfoPath = false;
            isShared = false;
            isSelect = galleryType != GalleryType.NONE;
            isShowIndex = false;
        }

        /**
         * 是否保存开启
         */
        public boolean isSave() {
            return isSave;
        }

        /**
         * 设置是否开启保存（默认false）
         */
        public void setSave(boolean isSave) {
            this.isSave = isSave;
        }

        /**
         * 获取要显示的位置
         */
        public int getPosition() {
            return position;
        }

        /**
         * 设置显示位置（默认零）
         */
        public void setPosition(int position) {
            this.position = position;
        }

        /**
         * 获得显示数据（如果是相册功能，则该参数则是用户之前选择的数据，否则为调用者赋值的数据）
         */
        public Object getData() {
            return data;
        }

        /**
         * 设置数据（支持String[]、List<String>、List<BeanScan>和BeanScanFolder数据）
         */
        public void setData(Object data) {
            this.data = data;
        }

        /**
         * 获得确定按钮文字
         */
        public String getSureText() {
            return sureText;
        }

        /**
         * 是否必须是原始图开启，仅针对选择模式有效
         */
        public boolean isMustOriginal() {
            return isMustOriginal;
        }

        /**
         * 设置是否必须是原始图，当前功能仅针对选择功能有效
         */
        public void setMustOriginal(boolean mustOriginal) {
            // The flag becomes true when must-original is requested for SELECT_SINGLE or
            // SELECT_MULTI, and whenever the type is SELECT_SINGLE_EDIT_RECT whatever is passed.
            // For example, true with SELECT_MULTI gives true, true with NONE gives false, and
            // false with SELECT_SINGLE_EDIT_RECT gives true. Because it reads galleryType, it must
            // run again after the type changes.
            isMustOriginal = mustOriginal && (galleryType == GalleryType.SELECT_SINGLE || galleryType == GalleryType.SELECT_MULTI) || galleryType == GalleryType.SELECT_SINGLE_EDIT_RECT || galleryType == GalleryType.SELECT_SINGLE_EDIT_RECT;
        }

        /**
         * 设置确定按钮显示文字（默认“确定”）
         */
        public void setSureText(String sureText) {
            this.sureText = sureText;
        }

        /**
         * 获得预览模式（默认GalleryType.NONE）
         */
        public GalleryType getGalleryType() {
            return galleryType;
        }

        /**
         * 设置预览模式 （默认GalleryType.NONE）
         */
        public void setGalleryType(GalleryType galleryType) {

            // isSelect is derived from the type rather than set on its own, so every non-NONE
            // type, including the crop types, counts as select mode; initConfig uses it to keep
            // the save entry out of the menu.
            isSelect = galleryType != GalleryType.NONE;

            this.galleryType = galleryType;
            // Re-evaluates must-original against the new type, so switching to NONE clears it and
            // switching to SELECT_SINGLE_EDIT_RECT forces it on.
            setMustOriginal(isMustOriginal);

        }

        /**
         * 是否开启删除
         */
        public boolean isDelete() {
            return isDelete;
        }

        /**
         * 设置是否删除（只支持本地图片，默认false）
         */
        public void setDelete(boolean isDelete) {
            this.isDelete = isDelete;
        }

        /**
         * 描述信息中是否显示图片路径
         */
        public boolean isShowInfoPath() {
            return isShowInfoPath;
        }

        /**
         * 设置描述信息中是否显示图片路径（默认false）
         */
        public void setShowInfoPath(boolean isShowInfoPath) {
            this.isShowInfoPath = isShowInfoPath;
        }

        /**
         * 设置描述信息中“来源”字段显示内容
         */
        public void setShowSource(String showSource) {
            this.showSource = showSource;
        }

        /**
         * 获得描述信息中“来源”字段显示内容
         */
        public String getShowSource() {
            return showSource;
        }

        /**
         * 是否显示描述信息
         */
        public boolean isShowInfo() {
            return isShowInfo;
        }

        /**
         * 设置是否显示图片描述信息（默认开启）
         */
        public void setShowInfo(boolean isShowInfo) {
            this.isShowInfo = isShowInfo;
        }

        /**
         * 获得分享功能开启状态
         */
        public boolean isShared() {
            return isShared;
        }

        /**
         * 设置是否开启分享功能（默认false）
         */
        public void setShared(boolean isShared) {
            this.isShared = isShared;
        }

        /**
         * 是否开启选择模式
         */
        public boolean isSelect() {
            return isSelect;
        }

        /**
         * 设置是否显示图片处于屏幕位置索引（默认false）
         */
        public void setShowIndex(boolean isShowIndex) {
            this.isShowIndex = isShowIndex;
        }

        /**
         * 获取是否显示索引状态
         */
        public boolean isShowIndex() {
            return isShowIndex;
        }

        /**
         * 设置返回文字（默认空，则显示图标）
         */
        public void setBackText(String backText) {
            this.backText = backText;
        }

        /**
         * 获取返回文字
         */
        public String getBackText() {
            return backText;
        }

        /**
         * 设置标题文字
         */
        public void setTitleText(String titleText) {
            this.titleText = titleText;
        }

        /**
         * 获取自定义标题文字
         */
        public String getTitleText() {
            return titleText;
        }

        /**
         * 设置返回图标
         */
        public void setBackDrawable(@DrawableRes int resId) {
            this.backDrawable = BaseData.get().getContext().getResources().getDrawable(resId);
        }

        /**
         * 设置返回图标（默认R.drawable.f_ic_gallery_title_back）
         */
        public void setBackDrawable(Drawable backDrawable) {
            this.backDrawable = backDrawable;
        }

        /**
         * 获取自定义返回图标
         */
        public Drawable getBackDrawable() {
            // The field is transient, so Java serialization skips it; a Config read back from
            // serialized form has null here, and initConfig then falls back to the default back
            // icon.
            return backDrawable;
        }

        /**
         * 设置保存图片的路径（默认null，使用Path.get().SDCARD_IMAGE）
         */
        public void setSavePath(String savePath) {
            this.savePath = savePath;
        }

        /**
         * 获得保存图片的路径
         */
        public String getSavePath() {
            return savePath;
        }

        /**
         * 设置是否需要事先检查网络（默认false）
         */
        public void setCheckNetwork(boolean isCheckNetwork) {
            this.isCheckNetwork = isCheckNetwork;
        }

        /**
         * 是否检查网络连接
         */
        public boolean isCheckNetwork() {
            return isCheckNetwork;
        }

        /**
         * 复制配置
         */
        public Config copy() {
            // Builds a fresh Config through the setters, so their rules apply again: the select
            // limit is filtered and isSelect is re-derived from the type. setMustOriginal runs
            // after setGalleryType because it reads the type, and setting the type a second time
            // at the end re-runs that check. data and backDrawable are handed over as the same
            // references.
            Config config = new Config();
            config.setTitleText(this.titleText);
            config.setSureText(this.sureText);
            config.setShowSource(this.showSource);
            config.setShowInfoPath(this.isShowInfoPath);
            config.setShowIndex(this.isShowIndex);
            config.setShared(this.isShared);
            config.setSavePath(this.savePath);
            config.setSave(this.isSave);
            config.setPosition(this.position);
            config.setGalleryType(this.galleryType);
            config.setBackDrawable(this.backDrawable);
            config.setBackText(this.backText);
            config.setCheckNetwork(this.isCheckNetwork);
            config.setResType(this.resType);
            config.setMultipleSelectNumber(this.multipleSelectNumber);
            config.setDelete(this.isDelete);
            config.setData(this.data);
            config.setMustOriginal(this.isMustOriginal);
            config.setGalleryType(this.galleryType);

            return config;
        }
    }

    /**
     * 相册模式
     */
    public static enum GalleryType implements Serializable {
        /**
         * 关闭相册功能，只提供图片预览浏览模式
         */
        NONE,
        /**
         * 实时选择单张
         */
        SELECT_SINGLE,
        /**
         * 根据方向编辑选择单张图片，并返回局部图片
         */
        SELECT_SINGLE_EDIT_RECT,
        /**
         * 根据方向编辑选择单张图片，并返回圆形局部图片
         */
        SELECT_SINGLE_EDIT_CIRCLE,
        /**
         * 选择多张图片（最大数量20张，动态修改）
         */
        SELECT_MULTI,
    }

    /**
     * 配置类
     */
    private Config mConfig;
    /**
     * 图片列表
     */
    private ArrayList<String> mImageUrls;
    /**
     * 百叶窗，ViewPager
     */
    private SlideViewPager mPreviewPager;
    /**
     * 适配器
     */
    private ImagePreviewAdapter mAdapter;
    /**
     * 显示索引
     */
    private TextView mIndexText;
    /**
     * 显示菜单对话框
     */
    private SimpleMenuDialog mMenuDialog;
    /**
     * 菜单
     */
    private ArrayList<String> mMenus;
    /**
     * 位置
     */
    private int mPosition;
    /**
     * 文件类型
     */
    private BeanScanFolder.ResType mResType;
    /**
     * 保存过程进度对话框
     */
    private ProgressDialog mSaveProgressDialog;
    /**
     * 选择项操作栏
     */
    private View mGalleryOptionsBar;

    /**
     * Message id sent with a HIDE_INDEX_DTIME (2000 ms) delay to hide the floating index; it is
     * handled in onHandlerMessage.
     */
    private final int HANDLER_HIDE_INDEX = 100;
    /**
     * 索引隐藏时间间隔
     */
    private final int HIDE_INDEX_DTIME = 2000;

    /**
     * Bottom option-bar controls bound in initView. btnSelect is the title bar's right-B click
     * area, which toggles whether the current page is selected.
     */
    private TextView btnEdit;
    private CheckBox cbOriginalImage;
    private TextView btnSure;
    private View btnSelect;
    private TextView btnPreview;
    /**
     * Confirmation dialog for clearing the multi-selection on a long press of sure; it is created
     * in init only when the data was accepted.
     */
    private InteractionDialog mClearDialog;
    /**
     * X轴动画方向
     */
    private float animationX;
    /**
     * Y轴动画方向
     */
    private float animationY;
    /**
     * 是否使用动画
     */
    private boolean isUseAnimation;
    /**
     * 是否正在播放动画
     */
    private boolean isAnimation;

    @Override
    protected void onCreatePre(Bundle savedInstanceState) {
        super.onCreatePre(savedInstanceState);
        animation(0, 0);

        // 设置状态栏
        setTranslucentStatus();

        setContentView(R.layout.f_activity_simple_image_preview);

        // The entry offsets come from the caller. Zero for both turns the zoom off, while values
        // like (120, -40) turn it on.
        animationX = getIntent().getFloatExtra(INTENT_ANIMATION_X, 0);
        animationY = getIntent().getFloatExtra(INTENT_ANIMATION_Y, 0);
        isUseAnimation = Math.abs(animationX) > 0 || Math.abs(animationY) > 0;

        // Only the non-zoom path gets the window transition, because the zoom path animates the
        // page view itself in onViewComplete.
        if (!isUseAnimation)
            animation(AnimationType.ANIMATION_ACTIVITY_SCALE_FADE_IN, true);

    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {

        // 设置标题栏背景
        getTitleLayout().setBackgroundColor(0x99000000);

        // initView must run before init, because init goes through initConfig and setIndexText,
        // which use the option bar, buttons and checkbox that initView looks up.
        initView();

        init();

        // changeOptions reads mImageUrls at mPosition, so it runs only when checkData produced a
        // list; mImageUrls is null when the data was rejected.
        if (mConfig.getGalleryType() == GalleryType.SELECT_MULTI && mImageUrls != null) {
            changeOptions();
        }

        // The pager starts hidden; the animated branch of onViewComplete makes it visible before
        // zooming.
        mPreviewPager.setVisibility(View.INVISIBLE);

    }

    /**
     * Refreshes the multi-select controls and the title's selection badge for the page at
     * mPosition from GalleryActivity's shared folder. It is reached from onViewCreated, from
     * setIndexText on page changes, and from the change broadcast.
     */
    private void changeOptions() {

        BeanScanFolder items = GalleryActivity.getImageFolder();
        boolean isHave = items.getDatas().size() > 0 ? true : false;

        // A BeanScan is rebuilt from the file on disk so that contains and indexOf can look the
        // current image up in the folder; a match therefore depends on BeanScan's equals.
        BeanScan bean = new BeanScan();
        File file = new File(mImageUrls.get(mPosition));
        bean.setPath(mImageUrls.get(mPosition));
        bean.setDate(file.lastModified());
        bean.setName(file.getName());
        bean.setSize(file.length());

        boolean isSelect = items.getDatas().contains(bean); // 该对象是否被选择

        // Edit stays enabled with zero or one selected image, so selecting a second image turns it
        // off.
        btnEdit.setEnabled(items.getDatas().size() <= 1); // 编辑只能选择一张图片

        if (mConfig.isMustOriginal()) {
            cbOriginalImage.setEnabled(false);
            cbOriginalImage.setChecked(true); // 原图必须勾选
        } else {
            cbOriginalImage.setEnabled(true);
            // Outside must-original mode the box mirrors the folder's original flag, but shows
            // unchecked while nothing is selected. setChecked with a changed value calls
            // onCheckedChanged, which writes that same flag back.
            cbOriginalImage.setChecked(isHave ? GalleryActivity.getImageFolder().isOriginalImage() : false); // 原图选择状态决定有无大小
        }

        btnSure.setEnabled(isHave); // 有图片才能选择
        btnSelect.setOnClickListener(this);
        btnSelect.setVisibility(View.VISIBLE);

        getRightB().setBackgroundResource(isSelect ? R.drawable.f_gallery_image_select_checked : R.drawable.f_gallery_image_select_normal); // 设置已经选择的选项
        // The badge shows the 1-based place in the selection order: an image at folder index 2
        // shows "3", and an unselected image gets an empty badge.
        setRightB(isSelect ? ((items.getDatas().indexOf(bean) + 1) + "") : ""); // 设置已经选择的项

        String originalImage = getResources().getString(R.string.original_image);
        // The bracketed size is the folder's running total, which onClick adds to or subtracts
        // from per file. It appears only when something is selected and the box is checked.
        cbOriginalImage.setText(isHave && cbOriginalImage.isChecked() ? originalImage + "(" + IOUtils.get().formetFileSize(GalleryActivity.getImageFolder().getSize()) + ")" : originalImage); // 设置原图大小
        // With three items selected, sure reads like "Sure(3)"; with none it shows the bare text.
        btnSure.setText(isHave ? (mConfig.getSureText() + "(" + items.getDatas().size() + ")") : mConfig.getSureText()); // 设置确定文字
    }

    /**
     * Takes the inner pager from the pull wrapper. Configuration, adapter and listeners are set up
     * only when checkData accepts the data, so rejected data leaves the pager without an adapter.
     */
    private void init() {
        mPreviewPager = ((PullViewPager) findViewById(R.id.viewpager)).getPullView();
        mIndexText = (TextView) findViewById(R.id.index);

        if (checkData()) {
            initConfig();
            mClearDialog = new InteractionDialog(this);
            mAdapter = new ImagePreviewAdapter(mSingTapClick, this);
            mAdapter.notifyDataSetChanged(mImageUrls);
            mPreviewPager.setAdapter(mAdapter);
            // Keeps up to three pages on each side of the current one attached, so the find-by-id
            // lookups can still reach nearby pages.
            mPreviewPager.setOffscreenPageLimit(3);
            mPreviewPager.setPageMargin(Utils.dipToPx(12));
            mPreviewPager.addOnPageChangeListener(this);
            // Jumps to the start position read from Config in checkData.
            mPreviewPager.setCurrentItem(mPosition);

        }

    }

    @Override
    public void onViewComplete() {
        super.onViewComplete();

        // Without entry offsets there is no zoom. The background goes straight to opaque black
        // and, in gallery modes, a simulated tap shows the title and option bars that initConfig
        // hid.
        if (!isUseAnimation) {
            findViewById(R.id.main_layout).setBackgroundColor(0xff000000);
            if (mConfig.getGalleryType() != GalleryType.NONE) mSingTapClick.onViewTap(null, 0, 0);
            return;
        }

        mPreviewPager.setVisibility(View.VISIBLE);
        mPreviewPager.setBackgroundColor(0);

        // The background fade runs on its own thread that posts colour steps back; it raises
        // isAnimation, and onBackPressed ignores presses while that flag is set.
        new Thread(new AddRunnable()).start();

        // The page view is found by an id equal to its position; if none is attached, the zoom is
        // skipped while the fade still runs.
        View targetView = mPreviewPager.findViewById(mPosition);

        if (targetView == null) return;

        if (targetView == null) {
            return;
        }

        AnimationSet ani = new AnimationSet(true);
        // The page starts shifted by the caller's offsets and at 40% size around its centre, then
        // moves and grows into place over 350 ms. For example, offsets (120, -40) start it 120 px
        // right of and 40 px above its final spot.
        TranslateAnimation toLocation = new TranslateAnimation(animationX, 0.0f, animationY, 0.0f);
        ScaleAnimation scaleAni = new ScaleAnimation(0.4f, 1f, 0.4f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        ani.addAnimation(toLocation);
        ani.addAnimation(scaleAni);
        ani.setDuration(350);
        targetView.startAnimation(ani);

    }

    /**
     * Fades the pager background from transparent to black in 51 steps of alpha 5, 10, up to 255,
     * posted about 4 ms apart, then hands over to the solid black main layout.
     */
    private class AddRunnable implements Runnable {

        @Override
        public void run() {
            // 逐步加深背景颜色
            isAnimation = true;
            int i = 0;
            while (i < 255) {
                i += 5;
                // i rises in steps of 5 from 0, so it hits 255 exactly on the last step. color is
                // final so the posted runnable can capture it.
                final int color = i > 255 ? 255 : i;
                postRunnable(new Runnable() {

                    @Override
                    public void run() {
                        // Builds an ARGB string with the step as alpha. Step 5 gives hex "5",
                        // padded to "05", so "#05000000", a nearly clear black; step 255 gives
                        // "#FF000000".
                        String pref = Integer.toHexString(color);
                        pref = pref.length() <= 1 ? "0" + pref : pref;
                        pref = pref.toUpperCase();

                        int mColor = Color.parseColor("#" + pref + "000000");
                        mPreviewPager.setBackgroundColor(mColor);
                    }
                });

                try {
                    Thread.sleep(4);
                } catch (InterruptedException e) {
                }
            }

            postRunnable(new Runnable() {

                @Override
                public void run() {
                    // After all steps the main layout turns solid black and, in gallery modes, a
                    // simulated tap reveals the hidden bars.
                    findViewById(R.id.main_layout).setBackgroundColor(0xff000000);
                    if (mConfig.getGalleryType() != GalleryType.NONE) mSingTapClick.onViewTap(null, 0, 0);
                }
            });

            isAnimation = false;
        }
    }

    private void initView() {
        mGalleryOptionsBar = findViewById(R.id.gallery_options_bar);

        btnSelect = findViewById(R.id.f_title_right_b_click);
        btnPreview = (TextView) findViewById(R.id.preview);
        btnEdit = (TextView) findViewById(R.id.edit);
        cbOriginalImage = (CheckBox) findViewById(R.id.original_image);
        btnSure = (TextView) findViewById(R.id.sure);

        btnPreview.setOnClickListener(this);
        btnEdit.setOnClickListener(this);
        cbOriginalImage.setOnCheckedChangeListener(this);
        btnSure.setOnClickListener(this);
        // A long press on sure is handled in onLongClick, where in multi-select it offers to clear
        // the whole selection.
        btnSure.setOnLongClickListener(this);

        // The preview button is hidden here and nothing in this class shows it again.
        btnPreview.setVisibility(View.GONE);

    }

    /**
     * Each photo tap toggles both bars. Hiding slides the title up and the option bar down by
     * their own heights; showing reverses that, each over 120 ms. The option bar is animated only
     * in gallery modes. Other code in this class calls this with a null view just to toggle the
     * bars.
     */
    private PhotoViewAttacher.OnViewTapListener mSingTapClick = new PhotoViewAttacher.OnViewTapListener() {

        @Override
        public void onViewTap(View view, float x, float y) {
            View titleLayout = getTitleLayout();
            if (titleLayout.getVisibility() == View.VISIBLE) { // 标题栏显示时，点击后隐藏
                hideStateBar();
                titleLayout.setVisibility(View.INVISIBLE);

                Animation alphaAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
                alphaAnimation.setDuration(120);
                titleLayout.startAnimation(alphaAnimation);

                if (mConfig.getGalleryType() != GalleryType.NONE) {
                    mGalleryOptionsBar.setVisibility(View.INVISIBLE);
                    Animation alphaAnimation2 = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
                    alphaAnimation2.setDuration(120);
                    mGalleryOptionsBar.startAnimation(alphaAnimation2);
                }

            } else {
                titleLayout.setVisibility(View.VISIBLE);
                Animation alphaAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
                alphaAnimation.setDuration(120);
                titleLayout.startAnimation(alphaAnimation);

                if (mConfig.getGalleryType() != GalleryType.NONE) {
                    mGalleryOptionsBar.setVisibility(View.VISIBLE);
                    Animation alphaAnimation2 = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
                    alphaAnimation2.setDuration(120);
                    mGalleryOptionsBar.startAnimation(alphaAnimation2);
                }

                showStateBar();
            }
        }
    };

    /**
     * 设置索引字符串样式
     */
    private void setIndexText() {

        // The index is 1-based: mPosition 2 in a list of 5 gives "3 / 5". It replaces the title
        // only when no custom title was set.
        String index = (mPosition + 1) + " / " + mImageUrls.size();

        if (mConfig.getTitleText() == null)
            setTitle(index);

        // Multi-select refreshes its controls and still falls through to the index below. Other
        // non-NONE modes update only the original-image box and return, so the floating index is
        // skipped for them.
        if (mConfig.getGalleryType() == GalleryType.SELECT_MULTI) { // 多选时需要调整样式
            changeOptions();
        } else if (mConfig.getGalleryType() != GalleryType.NONE) { // 选择模式
            String originalImage = getResources().getString(R.string.original_image);
            String url = mImageUrls.get(mPosition);

            if (mConfig.isMustOriginal()) {
                cbOriginalImage.setEnabled(false);
                cbOriginalImage.setChecked(true);
                // In must-original mode the size shown is that of the current file, read straight
                // from disk.
                cbOriginalImage.setText(originalImage + "(" + IOUtils.get().formetFileSize(new File(url).length()) + ")");
            } else {
                BeanScan single = GalleryActivity.getImageSingle();
                // The box is ticked only when this page is the image recorded as the single
                // result. Unticking it here fires onCheckedChanged, which clears that recorded
                // path, so leaving the chosen page drops the choice.
                boolean isLast = url.equals(single.getPath());

                cbOriginalImage.setChecked(isLast); // 相同才需要设置大小
                cbOriginalImage.setText(isLast ? (originalImage + "(" + IOUtils.get().formetFileSize(single.getSize()) + ")") : originalImage); // 相同时需要设置大小
            }
            return;
        }

        if (mConfig.isShowIndex()) {
            mIndexText.setVisibility(View.VISIBLE);
            mIndexText.setText(index);
            // Removing the pending hide message first restarts the timer, so the index disappears
            // 2 s after the last page change rather than the first.
            removeMessage(HANDLER_HIDE_INDEX);
            sendMessage(HANDLER_HIDE_INDEX, HIDE_INDEX_DTIME);
        }

    }

    /**
     * 检查传递进来的图片链接是否合法
     */
    private boolean checkData() {

        // Without a Config extra, a default one with no data is made, and it is then rejected as
        // null data.
        mConfig = (Config) getIntent().getSerializableExtra(INTENT_FLAG_CONFIG);
        if (mConfig == null) mConfig = new Config();

        mPosition = mConfig.getPosition();
        Object data = mConfig.getData();

        if (data == null) {
            Log.i("Data is null!");
            showToast("Data is null!", -1);
            return false;
        }

        try {

            // Accepted forms are String[] (copied into a new list), a List whose first element is
            // a String or a BeanScan, and a BeanScanFolder. Any other type leaves mImageUrls null,
            // and the empty check below rejects it.
            if (data instanceof String[]) {
                mImageUrls = new ArrayList<String>(Arrays.asList((String[]) data));
            } else if (data instanceof List) { // 字符串列表或相册集合
                // Any List type is accepted here.
                List<?> items = (List<?>) data;
                // items cannot be null once instanceof passed, so in effect this rejects an empty
                // list.
                if (items == null || items.size() < 1) {
                    Log.i("Data length is zero!");
                    showToast("Data length is zero!", -1);
                    return false;
                }
                // Only the first element's type is tested. A list starting with something other
                // than a String or a BeanScan leaves mImageUrls null.
                if (items.get(0) instanceof String) {
                    // An ArrayList of strings is used as given; any other list is copied into a new one.
                    mImageUrls = items instanceof ArrayList ? (ArrayList<String>) items : new ArrayList<String>((List<String>) items);
                } else if (items.get(0) instanceof BeanScan) {
                    mImageUrls = new ArrayList<String>();
                    for (int i = 0; i < items.size(); i++) {
                        // Each element is cast, so a BeanScan list holding another type further on
                        // throws ClassCastException, which is caught below.
                        mImageUrls.add(((BeanScan) items.get(i)).getPath());
                    }
                }
            } else if (data instanceof BeanScanFolder) { // 相册集合
                BeanScanFolder items = (BeanScanFolder) data;
                // This is the one place mResType is set. onClick copies it into the shared folder
                // on the first selection; the other data forms leave it null.
                mResType = items.getResType();
                ArrayList<BeanScan> mDatas = items.getDatas();
                mImageUrls = new ArrayList<String>();
                for (int i = 0; i < mDatas.size(); i++)
                    mImageUrls.add(mDatas.get(i).getPath());
            }
        } catch (ClassCastException e) {
            e.printStackTrace();
            Log.i("Not support the data format,Please use the String[] or List<String> type of data format.");
            showToast("Not support the data format,Please use the String[] or List<String> type of data format.", -1);
            return false;
        }

        // Also rejects an empty BeanScanFolder, an unsupported data type and a list whose first
        // element matched neither branch.
        if (mImageUrls == null || mImageUrls.size() < 1) {
            Log.i("Data length is zero!");
            showToast("Data length is zero!", -1);
            return false;
        }

        return true;
    }

    /**
     * 初始化配置
     */
    private void initConfig() {

        // Both bars start hidden; onViewComplete or the fade thread shows them again in gallery
        // modes through a simulated tap.
        mGalleryOptionsBar.setVisibility(View.INVISIBLE);
        getTitleLayout().setVisibility(View.INVISIBLE);

        GalleryType galleryType = mConfig.getGalleryType();
        // In NONE mode the status bar is hidden and the select badge button removed. Single-select
        // modes get their buttons enabled here, while multi-select leaves enabling to
        // changeOptions.
        if (galleryType == GalleryType.NONE) { // 非相册模式下隐藏实时选择模式的选择图标(标题栏右按钮)
            hideStateBar();
            getRightB().setVisibility(View.GONE);
        } else if (galleryType != GalleryType.SELECT_MULTI) {
            btnEdit.setEnabled(true);
            cbOriginalImage.setEnabled(true);
            btnSure.setEnabled(true);
        }

        if (mConfig.isMustOriginal()) {
            cbOriginalImage.setEnabled(false);
            cbOriginalImage.setChecked(true);
        }

        // Whether the images are local is decided from the first URL alone, and the result applies
        // to the whole list.
        boolean local_path = IOUtils.get().isLocalFile(mImageUrls.get(0)); // 删除只作用于本地图片
        // Delete is on only for local images in plain preview, overriding whatever the caller set.
        mConfig.setDelete(local_path && mConfig.getGalleryType() == GalleryType.NONE); // 删除只针对于直接传递进的图片，不针对于选择过滤

        if (!local_path) {
            // For network images saving is switched on and the mode forced to NONE. Through
            // setGalleryType this also clears isSelect and must-original, so the save entry can
            // appear below.
            mConfig.setSave(local_path ? false : true); // 网络图片开启保存，并且不包括选择模式
            mConfig.setGalleryType(GalleryType.NONE); // 本地图片才能选择
        }

        mMenus = new ArrayList<String>();

        if (mConfig.getBackText() != null) {
            setBack(mConfig.getBackText());
            setBackDrawable(null);
        } else setBack(null);

        if (mConfig.getTitleText() != null) {
            setTitle(mConfig.getTitleText());
        } else setTitle("0/0"); // 默认显示“position/size”

        // Entries are added in the order save, details, delete, share. onItemClick matches them by
        // label text, not by index.
        if (!mConfig.isSave() || mConfig.isSelect()) setRightADrawable(null);
        else mMenus.add(getString(R.string.save_to_phone));

        if (mConfig.isShowInfo()) mMenus.add(getString(R.string.view_details));

        // Delete is checked again against the URL at mPosition, which in a mixed list can differ
        // from the first one.
        if (mConfig.isDelete()) {
            if (IOUtils.get().isLocalFile(mImageUrls.get(mPosition)))
                mMenus.add(getString(R.string.delete));
            else mConfig.setDelete(false);
        }

        if (mConfig.isShared()) {
            mMenus.add(getString(R.string.shared_red));
        }

        if (mConfig.getBackDrawable() != null) setBackDrawable(mConfig.getBackDrawable());
        else setBackDrawable(getResources().getDrawable(R.drawable.f_ic_gallery_title_back));

        if (mConfig.isShowIndex()) {
            Animation alpha = new AlphaAnimation(0.3f, 1f);
            alpha.setDuration(300);
            mIndexText.startAnimation(alpha);
        } else {
            mIndexText.setVisibility(View.GONE);
        }

        // The menu icon and dialog are set up only when at least one entry was added; otherwise
        // mMenuDialog stays null, which onKeyDown checks for.
        if (mMenus.size() > 0) {
            setRightADrawable(getResources().getDrawable(R.drawable.f_ic_menu_white_dot));
            mMenuDialog = new SimpleMenuDialog(this, mMenus);
            mMenuDialog.setOnItemClickListener(this);
        }

        // A missing network only produces a warning toast; loading still proceeds.
        if (mConfig.isCheckNetwork()) {
            if (!IOUtils.get().isNetworkAvailable()) {
                succeedToast(getString(R.string.network_not_connect), false);
            }
        }

        // Multi-select hides the menu button; menu access there is through a long press or the
        // menu key.
        if (mConfig.getGalleryType() == GalleryType.SELECT_MULTI) { // 多选模式隐藏菜单按钮
            getRightA().setVisibility(View.GONE);
        }

        // Shows the starting index and selection state for the initial page.
        setIndexText();
    }

    /**
     * 显示成功提示
     *
     * @param msg     提示文字
     * @param succeed 是否成功
     */
    public void succeedToast(String msg, boolean succeed) {
        // Shows a 1.5 s toast at the top, with the success icon or the plain info icon.
        showToast(msg, Gravity.TOP, succeed ? R.drawable.f_ic_toast_default_info_succeed : R.drawable.f_ic_toast_default_info, 1500);
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int index) {
        // 重置PhotoView状态，防止放大状态影响新的显示
        PhotoView photoView = (PhotoView) mPreviewPager.findViewWithTag(mPosition);
        if (photoView != null) photoView.reset();
        mPosition = index;
        setIndexText();
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    /**
     * 获取当前显示的图片
     */
    public Drawable getCurrentDrawable() {
        // The drawable is the tag of the view whose id equals mPosition. It is null when no such
        // view is attached or its tag is empty.
        Drawable drawable = null;

        if (mImageUrls.size() >= 1) {
            View targetView = mPreviewPager.findViewById(mPosition);
            if (targetView != null) drawable = (Drawable) targetView.getTag();
        }

        return drawable;
    }

    /**
     * 分享当前照片（当只提供网络地址时将图片保存在本地，然后再分享）
     */
    public void sharedCurrentImage() {
        if (mImageUrls.size() < 1) return;
        final String url = mImageUrls.get(mPosition);

        // 检查当前是本地还是网络图片
        if (!IOUtils.get().isLocalFile(url)) {
            final Drawable drawable = getCurrentDrawable();
            if (drawable != null) {
                if (IOUtils.get().checkDisk(getString(R.string.shared_fail_disk_space_not_worth))) {
                    String savePath;
                    // The file name is the URL's hashCode plus ".jpg", so the same URL always maps
                    // to the same file. hashCode can be negative, giving names like "-1234.jpg".
                    if (mConfig.getSavePath() != null) savePath = mConfig.getSavePath() + "/" + url.hashCode() + ".jpg";
                    else savePath = Path.get().SDCARD_IMAGE + url.hashCode() + ".jpg";

                    // A result of 0 from newFile is treated as "already exists", as in
                    // outCurrentImageToLocal, so an earlier copy is shared as is. Otherwise the
                    // drawable is written and shared once writing finishes.
                    if (IOUtils.get().newFile(savePath) != 0) {
                        showSaveProgressDialog();
                        ImageUtils.get().outToLocal(drawable, savePath, new ImageUtils.OnOutToLocalListener() {

                            @Override
                            public void finish(String filePath, boolean error) {
                                hideSaveProgressDialog();
                                // If writing fails, the URL itself is shared as plain text
                                // instead.
                                if (!error) ViewUtils.get().shared(ImagePreviewActivity.this, Uri.fromFile(new File(filePath)), "image/*", getString(R.string.shared_image));
                                else ViewUtils.get().shared(ImagePreviewActivity.this, url, "text/plain", getString(R.string.shared_image));
                            }
                        });
                        return;
                    } else {
                        ViewUtils.get().shared(this, Uri.fromFile(new File(savePath)), "image/*", getString(R.string.shared_image));
                    }
                }
                // When the disk check fails nothing is shared; checkDisk receives the message
                // meant for that case.
                return;
            }
            // Reached when the network image has no drawable yet, for example before its page has
            // loaded.
            succeedToast(getString(R.string.image_not_get_wait), false);
            return;
        }
        ViewUtils.get().shared(this, Uri.fromFile(new File(url)), "image/*", getString(R.string.shared_image));
    }

    /**
     * The dialog is created once, on first use, and reused afterwards.
     */
    public void showSaveProgressDialog() {
        if (mSaveProgressDialog == null) {
            mSaveProgressDialog = new ProgressDialog(this);
            mSaveProgressDialog.setPeogressDrawable((AnimationDrawable) getResources().getDrawable(R.drawable.f_loading_circle_point));
        }
        mSaveProgressDialog.show();
    }

    public void hideSaveProgressDialog() {
        // The dialog is dismissed, and showSaveProgressDialog can show it again.
        if (mSaveProgressDialog != null && mSaveProgressDialog.isShowing()) mSaveProgressDialog.dismiss();
    }

    /**
     * 保存当前图片到本地
     */
    public void outCurrentImageToLocal() {
        // Returns quietly when saving is off, the list is empty or the disk check fails.
        if (!mConfig.isSave()) return; // 相当于关闭保存功能
        if (mImageUrls.size() < 1) return;
        if (!IOUtils.get().checkDisk(null)) return;
        final String savePath;
        // Uses the same hash-based name as sharing, so saving one URL twice reports it as already
        // saved without writing again.
        if (mConfig.getSavePath() == null) savePath = Path.get().SDCARD_IMAGE + "/" + mImageUrls.get(mPosition).hashCode() + ".jpg";
        else savePath = mConfig.getSavePath() + "/" + mImageUrls.get(mPosition).hashCode() + ".jpg";

        // 文件存在则直接提示已经保存过了
        if (IOUtils.get().newFile(savePath) == 0) {
            succeedToast(getString(R.string.image_saved_to_local), true);
        } else {
            Drawable drawable = getCurrentDrawable();
            if (drawable == null) {
                succeedToast(getString(R.string.image_not_get_wait), false);
            } else {
                showSaveProgressDialog();
                ImageUtils.get().outToLocal(drawable, savePath, new ImageUtils.OnOutToLocalListener() {

                    @Override
                    public void finish(String filePath, boolean error) {
                        hideSaveProgressDialog();
                        succeedToast(error ? getString(R.string.save_fail) : getString(R.string.image_saved_to_local), !error);
                    }

                });
            }
        }
    }

    /**
     * 删除当前图片，并局部刷新UI
     */
    public void deleteCurrentImage() {
        // Only local files are deleted from disk. The page is removed from the adapter either way,
        // and the broadcast carries the whole Config.
        if (mImageUrls.size() < 1) return;

        String url = mImageUrls.get(mPosition);
        if (IOUtils.get().isLocalFile(url)) { // 只删除本地图片
            ImageUtils.get().deleteImageFile(url);
        }
        mAdapter.remove(mPosition);
        Intent intent = new Intent();
        intent.putExtra(INTENT_FLAG_CONFIG, mConfig);
        sendBroadcastMessage(intent, BROADCAST_DELETED_IMAGE); // 通知图片已删除

        // If no images remain the preview closes; otherwise the index is refreshed for the page
        // now at mPosition.
        if (mImageUrls.size() <= 0) {
            onBackPressed();
        } else {
            setIndexText();
            succeedToast(getString(R.string.delete_image_succeed), true);
        }
    }

    /**
     * 菜单项点击
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped entry is identified by its label string, so the order of entries in
        // initConfig does not matter here.
        String item = mMenuDialog.getMenuItem(position);

        if (item.equals(getString(R.string.save_to_phone))) {
            outCurrentImageToLocal();
        } else if (item.equals(getString(R.string.view_details))) { // 查看详情
            if (mImageUrls.size() < 1) return;

            String url = mImageUrls.get(mPosition);
            ImageDetailsDialog dialog;

            if (IOUtils.get().isLocalFile(url)) {
                Drawable drawable = getCurrentDrawable();
                // Width and height stay 0 when no drawable or bitmap can be had.
                int[] size = new int[2];
                if (drawable != null) {
                    Bitmap bmp = ImageUtils.get().drawableConvertBitmap(drawable);
                    if (bmp != null) {
                        size[0] = bmp.getWidth();
                        size[1] = bmp.getHeight();
                    }
                }

                dialog = new ImageDetailsDialog(this, url, mConfig, size);
            } else { // 网络图片

                String suffix = StringUtils.getSuffix(url);
                // The displayed name is the URL's name plus its suffix when one exists, for
                // example "photo" and "jpg" give "photo.jpg".
                String name = StringUtils.getName(url) + (suffix != null ? ("." + suffix) : "");
                BeanImageDetails info = new BeanImageDetails();
                info.setName(name);
                // The URL is shown as the path only when isShowInfoPath is on.
                info.setPath(mConfig.isShowInfoPath() ? url : null);
                Bitmap bitmap = ImageUtils.get().drawableConvertBitmap(getCurrentDrawable());
                if (bitmap != null) info.setPixel(bitmap.getWidth() + "x" + bitmap.getHeight());
                // The source line falls back to the "network" label when the caller set none.
                info.setSource(mConfig.getShowSource() == null ? getResources().getString(R.string.network) : mConfig.getShowSource());

                dialog = new ImageDetailsDialog(this, info);
            }

            dialog.setTitle(getString(R.string.pic_info));
            dialog.setBtnLeftText(getString(R.string.close));
            dialog.show();

        } else if (item.equals(getString(R.string.delete))) {
            deleteCurrentImage();
        } else if (item.equals(getString(R.string.shared_red))) {
            sharedCurrentImage();
        }
    }

    /**
     * 设置菜单显示项（格式见SimpleMenuDialog）
     */
    public void setChangeMenus(AdapterView.OnItemClickListener itemClickListener, String... items) {
        // Replaces every entry with the given labels and routes clicks to the given listener
        // instead of this activity. The dialog is created only if none exists yet.
        if (items.length >= 0) {
            mMenus.clear();
            for (int i = 0; i < items.length; i++)
                mMenus.add(items[i]);
            setRightADrawable(getResources().getDrawable(R.drawable.f_ic_menu_white_dot));
            if (mMenuDialog == null) mMenuDialog = new SimpleMenuDialog(this, mMenus);
            mMenuDialog.setOnItemClickListener(itemClickListener);
        }
    }

    /**
     * 设置菜单显示项（格式见SimpleMenuDialog）
     */
    public void setChangeMenus(AdapterView.OnItemClickListener itemClickListener, ArrayList<String> items) {
        // Same as the varargs form, but an empty list removes the menu icon.
        mMenus.clear();
        mMenus.addAll(items);
        if (mMenuDialog == null) mMenuDialog = new SimpleMenuDialog(this, mMenus);
        setRightADrawable(mMenus.size() > 0 ? getResources().getDrawable(R.drawable.f_ic_menu_white_dot) : null);
        mMenuDialog.setOnItemClickListener(itemClickListener);
    }

    /**
     * 配置类
     */
    public Config getConfig() {
        return mConfig;
    }

    @Override
    public boolean onLongClick(View v) {
        boolean isVibrator = false;
        // In multi-select, a long press on sure asks whether to drop the selection; the message
        // includes the current count from the shared folder.
        if (v.getId() == R.id.sure) {
            if (mConfig.getGalleryType() == GalleryType.SELECT_MULTI) {
                mClearDialog.setMessageText(String.format(getString(R.string.gallery_selected_cancel_tip), String.valueOf(GalleryActivity.getImageFolder().getCount())));
                mClearDialog.setBtnLeftText(getString(R.string.cancel));
                mClearDialog.setRightBtnText(getString(R.string.sure));
                mClearDialog.setOnRightListener(new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // On confirm the preview closes, a change broadcast goes out, and then the
                        // shared folder is emptied.
                        mClearDialog.dismiss();
                        onBackPressed();
                        sendBroadcastMessage("GalleryListActivity_broadcast_change");
                        GalleryActivity.getImageFolder().clearData();
                    }
                });
                mClearDialog.show();
                isVibrator = true;
            }
        } else if (mMenus != null && mMenus.size() > 0) {
            // Any other long press vibrates for 10 ms and opens the menu when it has entries.
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(10);
            mMenuDialog.show();
            isVibrator = true;
        }
        // Returns true only when the press was handled, so unhandled long presses are not
        // consumed.
        return isVibrator;
    }

    @Override
    public void onRightItemClick(View view, int pos) {
        super.onRightItemClick(view, pos);

        // Title right items: 0 opens the menu, and 1 toggles selection exactly as a tap on
        // btnSelect would.
        switch (pos) {

            case 0:
                mMenuDialog.show();
                break;

            case 1:
                onClick(btnSelect);
                break;
        }

    }

    @Override
    public void onBroadcastMessage(Context context, Intent intent, String action) {
        super.onBroadcastMessage(context, intent, action);

        switch (action) {
            // A change from any screen refreshes this page's selection controls; a finished
            // selection closes this preview.
            case "GalleryListActivity_broadcast_change":
                changeOptions();
                break;

            case "GalleryListActivity_broadcast_selected": // 通知关闭
                finish();
                break;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isConsume = false;
        switch (keyCode) {
            // Menu弹出
            case KeyEvent.KEYCODE_MENU:
                // The menu key is always consumed, even when there is no menu or no image to show
                // one for.
                if (mMenuDialog != null && mImageUrls.size() > 0) mMenuDialog.show();
                isConsume = true;
                break;

            default:
                isConsume = super.onKeyDown(keyCode, event);
                break;
        }
        return isConsume;
    }

    @Override
    public void onBackPressed() {

        // Without entry offsets the background is cleared, the normal back runs, and then the
        // closing transition.
        if (!isUseAnimation) {
            findViewById(R.id.main_layout).setBackgroundColor(0x00000000);
            super.onBackPressed();
            animation(AnimationType.ANIMATION_ACTIVITY_SCALE_FADE_IN, false);
            return;
        } else if (isAnimation) return;

        findViewById(R.id.main_layout).setBackgroundColor(0x00000000);

        // 逐步淡出背景颜色
        new Thread(new SubRunnable()).start();

        View targetView = mPreviewPager.findViewById(mPosition);

        if (targetView == null) {
            return;
        }

        // Hides the bars before shrinking so they do not stay over the closing image.
        if (getTitleLayout().getVisibility() == View.VISIBLE) mSingTapClick.onViewTap(null, 0, 0);

        AnimationSet ani = new AnimationSet(true);
        // Reverses the entry: the page moves back toward the caller's offsets, shrinks to 58%
        // around its centre and fades out over 350 ms. fillAfter keeps it in that final state
        // until the activity closes.
        TranslateAnimation toLocation = new TranslateAnimation(0.0f, animationX, 0.0f, animationY);
        ScaleAnimation scaleAni = new ScaleAnimation(1f, 0.58f, 1f, 0.58f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        AlphaAnimation alphaAni = new AlphaAnimation(1f, 0f);
        ani.addAnimation(toLocation);
        ani.addAnimation(scaleAni);
        ani.addAnimation(alphaAni);
        ani.setDuration(350);
        ani.setFillAfter(true);
        targetView.startAnimation(ani);

    }

    /**
     * Fades the pager background from black down to transparent in 50 steps, 250, 245, down to 0,
     * then closes the activity.
     */
    private class SubRunnable implements Runnable {

        @Override
        public void run() {
            // 逐步淡出背景颜色
            isAnimation = true;
            int i = 255;
            while (i > 0) {
                i -= 5;
                // i falls from 250 to 0 in steps of 5; step 250 gives "#FA000000" through the same
                // hex padding as the entry fade.
                final int color = i > 255 ? 255 : i;
                postRunnable(new Runnable() {

                    @Override
                    public void run() {
                        String pref = Integer.toHexString(color);
                        pref = pref.length() <= 1 ? "0" + pref : pref;
                        pref = pref.toUpperCase();

                        int mColor = Color.parseColor("#" + pref + "000000");
                        mPreviewPager.setBackgroundColor(mColor);
                    }
                });
                try {
                    Thread.sleep(4);
                } catch (InterruptedException e) {
                }
            }

            postRunnable(new Runnable() {

                @Override
                public void run() {
                    mPreviewPager.setVisibility(View.GONE);
                    // Calls BaseActivity's back handling directly, bypassing this class's
                    // override, which would otherwise start another fade.
                    ImagePreviewActivity.super.onBackPressed();
                    animation(0, 0);
                }
            });

            isAnimation = false;
        }

    }

    @Override
    public void onHandlerMessage(int what, Bundle data, int hashCode, int errorCode, Object mObj, Message msg) {
        super.onHandlerMessage(what, data, hashCode, errorCode, mObj, msg);

        switch (what) {

            // Hides the floating index with a 300 ms fade from full to 30% opacity.
            case HANDLER_HIDE_INDEX:
                mIndexText.setVisibility(View.INVISIBLE);
                Animation alpha = new AlphaAnimation(1f, 0.3f);
                alpha.setDuration(300);
                mIndexText.startAnimation(alpha);
                break;
        }
    }

    @Override
    public void onPictureSelected(String path, String type) {
        super.onPictureSelected(path, type);

        switch (type) {

            // Crop results of every type take the same path: the cropped file joins the shared
            // selection, and every selected path is broadcast under "intent_data".
            case "rect":
            case "circle":
            default:
                BeanScan bs = new BeanScan();
                bs.setPath(path); // 实时选择
                GalleryActivity.getImageFolder().getDatas().add(bs);
                Intent intent = new Intent();
                ArrayList<String> urls = new ArrayList<String>();
                for (int i = 0; i < GalleryActivity.getImageFolder().getDatas().size(); i++)
                    urls.add(GalleryActivity.getImageFolder().getDatas().get(i).getPath());
                intent.putExtra("intent_data", urls);
                sendBroadcastMessage(intent, "GalleryListActivity_broadcast_selected");

                break;
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Toggles the current page in or out of the shared selection, keeping the folder's running
        // size total in step.
        if (id == R.id.f_title_right_b_click) {

            BeanScanFolder beans = GalleryActivity.getImageFolder();

            BeanScan bean = new BeanScan();
            File file = new File(mImageUrls.get(mPosition));
            bean.setPath(mImageUrls.get(mPosition));
            bean.setDate(file.lastModified());
            bean.setName(file.getName());
            bean.setSize(file.length());

            if (!beans.getDatas().contains(bean)) {

                // At the limit a dialog names the maximum and nothing is added; with the default
                // 20, the 21st pick is refused.
                if (beans.getDatas().size() >= mConfig.getMultipleSelectNumber()) {
                    InteractionDialog dialog = new InteractionDialog(this);
                    dialog.setRightBtnText(getString(R.string.sure));
                    dialog.setMessageText(String.format(getString(R.string.only_selected_xxx_pic), mConfig.getMultipleSelectNumber() + ""));
                    dialog.show();
                    return;
                } else {
                    if (beans.getDatas().size() <= 0) {
                        // The first item added stamps the folder with the resource type taken from
                        // a BeanScanFolder input, which may be null.
                        beans.setResType(mResType);
                    }

                    beans.getDatas().add(bean);
                    // The total grows by each file's length: files of 2 MB and 3 MB give 5 MB, and
                    // removing one subtracts it again.
                    beans.setSize(beans.getSize() + file.length()); // 叠加原图大小
                    getRightB().setBackgroundResource(R.drawable.f_gallery_image_select_checked);

                }

            } else {
                beans.getDatas().remove(bean);
                getRightB().setBackgroundResource(R.drawable.f_gallery_image_select_normal);
                setRightB("");
                beans.setSize(beans.getSize() - file.length()); // 减去原图大小

                if (beans.getDatas().size() <= 0) {
                    // A null type marks the folder as empty.
                    beans.setResType(null); // 表示没有数据
                }

            }

            // The same action makes this activity run changeOptions in onBroadcastMessage.
            sendBroadcastMessage("GalleryListActivity_broadcast_change");

        } else if (id == R.id.sure) {
            // The crop output is named after the current time, such as IMG_yyyyMMdd_HHmmss.png.
            // The 512 by 512 crop result comes back through onPictureSelected with "rect" or
            // "circle".
            String savePath = Path.get().SDCARD_IMAGE_CROP + "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(System.currentTimeMillis()) + ".png";
            if (mConfig.getGalleryType() == GalleryType.SELECT_SINGLE_EDIT_RECT) {
                openPictureCrop(Uri.fromFile(new File(mImageUrls.get(mPosition))), 512, 512, savePath, "rect");
            } else if (mConfig.getGalleryType() == GalleryType.SELECT_SINGLE_EDIT_CIRCLE) {
                openPictureCrop(Uri.fromFile(new File(mImageUrls.get(mPosition))), 512, 512, savePath, "circle");
            } else {

                // Single modes add the current page now. Multi-select already holds its picks from
                // the toggle above.
                if (mConfig.getGalleryType() != GalleryType.SELECT_MULTI) { // 多选模式则不需要，因为它已经有了,实时、单张选择选一次
                    BeanScan bean = new BeanScan();
                    bean.setPath(mImageUrls.get(mPosition));
                    GalleryActivity.getImageFolder().getDatas().add(bean);
                }

                // With originals, the stored paths are broadcast directly; otherwise the folder is
                // compressed first, and the compressed paths are what gets broadcast.
                if (mConfig.isMustOriginal() || GalleryActivity.getImageFolder().isOriginalImage()) {
                    Intent intent = new Intent();
                    ArrayList<String> urls = new ArrayList<String>();
                    for (int i = 0; i < GalleryActivity.getImageFolder().getDatas().size(); i++)
                        urls.add(GalleryActivity.getImageFolder().getDatas().get(i).getPath());
                    intent.putExtra("intent_data", urls);
                    sendBroadcastMessage(intent, "GalleryListActivity_broadcast_selected");
                } else {

                    CompressImageTask<Object> mCompressImageTask = new CompressImageTask<Object>();
                    mCompressImageTask.compress(this, GalleryActivity.getImageFolder(), new CompressImageTask.OnCompressListener() {

                        @Override
                        public void compress(ArrayList<String> compressPaths) {
                            Intent i = new Intent();
                            i.putExtra("intent_data", compressPaths);
                            sendBroadcastMessage(i, "GalleryListActivity_broadcast_selected");
                        }
                    });

                }
            }

        }

    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // In must-original mode the box is locked ticked, so changes are ignored and the shared
        // flags stay untouched.
        if (mConfig.isMustOriginal()) return;
        String originalImage = getResources().getString(R.string.original_image);

        BeanScanFolder folder = GalleryActivity.getImageFolder();
        folder.setOriginalImage(isChecked);
        if (mConfig.getGalleryType() != GalleryType.SELECT_MULTI) { // 单选设置
            // Single modes record the current page's path and size when ticked and clear the path
            // when unticked; setIndexText compares pages against this path.
            BeanScan mResult = GalleryActivity.getImageSingle();
            if (!isChecked) {
                mResult.setPath(null);
                button.setText(originalImage);
            } else {
                mResult.setPath(mImageUrls.get(mPosition));
                mResult.setSize(new File(mResult.getPath()).length());
                button.setText(isChecked ? (originalImage + "(" + IOUtils.get().formetFileSize(mResult.getSize()) + ")") : originalImage);
            }
        } else { // 多选设置
            // Ticking with nothing selected selects the current page through onRightItemClick(...,
            // 1); the broadcast that follows then refreshes the label and badges through
            // changeOptions.
            if (folder.getDatas().size() <= 0 && isChecked) {
                // 主动添加即可
                onRightItemClick(getRightB(), 1);
            } else {
                button.setText(isChecked ? (originalImage + "(" + IOUtils.get().formetFileSize(GalleryActivity.getImageFolder().getSize()) + ")") : originalImage);
            }
            sendBroadcastMessage("GalleryListActivity_broadcast_change");
        }

    }
}
