/*
 * Decodes JPEG bytes to Bitmaps and encodes Bitmaps to JPEG bytes, trying the native decompressor
 * or compressor first and, where the caller allows, falling back to BitmapFactory or
 * Bitmap.compress. Each public entry calls a private native path. That path throws on small
 * images, and the compress path also throws on a recycled bitmap or an unsupported primary ABI.
 * The entry's catch then turns the failure into the Android path or a null result. The static
 * debugLogging flag is shared with MyJpegDecompressor and only gates logging.
 */
package com.dorvira.turbojpegwrapper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class JpegHelper {

    public static boolean debugLogging = false;
    /**
     * Matched as a substring of the first entry in Build.SUPPORTED_ABIS, so "mips64" is caught
     * too.
     */
    private static final String[] unsupportedAbis = {"mips"};


    /**
     * Converts jpeg bytes to bitmap.
     *
     * @param jpegSrc       jpeg bytes
     * @param jpegSize      number of jpeg bytes in jpegSrc
     * @param pixelFormat   to RGB = 2, to RGBA = 1
     * @param desireWidth   desire bitmap's width
     * @param desireHeight  desire bitmap's height
     * @param useAndroidApi fall back to the android api when turbojpeg fails
     * @return decoded bitmap
     */
    public static Bitmap getBitmapResult(byte[] jpegSrc, int jpegSize, int pixelFormat, int desireWidth,
                                         int desireHeight, boolean useAndroidApi) {
        // Stays null when the native path throws and useAndroidApi is false.
        Bitmap bitmap = null;
        try {
            bitmap = decodeNative(jpegSrc, jpegSize, pixelFormat, desireWidth, desireHeight);
        } catch (Exception e) {
            if (debugLogging) Log.e(TAG, "getBitmapResult: " + e.getMessage());
            if (useAndroidApi) {
                bitmap = decodeSampled(jpegSrc, desireWidth, desireHeight);
            }
        }
        return bitmap;
    }

    /**
     * On an unsupported ABI this returns the Android decode directly instead of throwing, so that
     * fallback happens even when useAndroidApi is false.
     */
    private static Bitmap decodeNative(byte[] jpegSrc, int jpegSize, int pixelFormat, int desireWidth, int desireHeight) {
        if (!isAbiSupported()) {
            return decodeSampled(jpegSrc, desireWidth, desireHeight);
        }

        // Negative "use original" sizes give a product of 1 or less here, so they take the
        // small-image rejection path.
        int desirePixelCount = desireHeight * desireWidth;

        // Strictly below: 99x100 = 9900 is rejected, while 100x100 = 10000 goes to the native
        // decoder.
        if (desirePixelCount < 10000) {
            throw new IllegalArgumentException("try getting bitmap from Android. desire Size is " + desireWidth + "x" + desireHeight);
        }

        MyJpegDecompressor myJpegDecompressor = new MyJpegDecompressor();
        Bitmap bitmap = myJpegDecompressor.decodeBitmap(jpegSrc, jpegSize, pixelFormat, desireWidth, desireHeight);
        myJpegDecompressor.release();
        return bitmap;
    }


    /**
     * Converts bitmap to jpeg bytes.
     *
     * @param source        source bitmap
     * @param jpegQuality   jpeg quality
     * @param useAndroidApi fall back to the android api when turbojpeg fails
     * @return compressed bytes
     */
    public static ByteBuffer getJpegResult(Bitmap source, int jpegQuality, boolean useAndroidApi) {
        return getJpegResult(source, jpegQuality, 1, useAndroidApi);
    }

    /**
     * sampleDivider divides the size of the output array allocated before compressing; zero makes
     * that division throw, which lands in the catch below.
     */
    public static ByteBuffer getJpegResult(Bitmap source, int jpegQuality, int sampleDivider, boolean useAndroidApi) {
        ByteBuffer jpegResult = null;
        try {
            jpegResult = compressNative(source, jpegQuality, sampleDivider);
            int firstByte = jpegResult.get(0);
            int secondByte = jpegResult.get(1);

            // get returns signed bytes, so the masks strip sign extension: 0xFF and 0xD8 read as
            // -1 and -40, giving 0xFF00 | 0xD8 = 0xFFD8, the JPEG start-of-image marker.
            int jpegHeader = (firstByte << 8) & 0xFF00 | (secondByte & 0xFF);

            ((Buffer) jpegResult).position(0);

            // If this check throws and useAndroidApi is false, the buffer already assigned above
            // is still returned.
            if (jpegHeader != 0xFFD8) {
                throw new IllegalStateException("compressed result dose not have jpeg header! : " + jpegHeader
                        + "\t" + "Compressed jpeg byteSize : " + jpegResult.limit());
            }

        } catch (Exception e) {
            if (debugLogging) Log.e(TAG, "getJpegResult: " + e.getMessage());

            if (useAndroidApi) {
                jpegResult = compressWithAndroid(source, jpegQuality);
            }
        }
        return jpegResult;
    }

    private static ByteBuffer compressNative(Bitmap bitmap, int jpegQuality, int sampleDivider) {

        if (bitmap.isRecycled()) {
            throw new IllegalStateException("Bitmap is recycled");
        }

        if (!isAbiSupported()) {
            throw new IllegalStateException("bit support this ABI");
        }

        int bitmapPixelCount = bitmap.getWidth() * bitmap.getHeight();
        // Inclusive here, unlike the decoder's strict bound, so a 100x100 bitmap is sent to
        // Android.
        if (bitmapPixelCount <= 10000) {
            throw new IllegalArgumentException("try getting jpeg from Android. Bitmap Size is " + bitmap.getWidth() + "x" + bitmap.getHeight());
        }

        MyJpegCompressor compressor = new MyJpegCompressor();
        // The 2 is the subsamp argument, and it also feeds the size of the destination array.
        byte[] dst = compressor.compressBitmap(bitmap, jpegQuality, 2, sampleDivider);
        // Read after compressBitmap, which stores the size reported by the native call.
        int compressedSize = compressor.getCompressedSize();
        compressor.release();


        // A compressedSize larger than dst makes wrap throw, which sends the caller to its
        // fallback.
        ByteBuffer resultBuffer = ByteBuffer.wrap(dst, 0, compressedSize);

        ((Buffer) resultBuffer).position(0);
        ((Buffer) resultBuffer).limit(compressedSize);

        return resultBuffer;
    }

    private static ByteBuffer compressWithAndroid(Bitmap bitmap, int quality) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
        return ByteBuffer.wrap(outputStream.toByteArray());
    }

    private static Bitmap decodeSampled(byte[] jpegSrc, int reqWidth, int reqHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set this only fills outWidth and outHeight. The whole array is
        // read, not just a jpegSize prefix.
        BitmapFactory.decodeByteArray(jpegSrc, 0, jpegSrc.length, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight, false);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(jpegSrc, 0, jpegSrc.length, options);
    }

    /**
     * Doubles the sample size while the reduced image is still too big. In thumb mode it continues
     * until both sides fit, otherwise it stops once either side fits. Example with isThumb false
     * and 4000x3000 asked for 1000x1000: at 2 the image is 2000x1500, still over on both sides,
     * and at 4 it is 1000x750, so 4 is returned.
     */
    private static int calculateInSampleSize(
            BitmapFactory.Options options, int requestWidth, int requestHeight, boolean isThumb) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        int size_height = height;
        int size_width = width;

        // Negative sizes on both sides ask for the original size.
        if (requestWidth < 0 && requestHeight < 0) {
            return inSampleSize;
        }

        if (isThumb) {
            while (size_height > requestHeight || size_width > requestWidth) {
                inSampleSize *= 2;
                size_height = height / inSampleSize;
                size_width = width / inSampleSize;
            }
        } else {
            while (size_height > requestHeight && size_width > requestWidth) {
                inSampleSize *= 2;
                size_height = height / inSampleSize;
                size_width = width / inSampleSize;
            }
        }

        return inSampleSize;
    }

    private static boolean isAbiSupported() {
        String abi = Build.SUPPORTED_ABIS[0];
        for (String unsupportedAbi : unsupportedAbis) {
            if (abi.contains(unsupportedAbi)) {
                Log.w(TAG, "isSupportingABI: NOT SUPPORT THIS ABI ! " + unsupportedAbi);
                return false;
            }
        }

        return true;
    }

    private static final String TAG = "b";
}
