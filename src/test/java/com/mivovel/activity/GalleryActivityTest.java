/*
 * Drives the feedback screen's picture grid through the gallery flow twice: the gallery's folder
 * list, a folder's image list, the preview, then "sure". Images are real 40×30 PNG files in
 * external storage, and a test content provider under the media-store authority reports them. The
 * static helpers image and next are also used by the other gallery tests. next takes each screen
 * from the intent the previous one started, which ties the activities together in the order the
 * user would open them.
 */
package com.mivovel.activity;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.AdapterView;

import com.lordalix.help.AppServer;
import com.lordalix.help.R;
import com.lordalix.help.activity.FeedbackActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 33: the feedback screen opens the gallery, which lists the folders of the images in
 * storage; a folder opens, an image is picked, and it comes back to the feedback screen. Twice.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {
    /** The device's media store: rows for the image and video files the test put in storage. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static so the helpers and other test classes can fill them before the provider is
         * queried; setUp clears IMAGES because the lists persist between tests.
         */
        static final List<File> IMAGES = new ArrayList<>();
        static final List<File> VIDEOS = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // One column set serves both images and videos; DURATION is the video column the
            // gallery may read.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns._ID,
                    MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE,
                    MediaStore.MediaColumns.DATE_MODIFIED, MediaStore.MediaColumns.WIDTH,
                    MediaStore.MediaColumns.HEIGHT, MediaStore.MediaColumns.MIME_TYPE, MediaStore.Video.VideoColumns.DURATION});
            // Only the exact external image and video URIs get rows; any other URI gets an empty
            // cursor.
            boolean images = uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            List<File> files = images ? IMAGES : uri.equals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI) ? VIDEOS
                    : new ArrayList<File>();
            for (int i = 0; i < files.size(); i++) {
                File file = files.get(i);
                // Rows follow list order: _ID is 1-based, DATE_MODIFIED is the list index so later
                // files count as newer, and 40×30 matches the bitmaps image writes. For example,
                // the third image gives {3, path, "c.png", size, 2, 40, 30, "image/png", 0}. A
                // video gets "video/mp4" and a duration of 5000.
                cursor.addRow(new Object[]{i + 1, file.getPath(), file.getName(), file.length(), i, 40, 30,
                        images ? "image/png" : "video/mp4", images ? 0 : 5000});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = new AppServer();
        // The list is static, so images left by an earlier test would otherwise add rows and
        // folders.
        MediaProvider.IMAGES.clear();
        // Two images in DCIM/Camera and one in Pictures give two folders.
        image("DCIM/Camera/a.png", 0xffe57373);
        image("DCIM/Camera/b.png", 0xff81c784);
        image("Pictures/c.png", 0xff4fc3f7);
        // Queries through the content resolver for the media-store authority now reach
        // MediaProvider; rows are built from the lists at query time.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Writes a 40×30 PNG filled with one colour at the given path under external storage, records
     * it as an image row and returns the file.
     */
    static File image(String name, int colour) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        // The parent folders must exist before FileOutputStream can create the file.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        MediaProvider.IMAGES.add(file);
        return file;
    }

    /**
     * Takes the activity that from started most recently, checks its class and brings it up from
     * that intent through setup and window focus.
     */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // windowFocusChanged(true) runs after setup, so the activity also receives window focus
        // before it is handed back.
        return Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true).get();
    }

    @Test
    public void picksTwoImagesFromAFolderForTheFeedbackScreen() throws Exception {
        final FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        final GridView pictures = (GridView) feedback.findViewById(R.id.grid_upload_picture);
        // Two rounds: the grid grows from one cell (only the add cell) to two, then to three.
        for (int pick = 0; pick < 2; pick++) {
            int add = pictures.getAdapter().getCount() - 1; // the last cell adds a picture
            // A null view with the add cell's position and id is enough to fire the grid's
            // item-click listener.
            pictures.performItemClick(null, add, add);
            final GalleryActivity gallery = next(feedback, GalleryActivity.class);
            final AdapterView<?> folders = gallery.getAdapterView();
            // Folders load asynchronously, so the test waits for the adapter instead of reading it
            // at once.
            assertTrue(AppServer.until(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return folders.getAdapter() != null && folders.getAdapter().getCount() == 3; // two folders and the latest photos
                }
            }));
            // Position 0 is the first entry of the folder list.
            folders.performItemClick(null, 0, 0);
            GalleryListActivity list = next(gallery, GalleryListActivity.class);
            AdapterView<?> images = list.getAdapterView();
            // Picking index pick gives a different image in each round. A real row view from
            // getView is passed so that the click handler gets a view.
            images.performItemClick(images.getAdapter().getView(pick, null, images), pick, pick);
            ImagePreviewActivity preview = next(list, ImagePreviewActivity.class);
            preview.findViewById(R.id.sure).performClick();
            // One new picture per round plus the add cell: two cells after the first round, three
            // after the second.
            final int count = pick + 2;
            assertTrue(AppServer.until(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return pictures.getAdapter().getCount() == count;
                }
            }));
        }
    }
}
