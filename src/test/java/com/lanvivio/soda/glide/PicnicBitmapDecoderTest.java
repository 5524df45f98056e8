/*
 * Exercises PicnicBitmapDecoder on two JPEGs made in the test. One is written to disk with an EXIF
 * rotate-90 tag. The other comes through a stream that returns at most 100 bytes per read and
 * reports nothing available. Both are decoded for a 100x100 target and checked by size, and the
 * second also by pixel colors from each half.
 */
package com.lanvivio.soda.glide;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ExifInterface;

import com.bumptech.glide.load.engine.Resource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PicnicBitmapDecoderTest {

    /**
     * A 400x200 camera JPEG stored turned (EXIF "rotate 90") comes out upright and sampled down by
     * a power of two until one side fits the 100x100 target.
     */
    @Test
    public void aTurnedJpegIsDecodedUprightAndSampledToTheTarget() throws Exception {
        // The file lives in the app's cache folder so ExifInterface can rewrite its tag in place.
        File jpeg = new File(RuntimeEnvironment.getApplication().getCacheDir(), "turned.jpg");
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(jpeg.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        // saveAttributes rewrites the file, so the stream opened below sees the orientation tag.
        exif.saveAttributes();

        try (InputStream in = new FileInputStream(jpeg)) {
            // The decoder is built from the app context and 1, and decode returns a Glide Resource
            // whose get() yields the bitmap.
            Resource<Bitmap> decoded = new PicnicBitmapDecoder(RuntimeEnvironment.getApplication(), 1).decode(in, 100, 100);
            // A sample size of 4 takes 400x200 to 100x50, and the 90 degree turn swaps it to
            // 50x100.
            assertEquals(50, decoded.get().getWidth());
            assertEquals(100, decoded.get().getHeight());
        }
    }

    /**
     * A JPEG that arrives in small pieces, as from the network, with nothing counted as available
     * ahead: it is decoded whole, down to its bottom rows.
     */
    @Test
    public void aJpegArrivingInPiecesIsDecodedWhole() throws Exception {
        // Blue above, red below.
        Bitmap image = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        // Rows 100 to 199 are painted red, so the bottom half differs from the blue top.
        new Canvas(image).drawRect(0, 100, 400, 200, red);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);

        // available() returning 0 and reads capped at 100 bytes mean the decoder can neither size
        // a buffer from available() nor get the data in one read. It has to read on until the end
        // of the stream.
        InputStream pieces = new FilterInputStream(new ByteArrayInputStream(jpeg.toByteArray())) {
            @Override
            public int available() {
                return 0;
            }

            @Override
            public int read(byte[] buffer, int offset, int length) throws IOException {
                // FilterInputStream's read passes through to the byte array stream, only with a
                // smaller length.
                return super.read(buffer, offset, Math.min(length, 100));
            }
        };
        Bitmap decoded = new PicnicBitmapDecoder(RuntimeEnvironment.getApplication(), 1).decode(pieces, 100, 100).get();
        // With no rotation tag, the same sample size of 4 gives 100x50.
        assertEquals(100, decoded.getWidth());
        assertEquals(50, decoded.getHeight());
        // Pixel (50,5) comes from the blue top. Pixel (50,45) maps to about source row 180, in the
        // red half, so a decode that stopped early would not show red there. The 200/50 thresholds
        // allow for JPEG color error.
        int top = decoded.getPixel(50, 5);
        assertTrue(Color.blue(top) > 200 && Color.red(top) < 50);
        int bottom = decoded.getPixel(50, 45);
        assertTrue(Color.red(bottom) > 200 && Color.blue(bottom) < 50);
    }
}
