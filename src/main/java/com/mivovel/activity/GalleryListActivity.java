/*
 * Shows the images or videos of one scanned folder, passed in as "intent_data", in a grid whose
 * column count (3 in portrait, 4 in landscape) and square cell size come from the screen width. In
 * multi-select mode each cell adds itself to or removes itself from the shared selection folder
 * returned by GalleryActivity.getImageFolder(), then broadcasts BROADCAST_CHANGE.
 * onBroadcastMessage handles that action by refreshing the bottom bar through changeOptions() and
 * rebinding every cell. Tapping a cell opens ImagePreviewActivity or VideoPreviewActivity. The
 * sure button broadcasts the selected paths, first compressing them unless originals are forced or
 * chosen.
 */
package com.mivovel.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.mivovel.R;
import com.mivovel.adapter.ViewHolder;
import com.mivovel.app.BaseActivity;
import com.mivovel.bean.BaseData;
import com.mivovel.bean.BeanScan;
import com.mivovel.bean.BeanScanFolder;
import com.mivovel.bean.BeanScanImage;
import com.mivovel.bean.BeanScanVideo;
import com.mivovel.enumerate.AnimationType;
import com.mivovel.io.IOUtils;
import com.mivovel.io.StringUtils;
import com.mivovel.media.ImageUtils;
import com.mivovel.task.CompressImageTask;
import com.mivovel.task.LoadVideoThumbnailTask;
import com.mivovel.utils.Utils;
import com.mivovel.view.TextView;
import com.mivovel.view.pull.PullGridView;
import com.mivovel.window.interaction.InteractionDialog;
import com.mivovel.xutils.image.ImageOptions;

import java.io.File;
import java.util.ArrayList;

import static com.mivovel.activity.ImagePreviewActivity.GalleryType.SELECT_MULTI;
import static com.mivovel.bean.BeanScanFolder.ResType.IMAGE;
import static com.mivovel.bean.BeanScanFolder.ResType.VIDEO;

/**
 * 图片列表
 */
