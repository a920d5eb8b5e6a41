/*
 * Shows a live camera preview in a child SurfaceView and runs ZXing on preview frames until one
 * holds a code. startCamera opens the camera and arms the frame callback, but the preview starts
 * only when the camera is open and the surface exists. So whichever of startCamera and
 * surfaceCreated comes second calls startPreview. Torch and autofocus choices live in fields, so
 * they survive stopCamera and are reapplied to the next camera. Autofocus repeats through a
 * Runnable posted on this view, and each frame without a code re-arms the callback for one more
 * frame.
 */
package com.mivovel.view.zxing;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.List;

/**
 * Camera preview that decodes its frames with ZXing. Frames are taken one at a time (one-shot
 * preview callback) and decoded on the thread that started the camera; the first code found goes
 * to the ResultHandler, after which no more frames are taken until startCamera is called again.
 */
public class ZXingScannerView extends FrameLayout implements Camera.PreviewCallback, SurfaceHolder.Callback {

    /**
     * Called from onPreviewFrame only when a result exists; while no handler is set, found codes
     * are dropped and scanning goes on.
     */
    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    /**
     * Milliseconds between the end of one focus pass and the start of the next.
     */
    private static final long AUTO_FOCUS_INTERVAL = 1000;

    private final SurfaceView mSurfaceView;
    /**
     * One reader reused for every frame; it is reset after each decode attempt.
     */
    private final MultiFormatReader mReader = new MultiFormatReader();
    private Camera mCamera;
    /**
     * Used for the orientation lookup; set to 0 when the default back camera was opened.
     */
    private int mCameraId;
    /**
     * True between surfaceCreated and surfaceDestroyed; startCamera starts the preview itself only
     * while it holds.
     */
    private boolean isSurfaceReady;
    /**
     * Remembered on/off choices, kept across cameras so startCamera and startPreview can reapply
     * them.
     */
    private boolean isAutoFocus = true;
    private boolean isFlash;
    private ResultHandler mResultHandler;

    public ZXingScannerView(Context context) {
        this(context, null);
    }

