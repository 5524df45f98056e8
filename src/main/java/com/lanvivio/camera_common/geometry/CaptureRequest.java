/*
 * Describes one save job: thumbnail size and callback, full-frame callback, and the rotation,
 * flips and aspect ratio applied when Geometry captures the surface.
 */
package com.lanvivio.camera_common.geometry;

import android.graphics.Bitmap;

import com.lanvivio.camera_common.camera.AspectRatios.AspectRatio;

public class CaptureRequest {
    protected int size;
    protected ReadRequest.ReadCallback thumbnailCallback;
    protected SaveCallback resultCallback;
    protected int rotation;
    protected boolean flipHorizontal;
    protected boolean flipVertical;
    protected AspectRatio ratio;

    public interface SaveCallback {
        void onStart();

        void onBitmap(final Bitmap bitmap);
    }
}
