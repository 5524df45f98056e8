/*
 * Reads an image stream's header once, at construction, to get its type and EXIF orientation, and
 * keeps a rewindable wrapper so the same bytes can still be fully decoded afterwards. The
 * constructor wraps the caller's stream in a pooled buffered stream, marks it, runs two header
 * parses with a reset after each, and stores the results; the getters only read those fields. A
 * decoder is expected to build this object, read the format and orientation, then decode from
 * getRewindableStream() rather than from the raw stream.
 */
package com.lanvivio.soda.glide;

import android.util.Log;

import com.bumptech.glide.load.resource.bitmap.ImageHeaderParser;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.bumptech.glide.util.ByteArrayPool;
import com.bumptech.glide.util.ExceptionCatchingInputStream;
import com.bumptech.glide.util.MarkEnforcingInputStream;

import java.io.IOException;
import java.io.InputStream;

/**
 * image tag header info
 */
public class ImageHeaderInfo {

    public enum ImageFormat { JPEG, PNG, GIF, BMP, UNKNOWN, ERROR };

    private static final String TAG = "b";

    private final InputStream inputStream;
    private MarkEnforcingInputStream rewindableStream;
    private ImageFormat imageFormat;
    private int exifOrientation;
    private ImageHeaderParser.ImageType imageType;
    private int rotation;

    public ImageHeaderInfo(InputStream inputStream) {
        this.inputStream = inputStream;
        decodeHeader();
    }

    private void decodeHeader() {
        long start = System.currentTimeMillis();

        ExceptionCatchingInputStream bufferedInputStream =
                ExceptionCatchingInputStream.obtain(new RecyclableBufferedInputStream(inputStream, ByteArrayPool.get().getBytes()));
        rewindableStream = new MarkEnforcingInputStream(bufferedInputStream);

        try {
            // The 5 MB read limit keeps the mark valid across both header parses, so each reset
            // returns to the first byte and a later caller can rewind too.
            bufferedInputStream.mark(5 * 1024 * 1024);
            imageType = new ImageHeaderParser(bufferedInputStream).getType();
            bufferedInputStream.reset();
            exifOrientation = new ImageHeaderParser(bufferedInputStream).getOrientation();
            bufferedInputStream.reset();

            imageFormat = toImageFormat(imageType);
            rotation = TransformationUtils.getExifOrientationDegrees(exifOrientation);

        } catch (IOException e) {
            imageType = null;
            // -1 marks an unknown orientation; PicnicBitmapDecoder turns it into
            // ORIENTATION_NORMAL.
            exifOrientation = -1;
            Log.w(TAG, "Cannot determine the image orientation, type from header", e);
        }
    }

    /** Reset inputStream from header */
    public MarkEnforcingInputStream getRewindableStream() {
        return rewindableStream;
    }

    public ImageFormat getImageFormat() {
        return imageFormat;
    }

    public int getExifOrientation() {
        return exifOrientation;
    }

    /**
     * PNG with and without alpha both become PNG; anything not listed, including the parser's
     * UNKNOWN, becomes UNKNOWN.
     */
    private static ImageFormat toImageFormat(ImageHeaderParser.ImageType imageType) {
        switch (imageType) {
            case JPEG:
                return ImageFormat.JPEG;
            case PNG:
            case PNG_A:
                return ImageFormat.PNG;
            case GIF:
                return ImageFormat.GIF;
            case UNKNOWN:
            default:
                return ImageFormat.UNKNOWN;
        }
    }


}
