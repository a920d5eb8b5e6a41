/*
 * Checks that CompressImageTask hands back the picked paths in their original order. A large JPEG
 * comes back as a smaller file under the compress cache path, a gif path comes back unchanged, and
 * a file that does not decode comes back as it is. The task reports through its listener on the
 * main looper, so the test polls and idles until the list arrives. Native graphics mode makes the
 * JPEG encode and decode real, so the result's pixel width can be checked.
 */
package com.mivovel.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.mivovel.bean.BaseData;
import com.mivovel.bean.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Job 33, the gallery's "sure" without original images: the picked paths come back in order,
 * photos replaced by compressed copies in the compress cache, gifs unchanged.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CompressImageTaskTest {

    @Test
    public void compressesPhotosAndKeepsGifs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // BaseData is set up with the application before the task or Path is used.
        BaseData.get().init(app);
        File jpg = new File(app.getCacheDir(), "photo.jpg");
        // 2400×1800 is large enough that the compressed copy is expected to be narrower.
        Bitmap bitmap = Bitmap.createBitmap(2400, 1800, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        FileOutputStream os = new FileOutputStream(jpg);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
        os.close();
        // No file is written for the gif; only its path goes in.
        String gif = new File(app.getCacheDir(), "anim.gif").getAbsolutePath();
        File broken = new File(app.getCacheDir(), "broken.jpg");
        os = new FileOutputStream(broken);
        os.write("not a picture".getBytes("UTF-8"));
        os.close();

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the anonymous listener hand the result back to the test.
        final ArrayList<String>[] out = new ArrayList[1];
        new CompressImageTask<String>().compress(activity, Arrays.asList(jpg.getAbsolutePath(), gif, broken.getAbsolutePath()),
                new CompressImageTask.OnCompressListener() {
                    @Override
                    public void compress(ArrayList<String> paths) {
                        out[0] = paths;
                    }
                });
        // At most 500 rounds of 10 ms. Sleeping gives the task's background work time, and idling
        // runs its result on the main looper.
        for (int i = 0; i < 500 && out[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertNotNull(out[0]);
        assertEquals(3, out[0].size());
        String small = out[0].get(0);
        assertTrue(small.startsWith(Path.get().SDCARD_CACHE_IMAGE_COMPRESS));
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the size, with no pixel data.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(small, options);
        // The copy must be a real image narrower than the 2400-pixel original.
        assertTrue(options.outWidth > 0 && options.outWidth < 2400);
        // The gif stays second, so the order of paths is kept.
        assertEquals(gif, out[0].get(1));
        // a file that does not decode is handed on as it is
        assertEquals(broken.getAbsolutePath(), out[0].get(2));
    }
}
