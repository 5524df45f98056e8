package com.lanvivio.soda.glide;

import android.graphics.Bitmap;
import android.media.ExifInterface;

import com.bumptech.glide.load.engine.Resource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PicnicBitmapDecoderTest {

    /**
     * A 400x200 camera JPEG stored turned (EXIF "rotate 90") comes out upright and sampled down by
     * a power of two until one side fits the 100x100 target.
     */
    @Test
    public void aTurnedJpegIsDecodedUprightAndSampledToTheTarget() throws Exception {
        File jpeg = new File(RuntimeEnvironment.getApplication().getCacheDir(), "turned.jpg");
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(jpeg.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        try (InputStream in = new FileInputStream(jpeg)) {
            Resource<Bitmap> decoded = new PicnicBitmapDecoder(RuntimeEnvironment.getApplication(), 1).decode(in, 100, 100);
            assertEquals(50, decoded.get().getWidth());
            assertEquals(100, decoded.get().getHeight());
        }
    }
}
