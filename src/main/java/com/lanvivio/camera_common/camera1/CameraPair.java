/*
 * An immutable pair of a camera id and an exposure slider value, which the presenter hands to
 * CameraConfig.setCameraInfo when it starts.
 */
package com.lanvivio.camera_common.camera1;

public class CameraPair {

  private static final String logTag = "h";

  private int cameraId;
  private int exposureProgress;

  public CameraPair(int cameraId, int exposureProgress) {
    this.cameraId = cameraId;
    this.exposureProgress = exposureProgress;
  }

  public int getCameraId() {
    return cameraId;
  }

  public int getExposureProgress() {
    return exposureProgress;
  }
}
