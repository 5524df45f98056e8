/*
 * Asks for one scaled centre read of the surface, delivered to the callback.
 */
package com.lanvivio.camera_common.geometry;

import android.graphics.Bitmap;

public class ReadRequest {
    protected ReadCallback callback;
    protected int size;

    public interface ReadCallback {
        void onStart();

        void onBitmap(final Bitmap bitmap);
    }
}
