// Stand-in for the native tj_wrapper library behind com.dorvira.turbojpegwrapper.MyJpegCompressor: a Robolectric shadow that encodes with Android's own JPEG codec.
package com.lanvivio.soda.stubs;

import android.graphics.Bitmap;

import com.dorvira.turbojpegwrapper.MyJpegCompressor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;

@Implements(MyJpegCompressor.class)
public class JpegCompressorStandIn {

    /**
     * The codec keeps no state between calls, so a handle only marks the compressor as open.
     */
    @Implementation
    protected long init() {
        return 1;
    }

    /**
     * Writes the JPEG into dst and returns its length; a JPEG that does not fit dst fails, as the
     * native encoder does.
     */
    @Implementation
    protected int compress(long handle, Bitmap bitmap, byte[] dst, int sub, int quality, int flags) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
            throw new IllegalStateException("JPEG encoding failed");
        }
        byte[] jpeg = out.toByteArray();
        if (jpeg.length > dst.length) {
            throw new IllegalStateException("JPEG of " + jpeg.length + " bytes does not fit a buffer of " + dst.length);
        }
        System.arraycopy(jpeg, 0, dst, 0, jpeg.length);
        return jpeg.length;
    }

    @Implementation
    protected void destroy(long handle) {
    }
}
