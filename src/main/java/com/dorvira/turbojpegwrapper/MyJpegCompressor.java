/*
 * Wraps one native compressor handle. The constructor creates it, compressBitmap fills a new array
 * and records the result size for getCompressedSize, and release destroys the handle.
 */
package com.dorvira.turbojpegwrapper;

import android.graphics.Bitmap;

public class MyJpegCompressor {
    static {
        NativeLoader.load();
    }

    MyJpegCompressor() {
        handle = init();
    }

    long handle;
    int compressedSize;

    byte[] compressBitmap(Bitmap bitmap, int quality, int subsamp, int sampleDivider) {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();

        int bufferSize = getBufferSize(bitmapWidth, bitmapHeight, subsamp);
        // A divisor of 1 keeps the full TJ.bufSize value; larger divisors shrink the array the
        // native call writes into.
        bufferSize /= sampleDivider;

        byte[] dstBuf = new byte[bufferSize];
        int compressFlag = 0;
        compressedSize = compress(handle, bitmap, dstBuf, subsamp, quality, compressFlag);

        return dstBuf;
    }

    void release() {
        destroy(handle);
    }

    int getCompressedSize() {
        return compressedSize;
    }

    private int getBufferSize(int width, int height, int subsamp) {
        try {
            return TJ.bufSize(width, height, subsamp);
        } catch (Exception e) {
            // Rewraps any failure so callers see an IllegalArgumentException with the same
            // message.
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    private static final String TAG = "MyJpegCompressor";

    private native long init();

    protected native int compress(long handle, Bitmap bitmap, byte[] dst, int sub, int quality, int flags);

    protected native void destroy(long handle);
}
