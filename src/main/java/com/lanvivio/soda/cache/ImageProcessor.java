/*
 * Turns camera frames, JPEG bytes and bitmaps into filtered bitmaps through one off-screen GPU
 * render, and writes bitmaps out as JPEG files. Each public-facing entry point unpacks a
 * Lombok-built conductor, fills in a default output size from the source where none is given, and
 * hands off to the private process method. That method swaps width and height for odd quarter
 * turns, renders through an OffscreenRenderer and always releases it. The crop and overlay helpers
 * then work on the rendered bitmaps.
 */
package com.lanvivio.soda.cache;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.media.Image;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanvivio.camera_common.util.BitmapUtils;
import com.dorvira.turbojpegwrapper.JpegHelper;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

import lombok.Builder;

public class ImageProcessor {
    private static final String TAG = "e";

    /**
     * Encodes through JpegHelper and writes bytes 0 up to the buffer's limit from its backing
     * array. A null result becomes an IllegalStateException before any file is opened. The bitmap
     * is recycled only when recycle is set and the write and close have both gone through, so
     * after an IOException the caller still owns it.
     */
    public static void saveJpeg(Bitmap bitmap, File file, int quality, boolean recycle) throws IOException, IllegalStateException {
        ByteBuffer buffer = JpegHelper.getJpegResult(bitmap, quality, true);
        if (buffer == null) {
            throw new IllegalStateException("jpeg compress from bitmap " + bitmap + " is failed.");
        }

        FileOutputStream fos = new FileOutputStream(file);
        fos.write(buffer.array(), 0, buffer.limit());
        fos.flush();
        fos.close();

        if (recycle) {
            bitmap.recycle();
        }
    }

    /**
     * Stamps the overlay into target in place, so target must be mutable, and returns that same
     * bitmap. The offset leaves a right margin of a quarter of the overlay's width and a bottom
     * margin of half its height: a 200x100 overlay on a 1200x1600 target lands at (950, 1450).
     */
    static Bitmap drawOverlay(@NonNull Bitmap target, @NonNull Bitmap overlay) {
        final float x = (float) (target.getWidth() - overlay.getWidth() * 1.25);
        final float y = (float) (target.getHeight() - overlay.getHeight() * 1.5);

        Canvas canvas = new Canvas(target);
        canvas.drawBitmap(overlay, x, y, null);
        return target;
    }

    /**
     * Returns source itself when it already has the target size; otherwise it crops through
     * BitmapUtils.centerCrop. Source is recycled only when a new bitmap came back and sourceClose
     * is set, so the no-op case never frees the bitmap it returns.
     */
    static Bitmap resizeBitmap(@NonNull Bitmap source, @NonNull Size targetSize, boolean sourceClose) {
        Bitmap target = source;
        if (targetSize.getWidth() != source.getWidth()
                || targetSize.getHeight() != source.getHeight()) {
            target = BitmapUtils.centerCrop(source, targetSize.getWidth(), targetSize.getHeight());
        }

        if (target != source && sourceClose) {
            source.recycle();
        }
        return target;
    }

    /**
     * Renders at the source's own size with no rotation or flip, so only the filter changes the
     * pixels.
     */
    static Bitmap processBitmap(@NonNull BitmapConductor conductor) {
        return process(null, conductor.source, new Size(conductor.source.getWidth(), conductor.source.getHeight()), conductor.filter, 0, false, false, conductor.sourceRecycle);
    }

    static Bitmap processJpeg(@NonNull JpegConductor conductor) {
        // The decoded bitmap's size becomes the output size when the conductor carries no
        // targetSize.
        Bitmap source = BitmapLoader.decodeBytes(conductor.jpegBuffer);
        Size targetSize;
        if (conductor.targetSize == null) {
            targetSize = new Size(source.getWidth(), source.getHeight());
        } else {
            targetSize = conductor.targetSize;
        }

        Bitmap target = process(null, source, targetSize, conductor.filter, conductor.cameraRotation, conductor.horizontalFlip, conductor.verticalFlip, conductor.sourceClose);
        // The decoded intermediate is freed here unless already recycled; the caller only ever
        // gets the rendered result.
        if (source != null && !source.isRecycled()) {
            source.recycle();
        }
        return target;
    }

    /**
     * Renders the Image directly, with the output defaulting to the frame's own size; the
     * conductor's format field is not read here.
     */
    static Bitmap processYuv(@NonNull YuvConductor conductor) {
        Size targetSize;
        if (conductor.targetSize == null) {
            targetSize = new Size(conductor.yuvSource.getWidth(), conductor.yuvSource.getHeight());
        } else {
            targetSize = conductor.targetSize;
        }
        return process(conductor.yuvSource, null, targetSize, conductor.filter, conductor.cameraRotation, conductor.horizontalFlip, conductor.verticalFlip, conductor.sourceClose);
    }

