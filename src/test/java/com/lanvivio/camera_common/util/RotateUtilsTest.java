/*
 * Checks RotateUtils.rotateBitmap on a 3x2 picture. Positive degrees turn it clockwise, -1 swaps
 * its rows top to bottom, and -2 reverses each row. The test compares every output pixel and the
 * output width with the expected order.
 */
package com.lanvivio.camera_common.util;

import static org.junit.Assert.assertArrayEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RotateUtilsTest {

    private static final int R = Color.RED, G = Color.GREEN, B = Color.BLUE, W = Color.WHITE, K = Color.BLACK, Y = Color.YELLOW;

    /**
     * Rotates a 3x2 picture (R G B over W K Y) and returns its pixels, width first.
     */
    private static int[] rotate(int degrees) {
        Bitmap bitmap = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(new int[]{R, G, B, W, K, Y}, 0, 3, 0, 0, 3, 2);
        Bitmap out = RotateUtils.rotateBitmap(bitmap, degrees, RuntimeEnvironment.getApplication());
        // The array has one cell more than the pixels. Cell 0 holds the output width, so a wrong
        // shape fails the same comparison, and the pixels start at offset 1.
        int[] pixels = new int[out.getWidth() * out.getHeight() + 1];
        pixels[0] = out.getWidth();
        out.getPixels(pixels, 1, out.getWidth(), 0, 0, out.getWidth(), out.getHeight());
        return pixels;
    }

    @Test
    public void turnsClockwiseByDegreesAndFlips() {
        // For 90 degrees the output is 2 wide, and its top row W R is the input's left column read
        // bottom-up.
        assertArrayEquals(new int[]{2, W, R, K, G, Y, B}, rotate(90));
        assertArrayEquals(new int[]{3, Y, K, W, B, G, R}, rotate(180));
        assertArrayEquals(new int[]{2, B, Y, G, K, R, W}, rotate(270));
        assertArrayEquals(new int[]{3, W, K, Y, R, G, B}, rotate(-1));
        assertArrayEquals(new int[]{3, B, G, R, Y, K, W}, rotate(-2));
    }
}
