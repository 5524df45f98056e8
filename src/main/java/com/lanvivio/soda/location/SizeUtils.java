/*
 * Size helpers: fitSize forwards to the shared camera library's aspect-ratio fit, and rotatedSize
 * swaps sides for quarter turns.
 */
package com.lanvivio.soda.location;

import android.util.Size;

public class SizeUtils {
    public static final String TAG = "h";

    public static Size fitSize(Size sourceSize, Size targetSize) {
        return com.lanvivio.camera_common.util.SizeUtils.fitAspectRatio(sourceSize, targetSize);
    }

    /**
     * Negative angles count too: 90, -90 and 270 swap, while 0, 180 or 45 keep the size.
     */
    public static Size rotatedSize(Size size, int orientation) {
        return Math.abs(orientation) % 180 == 90 ? new Size(size.getHeight(), size.getWidth())
                : new Size(size.getWidth(), size.getHeight());
    }
}
