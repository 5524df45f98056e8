// Stand-in for the native tj_wrapper library behind com.dorvira.turbojpegwrapper.MyJpegDecompressor: a Robolectric shadow that decodes with Android's own JPEG codec.
package com.lanvivio.soda.stubs;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dorvira.turbojpegwrapper.MyJpegDecompressor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;

@Implements(MyJpegDecompressor.class)
public class JpegDecompressorStandIn {

    private static final int OUTPUT_RGBA_8888 = 1;
    private static final int OUTPUT_RGB_565 = 2;

    @Implementation
    protected long init() {
        return 1;
    }

    /**
     * Width in the upper 16 bits, height in the lower ones, of the JPEG in the first size bytes.
     */
    @Implementation
    protected int header(long handle, byte[] jpeg, int size) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(jpeg, 0, size, bounds);
        if (bounds.outWidth < 1 || bounds.outHeight < 1) {
            throw new IllegalArgumentException("Not a JPEG image");
        }
        return bounds.outWidth << 16 | bounds.outHeight;
    }

    /**
     * Decodes the first size bytes at width x height into pixels, laid out as a bitmap of the
     * output type holds them: RGBA bytes for type 1, RGB 565 for type 2.
     */
    @Implementation
    protected void decompres(long handle, byte[] jpeg, int size, byte[] pixels, int width, int height,
                             int flags, int compressType, int decompressFlag, int outputType) {
        Bitmap.Config config;
        if (outputType == OUTPUT_RGBA_8888) {
            config = Bitmap.Config.ARGB_8888;
        } else if (outputType == OUTPUT_RGB_565) {
            config = Bitmap.Config.RGB_565;
        } else {
            throw new IllegalArgumentException("Unknown output type " + outputType);
        }
        Bitmap decoded = BitmapFactory.decodeByteArray(jpeg, 0, size);
        if (decoded == null) {
            throw new IllegalArgumentException("Not a JPEG image");
        }
        Bitmap scaled = Bitmap.createScaledBitmap(decoded, width, height, true);
        Bitmap converted = scaled.copy(config, false);
        converted.copyPixelsToBuffer(ByteBuffer.wrap(pixels));
    }

    @Implementation
    protected void destroy(long handle) {
    }
}
