/*
 * Decodes an image stream into a Bitmap, scaled down by a power-of-two sample size chosen from the
 * target size, with EXIF rotation applied and a fallback to Glide's stock stream decoder. decode()
 * first builds an ImageHeaderInfo for format and orientation, then passes its rewindable stream to
 * decodeSampled. decodeSampled buffers the whole image in memory, reads its bounds, picks
 * inSampleSize through computeSampleSize and getDecodedDimensions, decodes with the configured
 * pixel format and rotates using Glide's bitmap pool. The pixel format is validated once for the
 * parent's DecodeFormat and again for this class's own decode options.
 */
package com.lanvivio.soda.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.util.Log;

import com.lanvivio.soda.cache.BitmapDecoder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.resource.bitmap.StreamBitmapDecoder;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.bumptech.glide.util.MarkEnforcingInputStream;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PicnicBitmapDecoder extends StreamBitmapDecoder {
    private static final String TAG = "d";
    private Context context;
    /**
     * Always 1 or 2 after validatePixelFormat; 1 gives the parent decoder PREFER_ARGB_8888 and 2
     * gives it PREFER_RGB_565.
     */
    private int pixelFormat;
    private SampleSizeMode sampleMode;

    public PicnicBitmapDecoder(Context context, int pixelFormat) {
        this(context, pixelFormat, SampleSizeMode.BIGGER_ONE);
    }

    public PicnicBitmapDecoder(Context context, int pixelFormat, SampleSizeMode sampleMode) {
        super(context, toDecodeFormat(validatePixelFormat(pixelFormat)));
        this.context = context;
        this.pixelFormat = validatePixelFormat(pixelFormat);
        this.sampleMode = sampleMode;
    }

    @Override
    public Resource<Bitmap> decode(InputStream is, int width, int height) {
        ImageHeaderInfo imageHeaderInfo = new ImageHeaderInfo(is);
        ImageHeaderInfo.ImageFormat format = imageHeaderInfo.getImageFormat();
        int orientation = imageHeaderInfo.getExifOrientation();
        Resource<Bitmap> result = null;

        // -1 comes from a failed header read; treating it as normal means no rotation and no
        // width/height swap when sampling.
        if (orientation == -1) orientation = ExifInterface.ORIENTATION_NORMAL;

        MarkEnforcingInputStream rewindableStream = imageHeaderInfo.getRewindableStream();

        try {
            result = decodeSampled(rewindableStream, width, height, orientation);

            // JPEG carries no alpha, so the flag is cleared; PicnicBitmapEncoder picks JPEG over
            // PNG from hasAlpha() when no format is fixed.
            if (format == ImageHeaderInfo.ImageFormat.JPEG) {
                result.get().setHasAlpha(false);
            }
        } catch (Exception e) {
            // Any failure in the sampled path falls back to the parent decoder on the same
            // rewindable stream, rewound to its start (the header read's 5 MB mark allows that).
            try {
                rewindableStream.reset();
            } catch (IOException markLost) {
                // More than the mark kept was read; the fallback reads on from where it stopped.
            }
            result = super.decode(rewindableStream, width, height);
        }

        return result;
    }

    private Resource<Bitmap> decodeSampled(InputStream is, int width, int height, int orientation) throws IOException {
        BufferedInputStream bis = new BufferedInputStream(is);
        // Reads on to the end of the stream, as available() counts only what arrived so far.
        ByteArrayOutputStream imageBuffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[16 * 1024];
        for (int n; (n = bis.read(chunk)) != -1; ) {
            imageBuffer.write(chunk, 0, n);
        }
        byte[] imageBytes = imageBuffer.toByteArray();
        int imageBytesLen = imageBytes.length;

        BitmapFactory.Options decodeOptions =
                BitmapDecoder.readByteArrayBounds(imageBytes);
        // The bounds are the stored dimensions; computeSampleSize swaps them for 90 and 270 degree
        // orientations before comparing them with the target.
        int inSampleSize =
                computeSampleSize(orientation, decodeOptions.outWidth, decodeOptions.outHeight, width, height);
        decodeOptions.inSampleSize = inSampleSize;
        decodeOptions.inPreferredConfig = BitmapDecoder.toBitmapConfig(pixelFormat);
        decodeOptions.inJustDecodeBounds = false;

        BitmapPool bitmapPool = Glide.get(context).getBitmapPool();
        Bitmap originalBitmap = BitmapDecoder.decodeByteArray(imageBytes, 0, imageBytesLen, decodeOptions);
        // Rotation runs after sampling, so it works on the already reduced bitmap.
        Bitmap rotated = TransformationUtils.rotateImageExif(originalBitmap, bitmapPool, orientation);

        BitmapResource result =
                BitmapResource.obtain(rotated, bitmapPool);

        return result;
    }

    /**
     * Every mode returns a power of two of at least 1. Example: a 4000x3000 photo with a 90 degree
     * orientation is treated as 3000x4000. For a 1000x1000 target, BIGGER_ONE takes max(3,4)=4 and
     * returns 4, keeping at least one side at or above the target. BIGGER_BOTH takes min(3,4)=3
     * and rounds it down to 2, so both sides stay at or above it.
     */
    private int computeSampleSize(int orientation, int origWidth, int origHeight, int width, int height) {
        int[] decodedDimens = getDecodedDimensions(orientation, origWidth, origHeight);
        origWidth = decodedDimens[0];
        origHeight = decodedDimens[1];
        int n = 1;
        switch (sampleMode) {
        case BIGGER_ONE:
            n = Math.max((origWidth / width), (origHeight / height));
            return Math.max(1, n == 0 ? 0 : Integer.highestOneBit(n));

        case BIGGER_BOTH:
            n = Math.min((origWidth / width), (origHeight / height));
            return Math.max(1, n == 0 ? 0 : Integer.highestOneBit(n));

        // Rounds the larger ratio up to the next power of two so both sides end at or below the
        // target; e.g. 2500x1000 into 1000x1000 gives ceil(2.5)=3, highestOneBit 2, doubled to 4.
        case SMALLER_BOTH:
        default:
            float scaledWidth = width;
            float scaledHeight = height;
            double ratio = Math.max((origHeight/scaledHeight), (origWidth/scaledWidth));
            n = (int) Math.ceil(ratio);
            int power = Math.max(1, Integer.highestOneBit(n));

            if (power < n) {
                power <<= 1;
            }

            return Math.max(1, power == 0 ? 0 : Integer.highestOneBit(power));
        }
    }

    /**
     * EXIF rotations of 90 or 270 degrees swap width and height, so sampling is measured against
     * the bitmap as it looks after rotateImageExif.
     */
    private int[] getDecodedDimensions(int orientation, int origWidth, int origHeight) {
        int degrees = TransformationUtils.getExifOrientationDegrees(orientation);
        if (degrees == 90 || degrees == 270) {
            return new int[]{origHeight, origWidth};
        }
        return new int[]{origWidth, origHeight};
    }

    public enum SampleSizeMode {
        BIGGER_ONE,
        BIGGER_BOTH,
        SMALLER_BOTH,
    }

    // Accepted values are 1 (RGBA_8888) and 2; anything else falls back to 1
    private static int validatePixelFormat(int pixelFmt) {
        if (pixelFmt != 2 && pixelFmt != 1) {
            Log.w(TAG, "input Type is not correct. set to default RGBA_8888 ");
            pixelFmt = 1;
        }

        return pixelFmt;
    }

    private static DecodeFormat toDecodeFormat(int pixelFormat) {
        if (pixelFormat == 1) {
            return DecodeFormat.PREFER_ARGB_8888;
        }
        return DecodeFormat.PREFER_RGB_565;
    }

    /**
     * Glide builds cache keys from this id, so cached results decoded under the same id are
     * treated as interchangeable.
     */
    @Override
    public String getId() {
        return "PicnicGlideResourceDecoder.com.lanvivio.soda.glide";
    }
}
