package com.dorvira.turbojpegwrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class JpegHelperTest {

    @Test
    public void decodesAtTheFactorThatReachesTheAskedSize() {
        Bitmap source = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        ByteBuffer jpeg = JpegHelper.getJpegResult(source, 90, false);
        // Only the bytes up to limit are the encoded JPEG.
        byte[] bytes = new byte[jpeg.limit()];
        jpeg.get(bytes);

        // 200x150 is reached by the 4/8 factor, so the native path decodes at half size.
        Bitmap decoded = JpegHelper.getBitmapResult(bytes, bytes.length, 1, 200, 150, false);
        assertEquals(200, decoded.getWidth());
        assertEquals(150, decoded.getHeight());

        // Negative sizes ask for the original size, which the Android fallback decodes.
        Bitmap original = JpegHelper.getBitmapResult(bytes, bytes.length, 1, -1, -1, true);
        // Only the width is checked; the fallback keeps the 400x300 source size.
        assertEquals(400, original.getWidth());
    }

    @Test
    public void tooSmallBufferFallsBackToAndroidOnlyWhenAllowed() {
        Bitmap noise = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        Random random = new Random(1);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                // Opaque alpha over a random 24-bit colour. The fixed seed gives the same noise
                // each run, and noise barely compresses.
                noise.setPixel(x, y, 0xFF000000 | random.nextInt(0x1000000));
            }
        }
        // A divider of 64 leaves too little room for noise at full quality.
        assertNull(JpegHelper.getJpegResult(noise, 100, 64, false));
        // With the fallback allowed, the same too-small request still gives a non-empty JPEG.
        assertTrue(JpegHelper.getJpegResult(noise, 100, 64, true).limit() > 0);
    }
}
