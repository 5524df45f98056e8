/*
 * Decodes image data into Bitmaps, preferring JpegHelper's native JPEG decoder and otherwise
 * falling back to BitmapFactory. decodeFile reads the file through decodeStream, which buffers the
 * bytes for decodeByteArray; canDecodeWithTurbo then picks the decoder. The turbo path needs
 * options already filled by a bounds-only pass: a JPEG mime type, a positive size, an inSampleSize
 * of at least 1 and inJustDecodeBounds cleared. readFileBounds and readByteArrayBounds produce
 * such options, and the two config helpers translate between Bitmap.Config and the integer codes
 * JpegHelper takes.
 */
package com.lanvivio.soda.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import com.lanvivio.camera_common.util.LogUtils;
import com.dorvira.turbojpegwrapper.JpegHelper;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapDecoder {
    private static final String TAG = "d";

    static {
        // Runs once when the class loads, before any call below can reach JpegHelper, so its debug
        // logging is off for every decode.
        JpegHelper.debugLogging = false;
    }

    /**
     * Going through decodeStream lets a JPEG whose options carry its bounds take the turbo path;
     * BitmapFactory is used directly only when opening or closing the file throws.
     */
    public static Bitmap decodeFile(String path, BitmapFactory.Options opts) {
        Bitmap bitmap = null;
        try (FileInputStream fis = new FileInputStream(path)) {
            bitmap = BitmapDecoder.decodeStream(fis, null, opts);
        } catch (IOException e) {
            // Only a missing file (or a failed close) lands here; the fallback decodeFile will
            // usually return null for a missing path.
            LogUtils.logWarning(
                    TAG, "decodeFile: " + "not able to decode file. trying normal BitmapFactory", e);
            bitmap = BitmapFactory.decodeFile(path, opts);
        }
        return bitmap;
    }

    public static Bitmap decodeStream(InputStream stream, Rect rect, BitmapFactory.Options opts) {
        Bitmap bitmap = null;
        try {
            // The buffer is sized from available() and filled by a single read; the count actually
            // read, not the buffer size, is passed on as the length.
            byte[] buff = new byte[stream.available()];
            int length = stream.read(buff);

            bitmap = BitmapDecoder.decodeByteArray(buff, 0, length, opts);
        } catch (IOException e) {
            LogUtils.logWarning(TAG,
                    "decodeStream: not able to decode resource. " + "trying normal BitmapFactory",
                    e);
            bitmap = BitmapFactory.decodeStream(stream, rect, opts);
        }
        return bitmap;
    }

    public static Bitmap decodeByteArray(byte[] data, int offset, int length, BitmapFactory.Options opts) {
        // Without options the bounds are read from the whole array first; inJustDecodeBounds must
        // then be cleared, because canDecodeWithTurbo rejects bounds-only options.
        if (opts == null) {
            opts = readByteArrayBounds(data);
            opts.inJustDecodeBounds = false;
        }

        if (!canDecodeWithTurbo(opts)) {
            return BitmapFactory.decodeByteArray(data, offset, length, opts);
        }

        return decodeWithTurbo(data, length, opts);
    }

    private static Bitmap decodeWithTurbo(byte[] buff, int length, BitmapFactory.Options opts) {
        // The target size is the full size divided by the sample size, e.g. 4000x3000 with
        // inSampleSize 4 gives 1000x750.
        int outWidth = opts.outWidth / opts.inSampleSize;
        int outHeight = opts.outHeight / opts.inSampleSize;
        final int config = fromBitmapConfig(opts.inPreferredConfig);
        LogUtils.logError(TAG, "tryDecodeOnTurbo: " + opts.inPreferredConfig);

        boolean useMmx = true;

        return JpegHelper.getBitmapResult(buff, length, config, outWidth, outHeight, useMmx);
    }

    private static boolean canDecodeWithTurbo(BitmapFactory.Options opts) {
        if (opts == null) {
            return false;
        }

        // An inSampleSize of 0 would divide by zero in decodeWithTurbo, and a negative one would
        // give a negative size.
        if (opts.inSampleSize < 1) {
            return false;
        }

        if (opts.inJustDecodeBounds) {
            return false;
        }

        if (opts.outMimeType == null) {
            return false;
        }

        // outMimeType comes from a bounds pass, so for example image/jpeg passes while image/png
        // goes to BitmapFactory.
        if (!opts.outMimeType.contains("jpeg")) {
            return false;
        }

        // BitmapFactory leaves outWidth at -1 when a bounds pass cannot decode the data, so such
        // input is sent to BitmapFactory.
        return opts.outWidth >= 1 && opts.outHeight >= 1;
    }

    public static BitmapFactory.Options readFileBounds(String file) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        // With inJustDecodeBounds set this fills only outWidth, outHeight and outMimeType;
        // inSampleSize is then reset to 1 so the divisions in decodeWithTurbo are valid, but
        // callers must still clear inJustDecodeBounds before decoding.
        BitmapFactory.decodeFile(file, opts);
        opts.inSampleSize = 1;
        return opts;
    }

    public static BitmapFactory.Options readByteArrayBounds(byte[] byteArray) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, opts);
        opts.inSampleSize = 1;
        return opts;
    }

    /**
     * Code 1 maps to ARGB_8888; 2 and every other code map to RGB_565.
     */
    public static Bitmap.Config toBitmapConfig(int preferredConfig) {
        switch (preferredConfig) {
            case 1:
                return Bitmap.Config.ARGB_8888;
            case 2:
                return Bitmap.Config.RGB_565;
            default:
                return Bitmap.Config.RGB_565;
        }
    }

    public static int fromBitmapConfig(Bitmap.Config config) {
        // A missing config and every config other than ARGB_8888 map to code 2, the RGB_565 code.
        if (config == null) {
            return 2;
        }

        switch (config) {
            case ARGB_8888:
                return 1;
            case RGB_565:
                return 2;
            default:
                return 2;
        }
    }
}
