package com.lanvivio.camera_common.util;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RotateUtilsTest {

    /**
     * Three columns wide, two rows high: red, green, blue over white, black, yellow.
     */
    private static Bitmap sample() {
        Bitmap bitmap = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.WHITE, Color.BLACK, Color.YELLOW};
        bitmap.setPixels(colors, 0, 3, 0, 0, 3, 2);
        return bitmap;
    }

    private static int[] pixels(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    @Test
    public void rotatesQuarterTurnsAndFlips() {
        Bitmap quarter = RotateUtils.rotateBitmap(sample(), 90, RuntimeEnvironment.getApplication());
        assertEquals(2, quarter.getWidth());
        assertEquals(3, quarter.getHeight());
        assertEquals(java.util.Arrays.toString(new int[]{Color.WHITE, Color.RED, Color.BLACK, Color.GREEN, Color.YELLOW, Color.BLUE}),
                java.util.Arrays.toString(pixels(quarter)));

        Bitmap threeQuarters = RotateUtils.rotateBitmap(sample(), 270, RuntimeEnvironment.getApplication());
        assertEquals(java.util.Arrays.toString(new int[]{Color.BLUE, Color.YELLOW, Color.GREEN, Color.BLACK, Color.RED, Color.WHITE}),
                java.util.Arrays.toString(pixels(threeQuarters)));

        Bitmap half = RotateUtils.rotateBitmap(sample(), 180, RuntimeEnvironment.getApplication());
        assertEquals(java.util.Arrays.toString(new int[]{Color.YELLOW, Color.BLACK, Color.WHITE, Color.BLUE, Color.GREEN, Color.RED}),
                java.util.Arrays.toString(pixels(half)));

        Bitmap upsideDown = RotateUtils.rotateBitmap(sample(), -1, RuntimeEnvironment.getApplication());
        assertEquals(java.util.Arrays.toString(new int[]{Color.WHITE, Color.BLACK, Color.YELLOW, Color.RED, Color.GREEN, Color.BLUE}),
                java.util.Arrays.toString(pixels(upsideDown)));

        Bitmap mirrored = RotateUtils.rotateBitmap(sample(), -2, RuntimeEnvironment.getApplication());
        assertEquals(java.util.Arrays.toString(new int[]{Color.BLUE, Color.GREEN, Color.RED, Color.YELLOW, Color.BLACK, Color.WHITE}),
                java.util.Arrays.toString(pixels(mirrored)));
    }
}
