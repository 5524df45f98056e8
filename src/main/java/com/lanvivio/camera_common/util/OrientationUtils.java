/*
 * Converts angles in degrees into GPUImage Rotation values and keeps a fixed table from indices to
 * degrees.
 */
package com.lanvivio.camera_common.util;

import android.util.SparseIntArray;

import jp.co.cyberagent.android.gpuimage.util.Rotation;

public class OrientationUtils {
    public static final String TAG = "f";
    /**
     * Maps rotation indices 0-3 to degrees.
     */
    private static final SparseIntArray ROTATION_DEGREES = new SparseIntArray();

    static {
        // Index 0 gives 90 and index 1 gives 0, so the table is not in ascending order of degrees.
        ROTATION_DEGREES.append(0, 90);
        ROTATION_DEGREES.append(1, 0);
        ROTATION_DEGREES.append(2, 270);
        ROTATION_DEGREES.append(3, 180);
    }

    /**
     * Only 0, 90, 180 and 270 map to a turn; anything else, including -90 or 360, falls back to
     * NORMAL.
     */
    public static Rotation toRotation(int degrees) {
        switch (degrees) {
            case 0:
                return Rotation.NORMAL;
            case 90:
                return Rotation.ROTATION_90;
            case 180:
                return Rotation.ROTATION_180;
            case 270:
                return Rotation.ROTATION_270;
            default:
                return Rotation.NORMAL;
        }
    }
}
