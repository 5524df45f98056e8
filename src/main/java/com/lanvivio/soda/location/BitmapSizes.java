/*
 * Computes image sizes. getImageSize reads a file's pixel bounds without decoding its pixels, and
 * swaps width and height when the EXIF orientation is a quarter turn. calculateScaledPoint finds
 * the largest area with the destination's aspect ratio that fits inside the source, measured in
 * source pixels.
 */
package com.lanvivio.soda.location;

import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.ExifInterface;
import android.util.Size;

import com.lanvivio.camera_common.util.LogUtils;

import java.io.IOException;

public class BitmapSizes {
    private static final String TAG = "e";

    public static Size getImageSize(String filePath) {
        final BitmapFactory.Options bounds = decodeBounds(filePath);
        return shouldRotate(filePath) ? new Size(bounds.outHeight, bounds.outWidth)
                : new Size(bounds.outWidth, bounds.outHeight);
    }

    public static Point calculateScaledPoint(int srcWidth, int srcHeight, int destWidth, int destHeight,
            int degrees) {
        // swap the destination sides when rotated by 90 or 270 degrees
        if (degrees == 90 || degrees == 270) {
            return calculateFitPoint(srcWidth, srcHeight, destHeight, destWidth);
        } else {
            return calculateFitPoint(srcWidth, srcHeight, destWidth, destHeight);
        }
    }

    /**
     * Scales the destination sides up to source units. Example: source 4000x3000 and destination
     * 1920x1080 give a scale of 4000/1920, so sides of 4000 and 2250. The width is the side closer
     * to the source, so it is rounded to absorb float error. The other side is floored so it stays
     * within the source, giving (4000, 2250). On a tie, both sides are rounded.
     */
    private static Point calculateFitPoint(int srcWidth, int srcHeight, int destWidth, int destHeight) {
        Point point = new Point();
        float scale = scaleRatio(srcWidth, srcHeight, destWidth, destHeight);
        float widthCompScale = destWidth * scale;
        float heightCompScale = destHeight * scale;
        float score = Math.abs(widthCompScale - srcWidth) > Math.abs(heightCompScale - srcHeight)
                ? heightCompScale : widthCompScale;
        point.x = widthCompScale == score ? Math.round(widthCompScale) : (int) Math
                .floor(widthCompScale);
        point.y = heightCompScale == score ? Math.round(heightCompScale) : (int) Math
                .floor(heightCompScale);
        return point;
    }

    private static BitmapFactory.Options decodeBounds(String filePath) {
        final BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, bounds);
        return bounds;
    }

    /**
     * An unreadable file is logged and treated as unrotated, as is a missing orientation tag; 180
     * degrees and any other orientation value also return false.
     */
    private static boolean shouldRotate(String filePath) {
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(filePath);
        } catch (IOException e) {
            LogUtils.logInfo(TAG, "shouldRotate: " + e.getMessage());
        }
        int degree = 0;
        if (exif != null) {
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            if (orientation != -1) {
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        degree = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        degree = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        degree = 270;
                        break;
                    default:
                        break;
                }
            }
        }
        return degree == 90 || degree == 270;
    }

    /**
     * Picks the limiting side: when the source's aspect is at least as wide as the destination's,
     * height limits the fit and the height ratio is used; otherwise the width ratio is used.
     */
    private static float scaleRatio(int srcWidth, int srcHeight, int destWidth, int destHeight) {
        return (float) srcWidth / srcHeight >= (float) destWidth / destHeight
                ? (float) srcHeight / destHeight : (float) srcWidth / destWidth;
    }
}
