/*
 * Pager adapter that shows each image URL or path in its list as a zoomable PhotoView on its own
 * page. Each page is built in code: a full-size FrameLayout holding the PhotoView and a centered
 * overlay with a spinner and percentage text. The image loads through ImageUtils with progress
 * callbacks. These show the overlay only for non-local sources and hide it once loading ends. The
 * tap and long-click listeners given to the constructor are attached to every PhotoView.
 */
package com.mivovel.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.mivovel.R;
import com.mivovel.bean.BaseData;
import com.mivovel.io.IOUtils;
import com.mivovel.media.ImageUtils;
import com.mivovel.view.TextView;
import com.mivovel.view.photoview.PhotoView;
import com.mivovel.view.photoview.PhotoViewAttacher.OnViewTapListener;
import com.mivovel.xutils.common.Callback;
import com.mivovel.xutils.image.ImageOptions;

public class ImagePreviewAdapter extends PagerAdapter<String> {

    private OnViewTapListener onClickListener;
    private OnLongClickListener onLongClickListener;
    /**
     * Built once in the constructor and shared by every page.
     */
    private ImageOptions options;
    private IOUtils mIoUtils;

    public ImagePreviewAdapter() {
        this(null, null);
    }

    public ImagePreviewAdapter(OnViewTapListener onClick) {
        this(onClick, null);
    }

    public ImagePreviewAdapter(OnLongClickListener onLongClick) {
        this(null, onLongClick);
    }

    /**
     * Either listener may be null; the three shorter constructors pass null for whichever one they
     * omit.
     */
    public ImagePreviewAdapter(OnViewTapListener onClick, OnLongClickListener onLongClick) {
        onClickListener = onClick;
        onLongClickListener = onLongClick;
        ImageOptions.Builder builder = ImageUtils.get().getImageOptionsBuilder();
        // Load options: no animation, GIFs not ignored, no loading or failure drawable (id 0), no
        // cached thumbnail, and center-crop scaling.
        builder.setAnimation(null);
        builder.setIgnoreGif(false);
        builder.setFailureDrawableId(0);
        builder.setLoadingDrawableId(0);
        builder.setCacheThumbnail(false);
        builder.setImageScaleType(ImageView.ScaleType.CENTER_CROP);
        options = builder.build();
        mIoUtils = IOUtils.get();
    }

    @Override
    public View createView(int position, ViewGroup parent, String data) {
        return makeViewLayout(parent, position);
    }

    private View makeViewLayout(ViewGroup parent, int position) {
        Context context = parent.getContext();
        final FrameLayout layout = new FrameLayout(context);
        // The page's id and the PhotoView's tag both carry the list index. -1 and -2 are
        // MATCH_PARENT and WRAP_CONTENT.
        layout.setId(position);
        layout.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        PhotoView contentView = new PhotoView(context);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-1, -1);
        contentView.setLayoutParams(lp);
        contentView.setTag(position);
        contentView.setOnViewTapListener(onClickListener);
        contentView.setOnLongClickListener(onLongClickListener);
        layout.addView(contentView);

        final FrameLayout load = new FrameLayout(context);
        lp = new FrameLayout.LayoutParams(-2, -2);
        lp.gravity = Gravity.CENTER;
        load.setLayoutParams(lp);
        ProgressBar loading = (ProgressBar) BaseData.get().getInflater()
                .inflate(R.layout.f_image_loading_progress, null);
        final TextView progress = new TextView(context);
        progress.setTextSize(13);
        progress.setTextColor(0xffeeeeee);
        progress.setShadowLayer(3, 3, 3, 0x50888888);
        lp = new FrameLayout.LayoutParams(-2, -2);
        lp.gravity = Gravity.CENTER;
        progress.setLayoutParams(lp);
        load.addView(loading);
        load.addView(progress);
        // The overlay starts hidden; only onWaiting for a non-local source shows it.
        load.setVisibility(View.GONE);
        layout.addView(load);
        final String imageUrl = getList().get(position);
        ImageUtils.get().display(contentView, imageUrl, options,
                new Callback.ProgressCallback<Drawable>() {

                    @Override
                    public void onWaiting() {
                        if (!mIoUtils.isLocalFile(imageUrl)) {
                            load.setVisibility(View.VISIBLE);
                            progress.setText("0%");
                        }
                    }

                    @Override
                    public void onStarted() {
                    }

                    // Example: 512 of 2048 bytes gives 100 * 512 / 2048 = 25, shown as 25%; the
                    // product is computed in long before the division.
                    @Override
                    public void onLoading(long total, long current, boolean isDownloading) {
                        // total may be unknown (0) when the server sends no content length
                        if (!mIoUtils.isLocalFile(imageUrl) && total > 0) {
                            progress.setText((int) (100 * current / total) + "%");
                        }
                    }

                    @Override
                    public void onSuccess(Drawable result) {
                        if (!mIoUtils.isLocalFile(imageUrl)) {
                            load.setVisibility(View.GONE);
                            progress.setText("100%");
                        }
                        // Keeps the loaded drawable in the page view's tag, so code holding the
                        // page can read the image back.
                        layout.setTag(result);
                    }

                    // Error, cancellation and onFinished all hide the overlay, so it doesn't stay
                    // visible once loading stops.
                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        load.setVisibility(View.GONE);
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        load.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFinished() {
                        load.setVisibility(View.GONE);
                    }

                });
        return layout;
    }

}
