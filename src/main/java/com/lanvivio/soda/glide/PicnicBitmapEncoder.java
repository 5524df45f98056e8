/*
 * Writes a decoded Bitmap to Glide's cache stream as PNG or JPEG. chooseFormat uses the format
 * fixed in the constructor when one was given, otherwise PNG for bitmaps with alpha and JPEG for
 * opaque ones. encode then compresses PNG through Bitmap.compress, and JPEG through JpegHelper,
 * copying the returned buffer's bytes up to its limit into the stream.
 */
package com.lanvivio.soda.glide;

import android.graphics.Bitmap;
import android.util.Log;

import com.bumptech.glide.load.engine.Resource;
import com.dorvira.turbojpegwrapper.JpegHelper;

import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * BitmapEncoder
 */
public class PicnicBitmapEncoder extends com.bumptech.glide.load.resource.bitmap.BitmapEncoder {

    private static final String TAG = "c";

    private int quality;
    private Bitmap.CompressFormat format;

    public PicnicBitmapEncoder() {
        // No fixed format, so each bitmap's alpha flag decides; quality 90 matters only for JPEG,
        // since Android ignores quality for PNG.
        this(null, 90);
    }

    public PicnicBitmapEncoder(Bitmap.CompressFormat format, int quality) {
        this.format = format;
        this.quality = quality;
    }

    @Override
    public boolean encode(Resource<Bitmap> resource, OutputStream os) {
        Bitmap bitmap = resource.get();

        Bitmap.CompressFormat format = chooseFormat(bitmap);
        Log.d(TAG , "encode: Encoding Bitmap" + bitmap.getWidth() + "x" + bitmap.getHeight() + " Format ? " + format);

        switch (format) {
            case PNG:
                bitmap.compress(Bitmap.CompressFormat.PNG, quality, os);
                break;

            case JPEG:
                try {
                    ByteBuffer jpegData = JpegHelper.getJpegResult(bitmap, quality, true);
                    // Only bytes 0 to limit() of the backing array are encoded output; any failure
                    // in this branch makes encode return false.
                    os.write(jpegData.array(), 0, jpegData.limit());
                } catch (Exception e) {
                    // TODO Handle exception
                    e.printStackTrace();
                    return false;
                }
                break;

            default:
                break;
        }

        return true;
    }

    @Override
    public String getId() {
        return "PicnicGlideBitmapEncoder.com.lanvivio.soda.glide";
    }

    private Bitmap.CompressFormat chooseFormat(Bitmap bitmap) {
        if (format != null) {
            return format;
        } else if (bitmap.hasAlpha()) {
            return Bitmap.CompressFormat.PNG;
        } else {
            return Bitmap.CompressFormat.JPEG;
        }
    }
}
