/*
 * Crops a Bitmap around its centre so that neither side exceeds the given width and height.
 */
package com.lanvivio.camera_common.util;

import android.graphics.Bitmap;

public class BitmapUtils {
    public static final String TAG = "c";

    /**
     * 中心裁剪Bitmap
     */
    public static Bitmap centerCrop(final Bitmap bmp, int maxWidth, int maxHeight) {
        if (bmp == null) {
            return null;
        }

        final int srcWidth = bmp.getWidth();
        final int srcHeight = bmp.getHeight();

        // The same object comes back uncropped only when both sides are strictly smaller, so equal
        // sizes still go through createBitmap.
        if (srcWidth < maxWidth && srcHeight < maxHeight) {
            return bmp;
        }

        int x = 0;
        int y = 0;
        if (srcWidth > maxWidth) {
            // Example: width 1000 with maxWidth 800 gives x = 100, so 100 pixels are cut from each
            // side.
            x = (srcWidth - maxWidth) / 2;
        }
        if (srcHeight > maxHeight) {
            y = (srcHeight - maxHeight) / 2;
        }
        int cropWidth = srcWidth > maxWidth ? maxWidth : srcWidth;
        int cropHeight = srcHeight > maxHeight ? maxHeight : srcHeight;

        return Bitmap.createBitmap(bmp, x, y, cropWidth, cropHeight);
    }
}
