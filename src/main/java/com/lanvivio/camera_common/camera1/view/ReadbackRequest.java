/*
 * Pairs a desired output width with the callback that receives a downsampled bitmap read from the
 * surface.
 */
package com.lanvivio.camera_common.camera1.view;

import android.graphics.Bitmap;

public class ReadbackRequest {
  protected int size;
  protected ReadbackRequest.ReadbackCallback callback;

  public interface ReadbackCallback {
    void onReadbackStarted();

    void onReadbackComplete(Bitmap bitmap);
  }
}
