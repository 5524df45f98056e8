package com.lanvivio.camera_common.camera1;

/**
 * Supplies the shared camera config and receives the exposure slider value, which arrives under
 * the name onCameraIdChanged.
 */
public interface CameraProvider {

  interface ProviderListener {

    CameraConfig getConfig();

    void onCameraIdChanged(int progress);
  }
}
