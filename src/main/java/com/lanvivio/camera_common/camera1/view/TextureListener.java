/*
 * Lets the renderer hand its camera SurfaceTexture and surface size to its owner.
 */
package com.lanvivio.camera_common.camera1.view;

import android.graphics.SurfaceTexture;

public interface TextureListener {
  void onTextureAvailable(SurfaceTexture surfaceTexture);

  void onTextureSizeChanged(int width, int height, SurfaceTexture surfaceTexture);
}
