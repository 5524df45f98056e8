/*
 * No-op adapters for the legacy camera's picture and shutter callbacks, for use where the API
 * needs a callback but no work.
 */
package com.lanvivio.camera_common.camera1.callback;

import android.hardware.Camera;

/**
 * Camera capture callback classes.
 */
public interface CaptureCallbacks {

  class PictureCallbackAdapter implements Camera.PictureCallback {

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {

    }
  }

  class SilentShutter implements Camera.ShutterCallback {

    @Override
    public void onShutter() {

    }
  }
}
