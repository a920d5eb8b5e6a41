/*
 * Shows the device's media as a list of folders and opens the chosen folder in
 * GalleryListActivity. onViewCreated reads the config from the intent and starts LoadMediaTask,
 * which scans on a background thread according to the config's resource type. It adds a "Lately"
 * folder holding the newest non-video items, sorts each folder's items and the folders, renames
 * known folders and hands the list to the adapter. The scanned folder is static and shared, and it
 * is cleared both on create and on destroy. Cancel and selection broadcasts close this screen.
 */
package com.mivovel.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.mivovel.R;
import com.mivovel.app.BaseActivity;
import com.mivovel.bean.BaseData;
import com.mivovel.bean.BeanScan;
import com.mivovel.bean.BeanScanFolder;
import com.mivovel.bean.Path;
import com.mivovel.enumerate.AnimationType;
import com.mivovel.io.ScanSdData;
import com.mivovel.io.StringUtils;
import com.mivovel.media.ImageUtils;
import com.mivovel.task.LoadVideoThumbnailTask;
import com.mivovel.utils.Utils;
import com.mivovel.view.TextView;
import com.mivovel.view.pull.PullListView;
import com.mivovel.window.hint.ProgressMessageDialog;
import com.mivovel.xutils.image.ImageOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 相册文件夹列表
 */
public class GalleryActivity extends BaseActivity<ListView, GalleryActivity.Holder, BeanScanFolder> implements android.widget.AdapterView.OnItemClickListener
{
    /**
     * Carries the ImagePreviewActivity.Config from the caller, and onItemClick passes it on
     * unchanged to GalleryListActivity.
     */
    public static final String INTENT_FLAG_CONFIG                       = "config";
    /**
     * Both this action and the next one make onBroadcastMessage finish the screen.
     */
    public static final String BROADCAST_CANCEL                         = "GalleryListActivity_broadcast_cancel";
    public static final String BROADCAST_IMAGE_SELECTED                 = "GalleryListActivity_broadcast_selected";

    private LoadMediaTask                                               mLoadMediaTask;
    private ImagePreviewActivity.Config                                 mConfig;
    private PullListView                                                mRefreshListView;
    private ProgressMessageDialog                                       mLoadMessageDialog;

    private ImageOptions                                                imageOptions;
    /**
     * Static, so every instance of this screen shares it through getImageFolder; onCreatePre and
     * onDestroy both clear it.
     */
    private static BeanScanFolder                                       mImageFolder = new BeanScanFolder();
    private static BeanScan                                             mImageSingle = new BeanScan();

    /**
     * Holds the times of the last two title taps, oldest first, for doubleClick.
     */
    private long[]                                                      mHits        = new long[2];

    @Override protected void onCreatePre(Bundle savedInstanceState)
    {
        super.onCreatePre(savedInstanceState);

        setTranslucentStatus();
        setStateBarColor(0x30000000);
        setContentView(R.layout.f_activity_gallery);

        mImageFolder.clearAll();
        animation(AnimationType.ANIMATION_ACTIVITY_HORIZONTAL_SIDE, true);
    }