    public ZXingScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSurfaceView = new SurfaceView(context);
        mSurfaceView.getHolder().addCallback(this);
        // -1 by -1 is MATCH_PARENT on both axes, so the preview fills this layout.
        addView(mSurfaceView, new LayoutParams(-1, -1));
    }

    public void setResultHandler(ResultHandler handler) {
        mResultHandler = handler;
    }

    /**
     * Opens the camera with this id; -1 opens the first back-facing one. Nothing happens when it
     * can't be opened.
     */
    public void startCamera(int cameraId) {
        // Releases any camera already held, so a second call does not leave two cameras open.
        stopCamera();
        try {
            // Camera.open throws a RuntimeException when the camera is busy or absent, and the
            // no-argument form returns null on devices without a back camera; both cases leave
            // mCamera null.
            mCamera = cameraId < 0 ? Camera.open() : Camera.open(cameraId);
        } catch (RuntimeException e) {
            mCamera = null;
        }
        if (mCamera == null) {
            return;
        }
        mCameraId = cameraId < 0 ? 0 : cameraId;
        // Arms delivery of a single frame; onPreviewFrame re-arms it after each frame without a
        // code.
        mCamera.setOneShotPreviewCallback(this);
        if (isFlash) {
            // Reapplies a torch request made before this camera was opened.
            setFlash(true);
        }
        // Without a surface the preview cannot show; surfaceCreated starts it later instead.
        if (isSurfaceReady) {
            startPreview();
        }
    }

    public void stopCamera() {
        if (mCamera == null) {
            return;
        }
        // Drops the queued focus run; the runnable also checks mCamera, so a run already under way
        // ends quietly.
        removeCallbacks(mAutoFocusRunnable);
        mCamera.setOneShotPreviewCallback(null);
        mCamera.stopPreview();
        mCamera.release();
        mCamera = null;
    }

    /**
     * Torch on or off, where the camera has one.
     */
    public void setFlash(boolean flash) {
        // Stored even without a camera, so startCamera applies it once one opens.
        isFlash = flash;
        if (mCamera == null) {
            return;
        }
        Camera.Parameters parameters = mCamera.getParameters();
        List<String> modes = parameters.getSupportedFlashModes();
        String mode = flash ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
        // getSupportedFlashModes returns null on cameras with no flash, so such cameras are left
        // untouched.
        if (modes != null && modes.contains(mode)) {
            parameters.setFlashMode(mode);
            mCamera.setParameters(parameters);
        }
    }

    /**
     * While on, the camera focuses again every second.
     */
    public void setAutoFocus(boolean autoFocus) {
        isAutoFocus = autoFocus;
        // Drops a queued run before posting, so turning it on twice does not queue two runs from
        // here.
        removeCallbacks(mAutoFocusRunnable);
        if (autoFocus && mCamera != null) {
            post(mAutoFocusRunnable);
        }
    }

    private final Runnable mAutoFocusRunnable = new Runnable() {
        @Override
        public void run() {
            // Ends the loop when the camera is gone or autofocus was turned off; the next run is
            // scheduled only from the focus callback below.
            if (mCamera == null || !isAutoFocus) {
                return;
            }
            try {
                mCamera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        // Schedules the next pass a second after this one finishes, whether or not
                        // it focused.
                        postDelayed(mAutoFocusRunnable, AUTO_FOCUS_INTERVAL);
                    }
                });
            } catch (RuntimeException e) {
                // A camera without focus control; the preview stays as it is.
            }
        }
    };

    private void startPreview() {
        try {
            // If the surface can't be attached, the preview is not started at all.
            mCamera.setPreviewDisplay(mSurfaceView.getHolder());
        } catch (IOException e) {
            return;
        }
        mCamera.setDisplayOrientation(getDisplayOrientation());
        mCamera.startPreview();
        // Focus starts only after startPreview, since the camera can autofocus only while
        // previewing.
        setAutoFocus(isAutoFocus);
    }

    /**
     * Rotation that makes the preview upright on the current screen.
     */
    private int getDisplayOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraId, info);
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int degrees = 0;
        // ROTATION_0 matches no case and leaves degrees at 0.
        switch (wm.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front cameras are mirrored, so the angle is taken the other way: sensor orientation
            // 270 with ROTATION_90 gives (270 + 90) % 360 = 0, then (360 - 0) % 360 = 0.
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        // Example for a back camera: sensor orientation 90 with the screen at ROTATION_0 gives (90
        // - 0 + 360) % 360 = 90; at ROTATION_90 it gives 0.
        return (info.orientation - degrees + 360) % 360;
    }

    /**
     * Decodes one NV21 frame; without a code the next frame is asked for.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // After stopCamera a late frame is ignored and the callback is not re-armed.
        if (mCamera == null || data == null) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        Result result = null;
        try {
            // Reads the Y plane, the first width×height bytes of an NV21 frame, over the whole
            // frame with no crop and no mirroring.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                    0, 0, size.width, size.height, false);
            result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            // No code in this frame.
        } catch (IllegalArgumentException e) {
            // The frame is smaller than the preview size says.
        } finally {
            // Runs after every attempt, found or not, so no reader state carries into the next
            // frame.
            mReader.reset();
        }
        if (result != null && mResultHandler != null) {
            // The callback is cleared before the result is handed over, so no frame is decoded
            // while the handler runs.
            camera.setOneShotPreviewCallback(null);
            mResultHandler.handleResult(result);
        } else if (mCamera != null) {
            // Asks for one more frame, also when a code was found but no handler is set.
            mCamera.setOneShotPreviewCallback(this);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Starts the preview here when startCamera ran before the surface existed.
        isSurfaceReady = true;
        if (mCamera != null) {
            startPreview();
        }
    }

    /**
     * Size and format changes neither restart the preview nor recompute its orientation.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera stays open; only the preview stops, and surfaceCreated restarts it on the
        // same camera.
        isSurfaceReady = false;
        if (mCamera != null) {
            mCamera.stopPreview();
        }
    }
}
