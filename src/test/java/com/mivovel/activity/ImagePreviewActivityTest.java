/*
 * Covers the preview screens reached through the gallery: paging through a three-image folder and
 * opening the details dialog from the menu, previewing a list of paths given directly in a config,
 * and a video folder whose thumbnail comes from a shadowed frame and whose preview plays and
 * pauses. Image and video rows come from GalleryActivityTest's MediaProvider. openFirst waits for
 * a list to fill, taps its first row and returns the activity that tap started, so each step
 * depends on the one before.
 */
package com.mivovel.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lordalix.help.AppServer;
import com.lordalix.help.R;
import com.lordalix.help.activity.FeedbackActivity;
import com.mivovel.bean.BeanScanFolder;
import com.mivovel.view.pull.PullViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static com.lordalix.help.AppServer.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Robolectric.setupContentProvider;

/**
 * Job 34: the gallery's preview pages through a folder's three images and shows an image's
 * details; a video folder shows the video's thumbnail, and its preview plays it.
 */
@RunWith(RobolectricTestRunner.class)
public class ImagePreviewActivityTest {
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = new AppServer();
        // Both static lists are shared with GalleryActivityTest and keep their contents between
        // tests, so they are emptied before each test.
        GalleryActivityTest.MediaProvider.IMAGES.clear();
        GalleryActivityTest.MediaProvider.VIDEOS.clear();
        setupContentProvider(GalleryActivityTest.MediaProvider.class, android.provider.MediaStore.AUTHORITY);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Waits until list has at least one row, clicks row 0 with a real row view and returns the
     * next activity from started, which must be of class type.
     */
    private static <T extends android.app.Activity> T openFirst(android.app.Activity from, Class<T> type,
                                                                 final AdapterView<?> list) throws Exception {
        assertTrue(AppServer.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() > 0;
            }
        }));
        list.performItemClick(list.getAdapter().getView(0, null, (ViewGroup) list), 0, 0);
        return GalleryActivityTest.next(from, type);
    }

    @Test
    public void pagesThroughAFolderAndShowsAnImagesDetails() throws Exception {
        GalleryActivityTest.image("DCIM/Camera/a.png", 0xffe57373);
        GalleryActivityTest.image("DCIM/Camera/b.png", 0xff81c784);
        GalleryActivityTest.image("DCIM/Camera/c.png", 0xff4fc3f7);
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        AdapterView<?> add = (AdapterView<?>) feedback.findViewById(R.id.grid_upload_picture);
        // With no pictures picked yet, position 0 of the upload grid is the add cell.
        add.performItemClick(null, 0, 0);
        GalleryActivity gallery = GalleryActivityTest.next(feedback, GalleryActivity.class);
        GalleryListActivity list = openFirst(gallery, GalleryListActivity.class, gallery.getAdapterView());
        ImagePreviewActivity preview = openFirst(list, ImagePreviewActivity.class, list.getAdapterView());

        // The title reads position over total, 1-based: the first of three images gives "1 / 3".
        assertEquals("1 / 3", preview.getTitleView().getText().toString());
        ((PullViewPager) preview.findViewById(R.id.viewpager)).getPullView().setCurrentItem(2);
        assertEquals("3 / 3", preview.getTitleView().getText().toString());

        preview.getRightA().performClick(); // the menu
        ListView menu = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        // The menu item is found by its text, the view_details string, rather than by its
        // position.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            TextView item = find(menu.getAdapter().getView(i, null, menu), TextView.class);
            if (preview.getString(R.string.view_details).equals(item.getText().toString())) item.performClick();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The details dialog is the latest dialog once the item is clicked; its name field is
        // expected to read "a.png".
        assertEquals("a.png", ((TextView) dialog.findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void previewsAFixedSizeListOfPaths() throws Exception {
        File a = GalleryActivityTest.image("DCIM/Camera/a.png", 0xffe57373);
        File b = GalleryActivityTest.image("DCIM/Camera/b.png", 0xff81c784);
        // a caller of the framework handing its paths over as a plain List
        ImagePreviewActivity.Config config = new ImagePreviewActivity.Config();
        // A list from Arrays.asList cannot grow or shrink; the test checks that the preview still
        // opens with it and counts two pages.
        config.setData(Arrays.asList(a.getPath(), b.getPath()));
        // The config travels as an intent extra under INTENT_FLAG_CONFIG.
        Intent intent = new Intent().putExtra(ImagePreviewActivity.INTENT_FLAG_CONFIG, config);
        ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class, intent).setup().get();

        assertEquals("1 / 2", preview.getTitleView().getText().toString());
    }

    @Test
    public void showsAVideosThumbnailAndPlaysIt() throws Exception {
        // The file holds 1024 zero bytes; width, height, duration, frame and playback all come
        // from the shadows registered below.
        File video = new File(Environment.getExternalStorageDirectory(), "Movies/v.mp4");
        video.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(video);
        out.write(new byte[1024]);
        out.close();
        GalleryActivityTest.MediaProvider.VIDEOS.add(video);
        Bitmap frame = Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888);
        frame.eraseColor(0xffba68c8);
        DataSource source = DataSource.toDataSource(video.getPath());
        // Metadata is registered for the file's path as a DataSource, so it applies to whatever
        // retriever opens that path.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "32");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "18");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        ShadowMediaMetadataRetriever.addFrame(source, 2500 * 1000, frame); // the thumbnail is the middle frame
        // MediaInfo(5000, 0) is a 5000 ms clip with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));

        // a caller of the framework asking for videos
        ImagePreviewActivity.Config config = new ImagePreviewActivity.Config();
        // Single selection of video resources, built here instead of going through the feedback
        // screen.
        config.setGalleryType(ImagePreviewActivity.GalleryType.SELECT_SINGLE);
        config.setResType(BeanScanFolder.ResType.VIDEO);
        // This config goes to GalleryActivity under the literal key "config".
        Intent intent = new Intent().putExtra("config", config);
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        GalleryListActivity list = openFirst(gallery, GalleryListActivity.class, gallery.getAdapterView());
        final AdapterView<?> videos = list.getAdapterView();
        // The first row's view is built directly so that its thumbnail can be watched.
        final ImageView thumbnail = (ImageView) videos.getAdapter().getView(0, null, (ViewGroup) videos)
                .findViewById(R.id.image);
        // The thumbnail arrives asynchronously; the test waits until a BitmapDrawable is set.
        assertTrue(AppServer.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return thumbnail.getDrawable() instanceof BitmapDrawable;
            }
        }));
        // The frame is one uniform colour, so pixel (5, 5) shows whether the registered frame was
        // used.
        assertEquals(0xffba68c8, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getPixel(5, 5));

        VideoPreviewActivity preview = openFirst(list, VideoPreviewActivity.class, videos);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // prepared
        com.mivovel.view.VideoView player = (com.mivovel.view.VideoView) preview.findViewById(R.id.videoview);
        // The player is expected to be playing once prepared, without any tap.
        assertTrue(player.isPlaying());
        preview.findViewById(R.id.play).performClick(); // the play button pauses it
        assertFalse(player.isPlaying());
    }
}