    @Override protected void onViewCreated(Bundle savedInstanceState)
    {
        setTitle(getString(R.string.gallery_select));
        setSlideBack(true);
        setBack(null);
        setRightA(R.string.cancel);

        // doInBackground reads the resource type from this config, so it has to be set before
        // scanMedia is called below.
        mConfig = (ImagePreviewActivity.Config) getIntent().getSerializableExtra(INTENT_FLAG_CONFIG);

        mRefreshListView = (PullListView) getPullView();
        mRefreshListView.setEmptyDrawable(R.drawable.ic_pull_empty_data);   // Pull - 空数据
        mRefreshListView.setEmptyLabel(getString(R.string.not_photo_or_video));
        mRefreshListView.setOnEmptyClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                scanMedia();
            }
        });
        mRefreshListView.setOnItemClickListener(this);
        // Multiplying the default friction by 8 makes a fling on the folder list slow down and
        // stop sooner.
        getAdapterView().setFriction(ViewConfiguration.getScrollFriction() * 8);

        ImageOptions.Builder imageOptionsBuilder = ImageUtils.get().getImageOptionsBuilder();
        imageOptionsBuilder.setLoadingDrawableId(0);
        imageOptionsBuilder.setFailureDrawableId(R.drawable.f_ic_gallery_loading);
        imageOptionsBuilder.setPlaceholderScaleType(ImageView.ScaleType.CENTER_CROP);
        // Decodes thumbnails at 68% of the folder thumbnail dimension, truncated: a dimension of
        // 100px gives 68px.
        int sizeImage = (int) (getResources().getDimensionPixelSize(R.dimen.thumbnail_gallery_folder) * 0.68);
        imageOptionsBuilder.setSize(sizeImage, sizeImage);
        imageOptionsBuilder.setImageScaleType(ImageView.ScaleType.CENTER_CROP);
        imageOptions = imageOptionsBuilder.build();

        scanMedia();
    }

    /**
     * Shifts the tap window left and records the current time. If the older tap is within 500 ms,
     * the list jumps to the top: taps at 1000 and 1400 ms give 1000 >= 900, so it scrolls, while
     * taps at 1000 and 1600 ms do not.
     */
    public void doubleClick()
    {
        System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
        mHits[mHits.length - 1] = SystemClock.uptimeMillis();
        if (mHits[0] >= SystemClock.uptimeMillis() - 500) mRefreshListView.getPullView().setSelection(0);
    }

    @Override public void onTitleClick(View view)
    {
        super.onTitleClick(view);
        doubleClick();
    }

    @Override public void onRightItemClick(View v, int type)
    {
        super.onRightItemClick(v, type);

        switch (type)
        {
            // Type 0 goes back with the slide-out animation from onBackPressed; every other type
            // is ignored.
            case 0:
                onBackPressed();
                break;

            default:
                break;
        }
    }

    public static BeanScan getImageSingle()
    {
        return mImageSingle;
    }

    public static BeanScanFolder getImageFolder()
    {
        return mImageFolder;
    }

    public void scanMedia()
    {
        // A new scan starts only when none is running. isRunning is true from onPreExecute until
        // onPostExecute or kill, so repeated taps on the empty view do not stack scans.
        if (mLoadMediaTask == null || !mLoadMediaTask.isRunning())
        {
            mLoadMediaTask = new LoadMediaTask();
            Utils.multiThreadAsyncTask(mLoadMediaTask);
        }
    }

    @Override protected void onDestroy()
    {
        // The loading dialog is dismissed while the activity is still alive, so it is not left
        // attached to a finished window.
        showProgressDialog(false);
        mLoadMessageDialog = null;

        super.onDestroy();

        // With cancel(true), AsyncTask skips onPostExecute, so a scan that finishes late does not
        // touch the adapter of a destroyed screen.
        if (mLoadMediaTask != null) mLoadMediaTask.kill();

        getImageFolder().clearAll();
    }

    @Override public void onBroadcastMessage(Context context, Intent intent, String action)
    {
        super.onBroadcastMessage(context, intent, action);

        switch (action)
        {
            case BROADCAST_CANCEL:
                finish();
                break;

            case BROADCAST_IMAGE_SELECTED:
                finish();
                break;

            // This action is accepted but handled as a no-op.
            case "GalleryListActivity_broadcast_change":
                break;
        }
    }

    @Override public Holder onMakeViewHolder(ViewGroup parent, int position, int viewType)
    {
        return new Holder(BaseData.get().inflate(R.layout.f_item_gallery_folder), viewType);
    }

    @Override public void onBindItemView(Holder holder, int position, final BeanScanFolder data, int viewType)
    {
        final String path = data.getTopPath();

        // Video folders get their cover from LoadVideoThumbnailTask on the thread pool, and other
        // folders load through ImageUtils with the shared imageOptions.
        if (data.getResType() == BeanScanFolder.ResType.VIDEO) loadImg(new LoadVideoThumbnailTask(holder.image), path);
        else ImageUtils.get().display(holder.image, path, imageOptions);
        // Rows are recycled, so both branches set the background: empty folders get a flat light
        // colour, and the others get back the original background saved in Holder.
        if (data.getCount() <= 0) holder.getRootView().setBackgroundDrawable(new ColorDrawable(0xfffafafa));
        else holder.getRootView().setBackgroundDrawable(holder.background);
        // Builds the row label as the name and the count, for example "Camera (12)".
        holder.name.setText(data.getName() + " (" + data.getCount() + ")");
    }

    private void loadImg(LoadVideoThumbnailTask task, String videoPath)
    {
        Utils.multiThreadAsyncTask(task, videoPath);
    }

    @Override
    public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id)
    {
        Intent intent = new Intent(this, GalleryListActivity.class);

        BeanScanFolder bean = (BeanScanFolder) getAbsAdapter().getItemData(position);
        // Folders with no items do not open.
        if (bean.getCount() > 0)
        {
            intent.putExtra("intent_data", bean);
            intent.putExtra(INTENT_FLAG_CONFIG, mConfig);
            startActivity(intent);
        }
    }

    /**
     * Creates the dialog lazily on first use, then only shows or dismisses it when its state
     * differs from what is asked.
     */
    private void showProgressDialog(boolean isShow)
    {
        if (mLoadMessageDialog == null)
        {
            mLoadMessageDialog = new ProgressMessageDialog(this);
            mLoadMessageDialog.setMessage(getString(R.string.in_loading));
        }

        if (isShow)
        {
            if (!mLoadMessageDialog.isShowing())
            {
                mLoadMessageDialog.show();
            }
        }
        else
        {
            if (mLoadMessageDialog.isShowing())
            {
                mLoadMessageDialog.dismiss();
            }
        }
    }

    @Override public void onBackPressed()
    {
        super.onBackPressed();
        animation(AnimationType.ANIMATION_ACTIVITY_HORIZONTAL_SIDE, false);
    }

    /**
     * 布局与数据绑定类
     */
    public static class Holder extends com.mivovel.adapter.ViewHolder
    {
        ImageView image;
        TextView  name;
        Drawable  background;

        public Holder(View root, int layoutId)
        {
            super(root, layoutId);
            // Saved so onBindItemView can restore it after a recycled row was painted with the
            // empty-folder colour.
            background = root.getBackground();
            image = (ImageView) root.findViewById(R.id.image);
            name  = (TextView) root.findViewById(R.id.name);
        }
    }

    private class LoadMediaTask extends AsyncTask<Void, Void, ArrayList<BeanScanFolder>>
    {
        private boolean isRunning;

        public boolean isRunning()
        {
            return isRunning;
        }

        /**
         * Clears the flag at once, so scanMedia may start a fresh task even if the cancelled one
         * has not stopped yet.
         */
        public void kill()
        {
            isRunning = false;

            if (!isCancelled()) cancel(true);
        }

        @Override protected void onPreExecute()
        {
            super.onPreExecute();

            isRunning = true;
            showProgressDialog(isRunning);
        }

        @Override protected ArrayList<BeanScanFolder> doInBackground(Void... voids)
        {
            boolean isImageAndVideo = mConfig.getResType() == BeanScanFolder.ResType.IMAGE_AND_VIDEO;
            boolean isAudio         = mConfig.getResType() == BeanScanFolder.ResType.AUDIO;

            ArrayList<BeanScanFolder> allImageFolder;

            // IMAGE_AND_VIDEO uses the combined scan, AUDIO scans nothing, and any other type
            // scans by that type. With AUDIO the list holds only the "Lately" folder added below.
            if (isImageAndVideo)
            {
                allImageFolder = ScanSdData.get().scanImagesAndVideos();
            }
            else if (!isAudio)
            {
                allImageFolder = ScanSdData.get().scan(mConfig.getResType());
            }
            else
            {
                allImageFolder = new ArrayList<>();
            }

            // The synthetic folder is marked custom and set up with the folder "/Lately". The
            // loops below pick it out by the name "Lately" and by the custom flag.
            BeanScanFolder imageLately = new BeanScanFolder();
            imageLately.setCustom(true);
            imageLately.setFolder("/Lately");
            allImageFolder.add(imageLately);

            ArrayList<BeanScan> allImage = new ArrayList<>();

            // Collects every item into allImage before any sorting; allImage gets its own sort
            // later. Each folder's items are put newest first, and "Lately" is still empty at this
            // point.
            for (BeanScanFolder imageFolder : allImageFolder)
            {
                ArrayList<BeanScan> list = imageFolder.getDatas();

                allImage.addAll(list);
                Collections.sort(list, new ScanComparator());
            }

            // Each non-empty folder takes its cover path and id from its newest item.
            for (BeanScanFolder imageFolder : allImageFolder)
            {
                ArrayList<BeanScan> list = imageFolder.getDatas();

                if (list.size() > 0)
                {
                    BeanScan imageSingle = list.get(0);
                    imageFolder.setTopPath(imageSingle.getPath());
                    imageFolder.setId(imageSingle.getId());
                }
            }

            // Folders are sorted before the renaming loop, so the comparator still sees the raw
            // scan paths and the "Lately" name.
            Collections.sort(allImageFolder, new ScanFolderComparator());

            for (BeanScanFolder temp : allImageFolder)
            {
                if (temp.isCustom())
                {
                    if ("Lately".equals(temp.getName()))
                    {
                        Collections.sort(allImage, new ScanComparator());
                        // 最近照片最多收集100条，不含视频
                        for (int i = 0; i < allImage.size(); i++)
                        {
                            if (temp.getDatas().size() != 100)
                            {
                                if (allImage.get(i).getResType() != BeanScanFolder.ResType.VIDEO) ((ArrayList) temp.getDatas()).add(allImage.get(i));
                            }
                            else
                            {
                                break;
                            }
                        }

                        if (temp.getDatas().size() > 0)
                        {
                            BeanScan imageSingle = (BeanScan) temp.getDatas().get(0);
                            temp.setId(imageSingle.getId());
                            temp.setTopPath(imageSingle.getPath());
                        }
                        temp.setFolder("/" + getString(R.string.lately_photo));
                    }
                    else if ("Video".equals(temp.getName()))
                    {
                        temp.setFolder("/" + getString(R.string.local_video));
                    }

                    // Custom folders are never matched against camera or screenshot paths.
                    continue;
                }

                // Each path goes through the same trim and "//"-to-"/" step as the folder path, so
                // they are compared in one form.
                String DCIM        = StringUtils.trim(Path.get().SDCARD_CAMERA, "/").replace("//", "/");
                String SCREENSHOTS = StringUtils.trim(Path.get().SDCARD_SCREENSHOTS, "/").replace("//", "/");
                String SCCAPTURE   = StringUtils.trim(Path.get().SDCARD_SCREENSHOTS_SM, "/").replace("//", "/");
                String temp2       = StringUtils.trim(temp.getFolder(), "/").replace("//", "/");

                if (DCIM.equals(temp2))
                {
                    temp.setFolder(getString(R.string.camera));
                    continue;
                }

                if (SCREENSHOTS.equals(temp2))
                {
                    temp.setFolder(getString(R.string.screenshot));
                    continue;
                }

                // The second screenshot location gets the same label. As the last check, it needs
                // no continue.
                if (SCCAPTURE.equals(temp2))
                {
                    temp.setFolder(getString(R.string.screenshot));
                }
            }

            // Finds the renamed "Lately" folder through indexOf with a probe that has the same
            // folder string, and drops it when it holds nothing, for example with AUDIO or with no
            // photos.
            BeanScanFolder temp1 = new BeanScanFolder();
            temp1.setFolder("/" + getString(R.string.lately_photo));

            int index = allImageFolder.indexOf(temp1);
            if (index != -1)
            {
                temp1 = allImageFolder.get(index);
                if (temp1 != null) if (temp1.getCount() <= 0) allImageFolder.remove(index);
            }

            return allImageFolder;
        }

        @Override protected void onPostExecute(ArrayList<BeanScanFolder> datas)
        {
            super.onPostExecute(datas);

            isRunning = false;

            // datas is never null here, because doInBackground always returns a list.
            getAbsAdapter().add(datas);
            mRefreshListView.showEmptyView(datas.size() <= 0);
            showProgressDialog(isRunning);
        }

        private class ScanComparator implements Comparator<BeanScan>
        {
            /**
             * Sorts newest first, with equal dates ordered by name ascending: dates 5 and 3 put
             * the item dated 5 first.
             */
            @Override public int compare(BeanScan bean1, BeanScan bean2)
            {
                if (bean1.getDate() > bean2.getDate())
                {
                    return -1;
                }

                if (bean1.getDate() < bean2.getDate())
                {
                    return 1;
                }

                return bean1.getName().compareTo(bean2.getName());
            }

        }

        private class ScanFolderComparator implements Comparator<BeanScanFolder>
        {
            /**
             * Puts custom folders first. "Lately" leads among them and the other custom folders
             * follow by name. Among scanned folders, the camera folder comes first, then
             * screenshots, then newer dates, then names. If both folders are custom and bean1 is
             * "Lately", the result is -1.
             */
            @Override public int compare(BeanScanFolder bean1, BeanScanFolder bean2)
            {
                if (bean1.isCustom() && bean2.isCustom())
                {
                    if (!"Lately".equals(bean1.getName()))
                    {
                        if ("Lately".equals(bean2.getName()))
                        {
                            return 1;
                        }
                        else
                        {
                            return bean1.getName().compareTo(bean2.getName());
                        }
                    }

                    return -1;
                }

                if (bean1.isCustom() && !bean2.isCustom())
                {
                    return -1;
                }

                if (!bean1.isCustom() && bean2.isCustom())
                {
                    return 1;
                }

                String DCIM        = StringUtils.trim(Path.get().SDCARD_CAMERA, "/").replace("//", "/");
                String SCREENSHOTS = StringUtils.trim(Path.get().SDCARD_SCREENSHOTS, "/").replace("//", "/");
                String temp3       = StringUtils.trim(bean1.getFolder(), "/").replace("//", "/");
                String temp4       = StringUtils.trim(bean2.getFolder(), "/").replace("//", "/");

                if (DCIM.equals(temp3))
                {
                    return -1;
                }

                if (DCIM.equals(temp4))
                {
                    return 1;
                }

                if (SCREENSHOTS.equals(temp3))
                {
                    return -1;
                }

                if (SCREENSHOTS.equals(temp4))
                {
                    return 1;
                }

                if (bean1.getDate() > bean2.getDate())
                {
                    return -1;
                }

                if (bean1.getDate() < bean2.getDate())
                {
                    return 1;
                }

                return bean1.getName().compareTo(bean2.getName());
            }

        }

    }
}