public class GalleryListActivity extends BaseActivity<GridView, GalleryListActivity.Holder, BeanScan> implements View.OnClickListener, View.OnLongClickListener, AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Pull-to-refresh wrapper; the real GridView is reached through getPullView().
     */
    private PullGridView mGridView;
    /**
     * imgWH is the side in pixels of each square cell, computed in init() before any item is
     * bound.
     */
    private int imgWH, NumColumns;
    /**
     * Thumbnail options decoded at half the cell size and cropped to fill it.
     */
    private ImageOptions imageOptions;
    /**
     * Folder whose items fill the grid; its resource type decides between video and image handling
     * throughout.
     */
    private BeanScanFolder mScanFolder;
    /**
     * Selection settings from the "config" extra, or defaults when the extra is absent.
     */
    private ImagePreviewActivity.Config mConfig;
    private View mGalleryOptionsBar;
    private TextView btnPreview, btnEdit, btnSure;
    private CheckBox cbOriginalImage;
    /**
     * Confirmation for clearing the whole selection on a long press; reused for every long press
     * and dismissed in onDestroy if still showing.
     */
    private InteractionDialog mClearDialog;

    /**
     * Action sent after every change to the shared selection; handled below to refresh the bar and
     * the grid.
     */
    public final static String BROADCAST_CHANGE = "GalleryListActivity_broadcast_change";

    @Override
    protected void onCreatePre(Bundle savedInstanceState) {
        super.onCreatePre(savedInstanceState);
        setTranslucentStatus();
        // Semi-transparent black status bar over the translucent status area.
        setStateBarColor(0x30000000);
        setContentView(R.layout.f_activity_gallery_list);
        //开场动画
        animation(AnimationType.ANIMATION_ACTIVITY_HORIZONTAL_SIDE, true);
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        // The caller must supply the folder as "intent_data"; later methods all read mScanFolder.
        mScanFolder = (BeanScanFolder) getIntent().getSerializableExtra("intent_data");
        setTitle(mScanFolder.getName());
        setSlideBack(true);
        setBack(getString(R.string.gallery));
        setBackDrawable(getResources().getDrawable(R.drawable.f_ic_gallery_title_back));
        // The right title item at position 0 is this cancel entry, handled in onRightItemClick.
        setRightA(R.string.cancel);
        init();
    }

    private void init() {
        mConfig = (ImagePreviewActivity.Config) getIntent().getSerializableExtra("config");
        if (mConfig == null) mConfig = new ImagePreviewActivity.Config();
        mGridView = (PullGridView) getPullView();

        //列数
        if (isLandscape()) NumColumns = 4;
        else NumColumns = 3;
        mGridView.getPullView().setNumColumns(NumColumns);
        initView();

        // Created once here so onLongClick can reuse it and onDestroy can dismiss it.
        mClearDialog = new InteractionDialog(this);

        //间隙
        int space = getResources().getDimensionPixelSize(R.dimen.padding_s);
        int partop = getResources().getDimensionPixelSize(R.dimen.padding_min);
        int parspace = getResources().getDimensionPixelSize(R.dimen.padding_s);
        // Total horizontal gap: two outer margins plus one gap between each pair of columns. With
        // space = parspace = 8 px and 3 columns this gives 16 + 16 = 32.
        int width = (space * 2) + ((NumColumns - 1) * parspace);
        getAdapterView().setPadding(space + 1, partop, -partop, partop);
        // Eight times the default scroll friction, so flings stop sooner.
        getAdapterView().setFriction(ViewConfiguration.getScrollFriction() * 8);

        // Example: screen 1080 px, gap 32, 3 columns gives (1080 - 32) / 3 = 349 px per cell after
        // integer division.
        imgWH = (BaseData.get().getScreenWidth() - width) / NumColumns;

        ImageOptions.Builder imageOptionsBuilder = ImageUtils.get().getImageOptionsBuilder();
        // No image is shown while loading; failures show the gallery loading icon.
        imageOptionsBuilder.setLoadingDrawableId(0);
        imageOptionsBuilder.setFailureDrawableId(R.drawable.f_ic_gallery_loading);
        imageOptionsBuilder.setPlaceholderScaleType(ImageView.ScaleType.CENTER_CROP);
        // For a 349 px cell, thumbnails are decoded at (int) 174.5 = 174 px square.
        imageOptionsBuilder.setSize((int) (imgWH * 0.5), (int) (imgWH * 0.5));
        imageOptionsBuilder.setCacheThumbnail(true);
        imageOptionsBuilder.setImageScaleType(ImageView.ScaleType.CENTER_CROP);
        imageOptions = imageOptionsBuilder.build();
        mGridView.setOnItemClickListener(this);
        // initView() has already bound the bar views these two calls use. initConfig() runs first
        // so changeOptions() sees the final bar visibility and sure label.
        initConfig();
        changeOptions();
    }

    @Override
    public void onViewComplete() {
        super.onViewComplete();
        // Items are added only once the view is complete, after init() has set imgWH, imageOptions
        // and mConfig for binding.
        getAbsAdapter().add(mScanFolder.getDatas());
    }

    /**
     * 按照配置初始化配置条件
     */
    private void initConfig() {
        btnSure.setText(mConfig.getSureText());
        ImagePreviewActivity.GalleryType galleryType = mConfig.getGalleryType();
        // Overrides the VISIBLE set in initView(); only multi-select mode shows the options bar.
        mGalleryOptionsBar.setVisibility(galleryType == SELECT_MULTI ? View.VISIBLE : View.GONE);
    }

    private void initView() {
        mGalleryOptionsBar = findViewById(R.id.gallery_options_bar);
        btnPreview = (TextView) findViewById(R.id.preview);
        btnEdit = (TextView) findViewById(R.id.edit);
        cbOriginalImage = (CheckBox) findViewById(R.id.original_image);
        btnSure = (TextView) findViewById(R.id.sure);

        btnPreview.setOnClickListener(this);
        btnEdit.setOnClickListener(this);
        cbOriginalImage.setOnCheckedChangeListener(this);
        btnSure.setOnClickListener(this);
        btnSure.setOnLongClickListener(this);

        // initConfig() runs later and hides the bar again for modes other than multi-select.
        mGalleryOptionsBar.setVisibility(View.VISIBLE);
    }


    /**
     * Uptimes of the last two title clicks, oldest first.
     */
    private long[] mHits = new long[2];

    public void doubleClick() {
        System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);//实现左移，然后最后一个位置更新距离开机的时间，如果最后一个时间和最开始时间小于500毫秒，即两次点击
        mHits[mHits.length - 1] = SystemClock.uptimeMillis();
        // Example: clicks at 1000 and 1300 ms give {1000, 1300}, and 1000 >= about 800, so the
        // grid jumps to the first row. A third click at 2000 gives {1300, 2000}, and 1300 < 1500,
        // so nothing happens.
        if (mHits[0] >= (SystemClock.uptimeMillis() - 500)) {
            mGridView.getPullView().setSelection(0);
        }
    }

    @Override
    public void onTitleClick(View view) {
        super.onTitleClick(view);
        doubleClick();//双击回到首行
    }

    @Override
    public void onRightItemClick(View v, int position) {
        super.onRightItemClick(v, position);
        // Position 0 is the cancel item set in onViewCreated. It broadcasts the cancel action
        // before closing with the exit animation.
        if (position == 0) {
            sendBroadcastMessage("GalleryListActivity_broadcast_cancel");
            onBackPressed();
        }
    }

    private void loadImg(final LoadVideoThumbnailTask mLoadThumbnailTask, final String path) {
        // The thumbnail task runs through Utils' multi-thread executor with the path as its only
        // argument.
        Utils.multiThreadAsyncTask(mLoadThumbnailTask, new String[]{path});
    }

    @Override
    public Holder onMakeViewHolder(ViewGroup parent, int position, final int viewType) {
        // Every view type inflates the same cell layout.
        Holder viewHolder = new Holder(BaseData.get().inflate(R.layout.f_item_gallery_file), viewType);

        return viewHolder;
    }

    @Override
    public void onBindItemView(final Holder holder, int position, final BeanScan data, final int viewType) {
        // Fixes the image to an imgWH square; the same params are reused for the selection shadow
        // below.
        FrameLayout.LayoutParams lps = new FrameLayout.LayoutParams(imgWH, imgWH);
        holder.image.setLayoutParams(lps);

        final String path = data.getPath();
        if (mScanFolder.getResType() == VIDEO) {
            holder.duration.setVisibility(View.VISIBLE);
            // The cast applies to getDuration() before the division, so 65000 ms becomes 65
            // seconds before formatting.
            holder.duration.setText(StringUtils.formatTime((int) ((BeanScanVideo) data).getDuration() / 1000));
        } else {
            holder.duration.setVisibility(View.GONE);
            // Cleared explicitly because recycled cells may still carry a previous video's
            // duration.
            holder.duration.setText("");
        }

        //不是GIF图片就不添加 GIF 标记
        if (data instanceof BeanScanImage && ((BeanScanImage) data).isGif()) {
            holder.format.setVisibility(View.VISIBLE);
            holder.format.setText("GIF");
        } else {
            holder.format.setVisibility(View.GONE);
            holder.format.setText("");
        }

        //设定选择属性
        if (mConfig.getGalleryType() == SELECT_MULTI) {//如果不是多选的话就不必去做这些操作
            // Selections go into the activity-wide folder, so they persist across folders and
            // screens.
            final BeanScanFolder folder = GalleryActivity.getImageFolder();
            final File file = new File(path);
            // Builds a fresh entry from the file's path, date, name and size so it can be looked
            // up in the selection list by contains, remove and indexOf.
            final BeanScan selected = new BeanScan();
            selected.setPath(path);
            selected.setDate(file.lastModified());
            selected.setName(file.getName());
            selected.setSize(file.length());
            //判断是否已经选中了图片
            final boolean isChecked = folder.getDatas().contains(selected);
            //点击选择或取消选择
            holder.selectClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If the selection already holds images and this item is a video, a dialog
                    // refuses the choice, so photos and videos are never mixed.
                    if (folder.getResType() == IMAGE && data.getResType() == VIDEO) {
                        InteractionDialog dialog = new InteractionDialog(GalleryListActivity.this);
                        dialog.setRightBtnText(getString(R.string.sure));
                        dialog.setMessageText(getString(R.string.not_meanwhile_selected_photo_and_video));
                        dialog.show();
                        return;
                    }
                    // isChecked is captured at bind time. The BROADCAST_CHANGE sent below triggers
                    // a rebind that gives this listener a fresh value.
                    if (!isChecked) {
                        // Example: with a limit of 9 and 9 already selected, a dialog names the
                        // limit and nothing is added.
                        if (folder.getDatas().size() >= mConfig.getMultipleSelectNumber()) {
                            InteractionDialog dialog = new InteractionDialog(GalleryListActivity.this);
                            dialog.setRightBtnText(getString(R.string.sure));
                            dialog.setMessageText(String.format(getString(R.string.only_selected_xxx_pic), mConfig.getMultipleSelectNumber() + ""));
                            dialog.show();
                            return;
                        }
                        if (folder.getDatas().size() <= 0) {
                            // The first pick fixes the selection's resource type to this folder's
                            // type.
                            folder.setResType(mScanFolder.getResType());
                        }
                        folder.getDatas().add(selected);
                        // Keeps a running byte total of the selected files, shown next to the
                        // original-image checkbox.
                        folder.setSize(folder.getSize() + file.length());
                    } else {
                        folder.getDatas().remove(selected);
                        holder.select.setText("");
                        folder.setSize(folder.getSize() - file.length());
                        if (folder.getDatas().size() <= 0) {
                            // An emptied selection drops its type, so the next pick may be either
                            // images or videos.
                            folder.setResType(null);
                        }
                    }
                    // Drives changeOptions() and a full rebind, which updates the shadow, the
                    // badge and the numbering of every cell.
                    sendBroadcastMessage(BROADCAST_CHANGE);
                }
            });

            holder.shadow.setLayoutParams(lps);
            holder.select.setBackgroundResource(isChecked ? R.drawable.f_gallery_image_select_checked : R.drawable.f_gallery_image_select_normal);
            //只有图片可选择
            holder.selectClick.setVisibility(mScanFolder.getResType() == IMAGE ? View.VISIBLE : View.GONE);
            holder.select.setVisibility(mScanFolder.getResType() == IMAGE ? View.VISIBLE : View.GONE);
            holder.shadow.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            // The badge shows the 1-based selection order; the third item picked shows "3".
            holder.select.setText(isChecked ? (folder.getDatas().indexOf(selected) + 1) + "" : "");
        }
        // Videos get thumbnails from a background task; images go through ImageUtils with the
        // half-size options.
        if (mScanFolder.getResType() == VIDEO) loadImg(new LoadVideoThumbnailTask(holder.image), path);
        else ImageUtils.get().display(holder.image, path, imageOptions);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The same mixed-type guard as the select control, applied to opening a preview.
        if (GalleryActivity.getImageFolder().getResType() == IMAGE && getAbsAdapter().getItemData(position).getResType() == VIDEO) {
            InteractionDialog dialog = new InteractionDialog(this);
            dialog.setRightBtnText(getString(R.string.sure));
            dialog.setMessageText(getString(R.string.not_meanwhile_selected_photo_and_video));
            dialog.show();
        } else {
            Intent intent = new Intent();
            if (mScanFolder.getResType() == VIDEO) {
                intent.setClass(this, VideoPreviewActivity.class);
                intent.putExtra("config", mConfig);
                intent.putExtra("intent_data", getAbsAdapter().getItemData(position).getPath());
            } else {
                intent.setClass(this, ImagePreviewActivity.class);
                // Starting point for the preview animation: the tapped cell's position shifted
                // back by one cell size.
                intent.putExtra("animationX", (view.getX() - view.getWidth()));
                intent.putExtra("animationY", (view.getY() - view.getHeight()));
                // Sets the folder and tapped position on mConfig itself, so they stay on it after
                // the preview starts.
                mConfig.setData(mScanFolder);
                mConfig.setPosition(position);
                intent.putExtra("config", mConfig);
            }
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.preview) {
            Intent intent = new Intent(this, ImagePreviewActivity.class);
            intent.putExtra("animationX", 0.0f);
            intent.putExtra("animationY", (v.getY() - v.getHeight()));
            BeanScanFolder folder = GalleryActivity.getImageFolder();
            ImagePreviewActivity.Config config = new ImagePreviewActivity.Config();
            // Works on a copy so the data and position set here do not change mConfig.
            config = mConfig.copy();
            //对于挑选多张的资源
            config.setPosition(folder.getDatas().size() - 1);
            config.setData(folder);
            intent.putExtra("config", config);
            startActivity(intent);
        } else if (id == R.id.sure) {
            // Raw paths are sent when the config forces originals or the user ticked the checkbox.
            // Otherwise CompressImageTask runs first and its output paths are broadcast.
            if (mConfig.isMustOriginal() || GalleryActivity.getImageFolder().isOriginalImage()) {
                Intent intentSelected = new Intent();
                ArrayList<String> selecteds = new ArrayList<>();
                for (int i = 0; i < GalleryActivity.getImageFolder().getDatas().size(); i++) {
                    selecteds.add(GalleryActivity.getImageFolder().getDatas().get(i).getPath());
                }
                intentSelected.putExtra("intent_data", selecteds);
                sendBroadcastMessage(intentSelected, "GalleryListActivity_broadcast_selected");
            } else {
                new CompressImageTask<BeanScan>().compress(this, GalleryActivity.getImageFolder(), new CompressImageTask.OnCompressListener() {
                    @Override
                    public void compress(ArrayList<String> files) {
                        Intent intentSelected = new Intent();
                        intentSelected.putExtra("intent_data", files);
                        sendBroadcastMessage(intentSelected, "GalleryListActivity_broadcast_selected");
                    }
                });
            }
        }
    }

    @Override
    public void onBroadcastMessage(Context context, Intent intent, String action) {
        super.onBroadcastMessage(context, intent, action);
        switch (action) {
            // A finished selection from this or another screen closes this list.
            case "GalleryListActivity_broadcast_selected":
                finish();
                break;
            case GalleryListActivity.BROADCAST_CHANGE:
                changeOptions();
                // The rebind is needed because each cell's checked state and badge number are
                // computed only during binding.
                getAbsAdapter().notifyDataSetChanged();
                break;
        }
    }

    /**
     * 改变按钮状态
     */
    private void changeOptions() {
        BeanScanFolder imageFolder = GalleryActivity.getImageFolder();
        // True when at least one item is selected.
        boolean selected = imageFolder.getDatas().size() > 0 ? true : false;
        btnPreview.setEnabled(selected);
        // Edit is enabled only when exactly one non-video item is selected.
        btnEdit.setEnabled(selected && imageFolder.getDatas().size() <= 1 && imageFolder.getResType() != VIDEO);
        boolean originalImage = mConfig.isMustOriginal();
        // When originals are forced, the checkbox is locked on. Its change listener then also
        // marks the shared folder as original.
        if (mConfig.isMustOriginal()) {
            cbOriginalImage.setEnabled(false);
            cbOriginalImage.setChecked(true);
        }
        // Enabled only when something is selected and originals are not forced.
        cbOriginalImage.setEnabled(selected && !originalImage);
        btnSure.setEnabled(selected);

        String label = getResources().getString(R.string.original_image);
        // With nothing selected, only the forced state shows. Otherwise it shows forced or the
        // user's stored choice. setChecked fires onCheckedChanged when the state changes, which
        // writes the value back to the folder.
        cbOriginalImage.setChecked(selected ? originalImage || GalleryActivity.getImageFolder().isOriginalImage() : originalImage);
        // When checked with a selection, the label is followed by the formatted total size in
        // parentheses.
        cbOriginalImage.setText(selected && cbOriginalImage.isChecked() ? (label + "(" + IOUtils.get().formetFileSize(GalleryActivity.getImageFolder().getSize()) + ")") : label);
        // With three items selected, the sure text is followed by "(3)".
        btnSure.setText(selected ? (mConfig.getSureText() + "(" + imageFolder.getDatas().size() + ")") : mConfig.getSureText());
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Stores the choice in the shared folder, where the sure click and changeOptions() read
        // it. This also runs when changeOptions() calls setChecked.
        String label = getResources().getString(R.string.original_image);
        //赋值是否转换为原图
        GalleryActivity.getImageFolder().setOriginalImage(isChecked);
        compoundButton.setText(isChecked ? (label + "(" + IOUtils.get().formetFileSize(GalleryActivity.getImageFolder().getSize()) + ")") : label);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        //关场动画
        animation(AnimationType.ANIMATION_ACTIVITY_HORIZONTAL_SIDE, false);
    }


    @Override
    public boolean onLongClick(View v) {
        // A long press on sure in multi-select asks before clearing the whole selection, showing
        // its current count.
        if (v.getId() == R.id.sure && mConfig.getGalleryType() == SELECT_MULTI) {
            mClearDialog.setMessageText(String.format(getString(R.string.gallery_selected_cancel_tip), String.valueOf(GalleryActivity.getImageFolder().getCount())));
            mClearDialog.setBtnLeftText(getString(R.string.cancel));
            mClearDialog.setRightBtnText(getString(R.string.sure));
            mClearDialog.setOnRightListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the selection, then broadcasts so the bar and every cell refresh.
                    GalleryActivity.getImageFolder().clearData();
                    sendBroadcastMessage(BROADCAST_CHANGE);
                    mClearDialog.dismiss();
                }
            });
            mClearDialog.show();
            // Returning true consumes the long press, so no click on sure follows.
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed here so a showing dialog does not outlive the activity's window.
        if (mClearDialog.isShowing()) mClearDialog.dismiss();
    }

    /**
     * Caches the views of one grid cell: the select badge, duration label, format tag, image,
     * shadow overlay shown when selected, and the select touch target.
     */
    public static class Holder extends ViewHolder {

        TextView select, duration, format;
        ImageView image;
        View shadow, selectClick;

        public Holder(View itemView, int viewType) {
            super(itemView, viewType);
            select = (TextView) itemView.findViewById(R.id.select);
            duration = (TextView) itemView.findViewById(R.id.duration);
            format = (TextView) itemView.findViewById(R.id.format);
            image = (ImageView) itemView.findViewById(R.id.image);
            shadow = itemView.findViewById(R.id.shadow);
            selectClick = itemView.findViewById(R.id.select_click);
        }
    }
}
