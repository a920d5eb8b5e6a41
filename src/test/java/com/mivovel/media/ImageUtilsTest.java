package com.mivovel.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.graphics.Bitmap;

import com.google.zxing.Result;
import com.mivovel.bean.BaseData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** Job 35: a QR code made by ImageUtils is read back from an image file, as after a gallery pick. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageUtilsTest {

    @Test
    public void qrCodeMadeIsReadBackFromFile() throws Exception {
        BaseData.get().init(RuntimeEnvironment.getApplication());
        String content = "http://203.0.113.1:8080/help/user?id=42&name=帮帮";

        Bitmap qr = ImageUtils.get().getQrCodeImage(content, 400, 400);
        assertNotNull(qr);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "qr.png");
        FileOutputStream os = new FileOutputStream(file);
        qr.compress(Bitmap.CompressFormat.PNG, 100, os);
        os.close();

        Result result = ImageUtils.get().scanningImage(file.getAbsolutePath());
        assertNotNull(result);
        assertEquals(content, result.getText());
    }
}
