/*
 * Checks that the scan screen decodes a QR code made by ImageUtils in two ways: from an NV21
 * preview frame handed to the camera callback, and from an image file reported back by the
 * gallery. A result reaches the test through a LocalBroadcastManager receiver registered in setUp,
 * which collects each successful scan's text. After a successful scan the screen must be
 * finishing. A picture with no code must show a dialog and produce no result.
 */
package com.mivovel.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.support.v4.content.LocalBroadcastManager;

import com.lordalix.help.AppServer;
import com.lordalix.help.R;
import com.mivovel.FUtils;
import com.mivovel.bean.BeanQrcodeResult;
import com.mivovel.media.ImageUtils;
import com.mivovel.view.zxing.ZXingScannerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 35: a QR code made by ImageUtils is read by the scan screen from a camera frame, and from
 * an image file picked in the gallery; the result goes to the caller and the screen closes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrCodeActivityTest {
    /**
     * The text encoded in every code the tests make.
     */
    private static final String CONTENT = "http://203.0.113.1:8080/help/user?id=42";
    private AppServer server;
    /**
     * Filled by the broadcast receiver registered in setUp, one entry per successful scan.
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new AppServer();
        // A back-facing camera registered at index 0 gives the scanner a camera to open.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        // the caller's side: the scan result comes back through the framework's broadcast
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // String.valueOf turns a missing extra into "null" instead of failing, so only
                // broadcasts whose filter starts with the success constant are counted.
                if (String.valueOf(intent.getStringExtra("filter")).startsWith(QrCodeActivity.BROADCAST_SCAN_SUCCEED)) {
                    results.add(((BeanQrcodeResult) intent.getSerializableExtra("intent_data")).getText());
                }
            }
        }, new IntentFilter(FUtils.class.getName() + ".Receiver"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds the scan screen with an empty intent, then sets it up and gives it window focus.
     */
    private QrCodeActivity open() {
        return Robolectric.buildActivity(QrCodeActivity.class, new Intent()).setup().windowFocusChanged(true).get();
    }

    @Test
    public void readsACodeFromACameraFrame() throws Exception {
        QrCodeActivity scan = open();
        Bitmap qr = ImageUtils.get().getQrCodeImage(CONTENT, 240, 240);
        // the frame as the camera gives it: NV21, the luminance plane first
        byte[] frame = new byte[240 * 240 * 3 / 2];
        // 240×240×3/2 is 86400 bytes: 57600 of luminance followed by 28800 of chroma. 128 is the
        // neutral chroma value, so the colour plane adds no colour.
        java.util.Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 240; x++) {
                int pixel = qr.getPixel(x, y);
                // Luminance is the mean of red, green and blue; a black module gives 0 and a white
                // one gives 255.
                frame[y * 240 + x] = (byte) ((Color.red(pixel) + Color.green(pixel) + Color.blue(pixel)) / 3);
            }
        }
        // mCamera is private in ZXingScannerView, so reflection is the only way to reach the
        // camera the view opened.
        java.lang.reflect.Field field = ZXingScannerView.class.getDeclaredField("mCamera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(scan.findViewById(R.id.qrcode)); // the camera the screen opened
        Camera.Parameters parameters = camera.getParameters();
        // The preview size must match the frame's 240×240, so that the scanner reads the buffer
        // with the right width and height.
        parameters.setPreviewSize(240, 240);
        camera.setParameters(parameters);
        shadowOf(camera).invokePreviewCallback(frame);

        // The decoded result is delivered via the main looper; idling runs it before the count is
        // checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, results.size());
        assertEquals(CONTENT, results.get(0));
        assertTrue(scan.isFinishing());
    }

    @Test
    public void readsACodeFromAnImageFileAndTellsWhenThereIsNone() throws Exception {
        QrCodeActivity scan = open();
        // The code image is written to the cache directory; the gallery step below reports it by
        // path.
        java.io.File file = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "qr.png");
        java.io.FileOutputStream out = new java.io.FileOutputStream(file);
        ImageUtils.get().getQrCodeImage(CONTENT, 300, 300).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // A plain white picture with no code in it.
        java.io.File blank = GalleryActivityTest.image("Pictures/blank.png", 0xffffffff);

        // the gallery's answer (QrCodeActivity opens it from its gallery button): a picture without a code
        scan.findViewById(R.id.gallery).performClick();
        assertEquals(GalleryActivity.class.getName(), shadowOf(scan).getNextStartedActivity().getComponent().getClassName());
        // The blank picture comes first: a dialog must appear and no result must be collected.
        select(scan, blank.getPath());
        assertTrue(AppServer.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return org.robolectric.shadows.ShadowDialog.getLatestDialog() != null;
            }
        }));
        assertTrue(results.isEmpty());

        // A second selection on the same screen, this time with the real code, is decoded and ends
        // the scan.
        select(scan, file.getPath());
        assertTrue(AppServer.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !results.isEmpty();
            }
        }));
        assertEquals(CONTENT, results.get(0));
        assertTrue(scan.isFinishing());
    }

    /**
     * Sends a one-path list under "intent_data" with the image-selected filter, as the gallery
     * does when an image is chosen.
     */
    private static void select(QrCodeActivity scan, String path) {
        ArrayList<String> paths = new ArrayList<>();
        paths.add(path);
        scan.sendBroadcastMessage(new Intent().putExtra("intent_data", paths), GalleryActivity.BROADCAST_IMAGE_SELECTED);
    }
}
