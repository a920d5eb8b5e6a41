/*
 * Queries the Android media store for images, videos or audio on external storage and groups the
 * rows into one folder bean per parent directory. scan gets a filtered cursor from getCursor and
 * skips some rows: those with a blank path, a missing or empty file, and, for video and audio, a
 * duration that is not positive. It fills a bean from the cursor columns and adds it to the
 * matching folder, adding its size to the folder's total. scanImagesAndVideos runs scan for images
 * and then for videos, and appends one merged video folder. A lazily created singleton holds the
 * ContentResolver that the queries and the image thumbnail lookup share.
 */
package com.mivovel.io;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import com.mivovel.bean.BaseData;
import com.mivovel.bean.BeanScan;
import com.mivovel.bean.BeanScanAudio;
import com.mivovel.bean.BeanScanFolder;
import com.mivovel.bean.BeanScanImage;
import com.mivovel.bean.BeanScanVideo;
import com.mivovel.bean.MimeType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * SD卡扫描
 * 目前支持：
 * 1、图片
 * 2、视频
 * 3、音频
 */
@SuppressWarnings("unused")
public class ScanSdData {

    /**
     * Volatile is needed so the double-checked locking in get never hands another thread a partly
     * built instance.
     */
    private static volatile ScanSdData mScanSdData;
    private static Object mLook = new Object();
    private ContentResolver mContentResolver;

    /**
     * The shared context from BaseData must already be set before the first call to get, because
     * the resolver is taken here once and kept.
     */
    private ScanSdData() {
        mContentResolver = BaseData.get().getContext().getContentResolver();
    }

    /**
     * The first null check avoids locking after creation. The second check, made under the lock,
     * stops two threads that both saw null from building two instances.
     */
    public static ScanSdData get() {
        if (mScanSdData == null) {
            synchronized (mLook) {
                if (mScanSdData == null) {
                    mScanSdData = new ScanSdData();
                }
            }
        }
        return mScanSdData;
    }

    /**
     * Returns the first folder for which equals is true, so matching follows
     * BeanScanFolder.equals. If nothing matches, the loop ends holding the last element, or null
     * for an empty list. In scan, the folder was just added when absent, so a match always exists
     * there.
     */
    private BeanScanFolder indexFolder(ArrayList<BeanScanFolder> beans, BeanScanFolder bean) {
        BeanScanFolder folder = null;
        Iterator<BeanScanFolder> iterator = beans.iterator();
        while (iterator.hasNext()) {
            folder = iterator.next();
            if (folder.equals(bean)) {
                break;
            }
        }
        return folder;
    }

    /**
     * 扫描图片和视频
     */
    public ArrayList<BeanScanFolder> scanImagesAndVideos() {
        // Images are scanned first, so the image folders come first in the returned list.
        final ArrayList<BeanScanFolder> imageFolders = scan(BeanScanFolder.ResType.IMAGE);
        final ArrayList<BeanScanFolder> videoFolders = scan(BeanScanFolder.ResType.VIDEO);
        // The merged folder is added only when at least one video folder was found; otherwise only
        // image folders come back.
        if (videoFolders.size() > 0) {
            final BeanScanFolder folder = new BeanScanFolder();
            folder.setFolder("/Video");
            folder.setCustom(true);
            folder.setResType(BeanScanFolder.ResType.VIDEO);
            ArrayList<BeanScan> datas = new ArrayList<>();
            for (BeanScanFolder bean : videoFolders) {
                datas.addAll(bean.getDatas());
                // Folder sizes are summed. For example, video folders of 100 and 50 bytes give the
                // merged folder a size of 150.
                folder.setSize(folder.getSize() + bean.getSize());
                // The cover is the top path of the first video folder that has one.
                if (folder.getTopPath() == null) {
                    folder.setTopPath(bean.getTopPath());
                }
            }
            folder.setDatas(datas);
            imageFolders.add(folder);
        }
        return imageFolders;
    }

    /**
     * 扫描图片
     */
    public ArrayList<BeanScanFolder> scanImages() {
        return scan(BeanScanFolder.ResType.IMAGE);
    }

    /**
     * 扫描视频
     */
    public ArrayList<BeanScanFolder> scanVideos() {
        return scan(BeanScanFolder.ResType.VIDEO);
    }

    /**
     * 扫描音频
     */
    public ArrayList<BeanScanFolder> scanAudios() {
        return scan(BeanScanFolder.ResType.AUDIO);
    }

