/*
 * Static lookups of one camera's mounting orientation and facing; each call fills a fresh
 * Camera.CameraInfo for the given camera id.
 */
package com.lanvivio.camera_common.camera1.info;

import android.hardware.Camera;

public class CameraInfoUtils {

  public static int getOrientation(int cameraId) {
    Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
    Camera.getCameraInfo(cameraId, cameraInfo);
    return cameraInfo.orientation;
  }

  public static boolean isFrontFacing(int cameraId) {
    Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
    Camera.getCameraInfo(cameraId, cameraInfo);
    return cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
  }
}
