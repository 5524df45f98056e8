package com.lanvivio.camera_common.camera1;

/**
 * Supplies the shared camera config and receives the exposure slider value.
 */
public interface CameraProvider {

  interface ProviderListener {

    CameraConfig getConfig();

    void onExposureChanged(int progress);
  }
}