    /**
     * 扫描SD卡所有媒体文件
     * 在子线程中执行
     *
     * @param type <item>图片</item>
     *             <item>视频</item>
     *             <item>音频</item>
     * @return 返回所有文件列表
     */
    public ArrayList<BeanScanFolder> scan(BeanScanFolder.ResType type) {
        ArrayList<BeanScanFolder> folders = new ArrayList<>();
        MimeType mimeType = MimeType.get();
        // Rows arrive sorted by DATE_MODIFIED, so inside each folder the beans keep that order.
        Cursor cursor = getCursor(type, mimeType);

        // 扫描所有文件
        BeanScan bean = null;
        BeanScanFolder folder = null;
        while (cursor.moveToNext()) {
            String path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
            // Rows without a usable file path are skipped before any bean or folder is made.
            if (path == null || path.trim().equals("")) {
                continue;
            }
            File file = new File(path);
            if (!file.exists() || file.length() <= 0) {
                continue;
            }
            // 文件夹
            folder = new BeanScanFolder();
            folder.setResType(type);
            folder.setFolder(file.getParent());

            switch (type) {
                case IMAGE:
                    bean = new BeanScanImage();
                    BeanScanImage beanImage = (BeanScanImage) bean;
                    String suffix = StringUtils.getSuffix(path);
                    // Only files with a "gif" suffix are checked. The gif flag is set from
                    // comparing the header MimeType gives for that suffix with the header read
                    // from the file. An IOException leaves the flag at its default.
                    if (suffix != null && suffix.equals("gif")) {
                        try {
                            MimeType.Type mType = mimeType.getType(suffix, "image/");
                            beanImage.setGif(mType.getHeader() == mimeType.getFileHeader(file, mType));
                        } catch (IOException e) {
                        }
                    }
                    break;
                case VIDEO:
                    bean = new BeanScanVideo();
                    BeanScanVideo beanVideo = (BeanScanVideo) bean;
                    long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION));
                    // This continue applies to the while loop, so a video with zero or negative
                    // duration is dropped entirely. The audio case below behaves the same way.
                    if (duration > 0)
                        beanVideo.setDuration(duration);
                    else
                        continue;
                    break;
                case AUDIO:
                    bean = new BeanScanAudio();
                    BeanScanAudio beanAudio = (BeanScanAudio) bean;
                    duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION));
                    if (duration > 0)
                        beanAudio.setDuration(duration);
                    else
                        continue;
                    break;
            }
            // These columns are common to all three media types, so they are read once after the
            // type-specific bean has been built.
            bean.setName(cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME)));
            bean.setPath(path);
            bean.setSize(cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.SIZE)));
            bean.setDate(cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED)));
            bean.setWidth(cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns.WIDTH)));
            bean.setHeight(cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns.HEIGHT)));
            bean.setId(cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID)));
            bean.setResType(type);

            // A folder's id and cover path come from the first kept row in that directory.
            if (!folders.contains(folder)) {
                folder.setId(cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID)));
                folder.setTopPath(path);
                folders.add(folder);
            }

            // The kept folder instance is fetched here because the fresh folder may be a duplicate
            // that was never added. Size and data must go to the instance in the list.
            BeanScanFolder findFolder = indexFolder(folders, folder);
            findFolder.setSize(findFolder.getSize() + bean.getSize());
            findFolder.getDatas().add(bean); //添加到文件夹
        }
        // The cursor is closed only after every row has been consumed.
        cursor.close();

        return folders;
    }

    /**
     * Builds a query with one "= ?" placeholder per MIME type, joined by " or ". For three types
     * the selection becomes "mime_type= ? or mime_type= ? or mime_type= ?", and the mimes array
     * supplies the arguments in the same order.
     */
    private Cursor getCursor(BeanScanFolder.ResType type, MimeType mimeType) {
        Uri uri = null;
        String[] mimes = null;

        switch (type) {
            case IMAGE:
                uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                mimes = mimeType.getMimes("image/");
                break;
            case VIDEO:
                uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                mimes = MimeType.get().getMimes("video/");
                break;
            case AUDIO:
                uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                mimes = mimeType.getMimes("audio/");
                break;
        }

        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < mimes.length; i++) {
            buf.append(MediaStore.MediaColumns.MIME_TYPE + "= ?");
            if (i != mimes.length - 1) {
                buf.append(" or ");
            }
        }

        // A null projection returns all columns, which scan needs for DURATION, WIDTH and HEIGHT.
        return mContentResolver.query(uri, null, buf.toString(), mimes, MediaStore.MediaColumns.DATE_MODIFIED);
    }

    /**
     * Get video thumbnail
     */
    public Bitmap getVideoThumbnail(String path) {
        // May return null if no frame can be decoded; the null is passed straight back to the
        // caller.
        Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
        if (thumbnail != null) {
            // Extracting at the bitmap's own size with OPTIONS_RECYCLE_INPUT recycles the first
            // bitmap, so only the returned one is valid.
            thumbnail = ThumbnailUtils.extractThumbnail(thumbnail, thumbnail.getWidth(), thumbnail.getHeight(), ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }
        return thumbnail;
    }

    /**
     * Get image thumbnail
     */
    public Bitmap getImageThumbnail(int id) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDither = false;
        // RGB_565 stores 2 bytes per pixel instead of 4 and has no alpha channel.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return MediaStore.Images.Thumbnails.getThumbnail(mContentResolver, id, MediaStore.Images.Thumbnails.MINI_KIND, options);
    }
}
