/*
 * Decodes a JPEG through a native handle into an ARGB_8888 or RGB_565 Bitmap. decodeBitmap reads
 * the header for the source size, picks an output size from the TJ scaling factors, and allocates
 * a matching byte array for the native decoder to fill. It then copies that array into a new
 * Bitmap. The source width and height live in fields between these steps, so computeScaledSize
 * depends on header having run first.
 */
package com.dorvira.turbojpegwrapper;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.Log;

import java.nio.ByteBuffer;

public class MyJpegDecompressor {
    static {
        NativeLoader.load();
    }

    public MyJpegDecompressor() {
        handle = init();
    }

    private long handle;

    /**
     * Passed to the native decoder as its compressType argument, independent of the
     * outputPixelFormat chosen by the caller.
     */
    private final int pixelFormat = 2;

    private int originalWidth;
    private int originalHeight;

    Bitmap decodeBitmap(byte[] bitmapSrcArray, int jpegSize, int outputPixelFormat, int desireWidth, int desireHeight) {
        int headerBuf = header(handle, bitmapSrcArray, jpegSize);
        // The header result packs width above bit 16 and height in the low 15 bits, so 640x480
        // arrives as 640<<16 | 480.
        originalWidth = headerBuf >> 16;
        originalHeight = headerBuf & ((1 << 15) - 1);

        // One negative side is enough to replace both with the source size.
        boolean adjustedDesireSize = desireWidth < 0 || desireHeight < 0;

        if (adjustedDesireSize) {
            desireWidth = originalWidth;
            desireHeight = originalHeight;
        }

        int decodedWidth, decodedHeight;
        try {
            Point scaledPoint = computeScaledSize(desireWidth, desireHeight);
            decodedWidth = scaledPoint.x;
            decodedHeight = scaledPoint.y;
        } catch (Exception e) {
            throw new IllegalArgumentException(e.getMessage());
        }

        int decoderFlags = 0;
        int DECOMPRESS_OUTPUT_FORMAT = 0;
        byte[] bitmapBuffer = allocatePixelBuffer(outputPixelFormat, decodedWidth, decodedHeight);
        decompres(handle, bitmapSrcArray, jpegSize, bitmapBuffer, decodedWidth, decodedHeight, decoderFlags, pixelFormat, DECOMPRESS_OUTPUT_FORMAT, outputPixelFormat);

        Bitmap.Config configuration = toBitmapConfig(outputPixelFormat);

        Bitmap bitmap = Bitmap.createBitmap(decodedWidth, decodedHeight, configuration);
        // bitmapBuffer was sized from the same dimensions and format as this Bitmap, so the copy
        // finds exactly enough bytes.
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(bitmapBuffer));
        // Marks the result opaque, which matters for the ARGB_8888 case.
        bitmap.setHasAlpha(false);

        if (JpegHelper.debugLogging) {
            Log.d(TAG, "BitmapInformation : config - " + bitmap.getConfig() + "\t" + "result - " +
                    bitmap.getWidth() + "x" + bitmap.getHeight() + "\t" +
                    "origin - " + originalWidth + "x" + originalHeight + "\t" + "requested - " + desireWidth + "x" + desireHeight);
        }

        return bitmap;
    }

    void release() {
        destroy(handle);
    }

    private Bitmap.Config toBitmapConfig(int pixelFormat) {
        switch (pixelFormat) {
            case 1:
                return Bitmap.Config.ARGB_8888;

            case 2:
                return Bitmap.Config.RGB_565;

            default:
                throw new IllegalArgumentException("RGBA8888 or RGB565");
        }
    }

    private byte[] allocatePixelBuffer(int pixelFormat, int decodedWidth, int decodedHeight) {
        int buffer_size;
        switch (pixelFormat) {
            case 1:
                // Four bytes per pixel for ARGB_8888 and two for RGB_565, so a 320x240 RGB_565
                // result needs 153600 bytes.
                buffer_size = decodedWidth * decodedHeight * 4;
                break;
            case 2:
                buffer_size = decodedWidth * decodedHeight * 2;
                break;
            default:
                throw new IllegalArgumentException("RGBA8888 or RGB565");
        }
        return new byte[buffer_size];
    }

    /**
     * Zero on a side means the source size. Factors are tried from the last index down to index 1,
     * stopping at the first whose scaled width or height reaches the request. If none does, the
     * size from index 1 is kept, and index 0 is never tried. With one factor or none, the source
     * size is returned.
     */
    private Point computeScaledSize(int desireWidth, int desireHeight) throws Exception {
        if (originalWidth < 1 || originalHeight < 1) {
            throw new Exception("No JPEG image is associated with this instance");
        }

        if (desireWidth < 0 || desireHeight < 0) {
            throw new Exception("Invalid argument in getScaledWidth()");
        }

        TJScalingFactor[] sf = TJ.getScalingFactors();

        if (desireWidth == 0) {
            desireWidth = originalWidth;
        }
        if (desireHeight == 0) {
            desireHeight = originalHeight;
        }

        int scaledWidth = originalWidth;
        int scaledHeight = originalHeight;

        for (int i = sf.length - 1; i > 0; --i) {
            scaledWidth = sf[i].scaledSize(originalWidth);
            scaledHeight = sf[i].scaledSize(originalHeight);

            if (scaledWidth >= desireWidth || scaledHeight >= desireHeight) {
                break;
            }

        }

        return new Point(scaledWidth, scaledHeight);
    }

    private native void destroy(long handle);

    private native long init();

    private native int header(long handle, byte[] compressArray, int compressArraySize);

    private native void decompres(long handle, byte[] compressArray, int compressArraySize, byte[] decompressArray,
                                  int desireSizeWidth, int desireSizeHeight, int flags, int compressType, int decompressFlag, int outputType);

    private static final String TAG = "MyJpegDecompressor";
}
