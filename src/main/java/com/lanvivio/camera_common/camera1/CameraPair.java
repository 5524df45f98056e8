package com.lanvivio.camera_common.camera1;

/**
 * Immutable pair of a camera id and a starting value copied into CameraConfig by setCameraInfo.
 */
public class CameraPair {

  private static final String logTag = "h";

  private int cameraId;
  private int orientation;

  public CameraPair(int cameraId, int orientation) {
    this.cameraId = cameraId;
    this.orientation = orientation;
  }

  public int getCameraId() {
    return cameraId;
  }

  public int getOrientation() {
    return orientation;
  }
}