    @Deprecated
    static Bitmap processImage(@NonNull ImageConductor conductor) {
        Bitmap target;
        if (conductor.format == ImageFormat.YUV_420_888) {
            target = process(conductor.source, null, new Size(conductor.source.getWidth(), conductor.source.getHeight()), conductor.filter, conductor.cameraRotation, conductor.horizontalFlip, conductor.verticalFlip, conductor.sourceClose);

        } else if (conductor.format == ImageFormat.JPEG) {
            Bitmap source = BitmapLoader.decodeImage(conductor.source);
            target = process(null, source, new Size(source.getWidth(), source.getHeight()), conductor.filter, conductor.cameraRotation, conductor.horizontalFlip, conductor.verticalFlip, conductor.sourceClose);
            if (source != null && !source.isRecycled()) {
                source.recycle();
            }

        } else {
            throw new IllegalArgumentException("currently not support format : " + conductor.format);
        }
        return target;
    }

    /**
     * The Image takes precedence when both sources are given. With neither, the renderer is
     * released before IllegalArgumentException is thrown, so no session is left open.
     */
    private static Bitmap process(@Nullable android.media.Image sourceImage,
                                  @Nullable Bitmap sourceBitmap,
                                  @NonNull Size targetSize,
                                  @Nullable GPUImageFilter filter,
                                  int cameraRotation,
                                  boolean horizontalFlip,
                                  boolean verticalFlip,
                                  boolean sourceClose) {
        Bitmap target = null;
        if (filter == null) {
            filter = new GPUImageFilter();
        }

        Size normalizedSize;
        // Odd quarter turns (absolute angle mod 180 equals 90) swap the renderer's sides:
        // 4000x3000 with rotation 90 or -270 gives a 3000x4000 session, while 0, 180 or an angle
        // that is not an odd multiple of 90 keeps 4000x3000.
        if (Math.abs(cameraRotation) % 180 == 90) {
            normalizedSize = new Size(targetSize.getHeight(), targetSize.getWidth());
        } else {
            normalizedSize = new Size(targetSize.getWidth(), targetSize.getHeight());
        }

        OffscreenRenderer session = new OffscreenRenderer(normalizedSize.getWidth(), normalizedSize.getHeight(), filter);
        session.setOrientation(cameraRotation, horizontalFlip, verticalFlip);

        if (sourceImage != null) {
            session.setImage(sourceImage);

        } else if (sourceBitmap != null) {
            session.setBitmap(sourceBitmap, sourceClose);

        } else {
            session.release();
            throw new IllegalArgumentException("Source(Image or Bitmap) is null!");
        }

        // The bitmap is read out before release. An Image is closed here only when sourceClose is
        // set, while for a bitmap the flag was already passed to setBitmap.
        target = session.getBitmap();
        if (sourceClose && sourceImage != null) {
            sourceImage.close();
        }
        session.release();

        return target;
    }

    /**
     * Built through newBuilder() with setX methods; unset fields keep Java defaults, so a null
     * targetSize means the decoded size and a null filter means a plain GPUImageFilter.
     */
    @Builder(builderMethodName = "newBuilder", setterPrefix = "set")
    public static class JpegConductor {
        byte[] jpegBuffer;
        GPUImageFilter filter;
        Size targetSize;
        int cameraRotation;
        boolean horizontalFlip;
        boolean verticalFlip;
        boolean sourceClose;
    }

    /**
     * Input for processYuv; format is carried but not read by processYuv.
     */
    @Builder(builderMethodName = "newBuilder", setterPrefix = "set")
    public static class YuvConductor {
        android.media.Image yuvSource;
        GPUImageFilter filter;
        Size targetSize;
        int cameraRotation;
        int format;
        boolean horizontalFlip;
        boolean verticalFlip;
        boolean sourceClose;
    }

    /**
     * Input for processBitmap; sourceRecycle is forwarded as the renderer's source-close flag.
     */
    @Builder(builderMethodName = "newBuilder", setterPrefix = "set")
    public static class BitmapConductor {
        Bitmap source;
        GPUImageFilter filter;
        boolean sourceRecycle;
    }

    /**
     * Input for processImage; format picks the decoding path and must be YUV_420_888 or JPEG.
     */
    @Builder(builderMethodName = "newBuilder", setterPrefix = "set")
    @Deprecated
    public static class ImageConductor {
        android.media.Image source;
        GPUImageFilter filter;
        int cameraRotation;
        int format;
        boolean horizontalFlip;
        boolean verticalFlip;
        boolean sourceClose;
    }
}
