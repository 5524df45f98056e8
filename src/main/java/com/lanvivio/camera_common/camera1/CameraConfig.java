/*
 * Holds one process-wide set of camera settings: the selected camera id, the exposure slider
 * value, the display orientation, the facing, and the preview, picture and crop sizes.
 * CameraPresenter and CameraPreview write to it while a camera is opened and configured, and read
 * it back later. For example, each time a camera is reopened, the id stored here is the one
 * opened. The fields are plain, unsynchronized values, so the last writer wins.
 */
package com.lanvivio.camera_common.camera1;

import android.util.Size;

import com.lanvivio.camera_common.util.LogUtils;

public class CameraConfig {

  private static final String logTag = "c";

  /**
   * Defaults to camera 0 until setCameraInfo or setCameraId stores another id. CameraPreview opens
   * whatever id is stored here.
   */
  private int cameraId = 0;
  /**
   * Holds a slider value, not a compensation step. CameraPresenter converts it and stores it here
   * only after the camera accepts the result.
   */
  private int exposureProgress;
  private boolean frontFacing;

  public void setCameraId(int cameraId) {
    this.cameraId = cameraId;
  }

  public int getCameraId() {
    return cameraId;
  }

  public void setExposureProgress(int exposureProgress) {
    this.exposureProgress = exposureProgress;
  }

  public int getExposureProgress() {
    return exposureProgress;
  }

  public void setDisplayOrientation(int displayOrientation) {
    this.displayOrientation = displayOrientation;
  }

  public int getDisplayOrientation() {
    return displayOrientation;
  }

  public void setFrontFacing(boolean frontFacing) {
    this.frontFacing = frontFacing;
  }

  public boolean isFrontFacing() {
    return frontFacing;
  }

  private int displayOrientation;
  private Size previewSize;
  private Size pictureSize;
  private Size cropSize;

  public void setPreviewSize(Size previewSize) {
    this.previewSize = previewSize;
  }

  public void setPictureSize(Size pictureSize) {
    this.pictureSize = pictureSize;
  }

  public void setCropSize(Size cropSize) {
    this.cropSize = cropSize;
  }

  public Size getCropSize() {
    return cropSize;
  }

  public Size getPictureSize() {
    return pictureSize;
  }

  private CameraConfig() {
    LogUtils.logError(logTag, "getInstance: create instance");
  }

  /**
   * The holder class is loaded on the first call, so the single instance is created lazily, and
   * class initialization makes that creation happen once.
   */
  static CameraConfig getInstance() {
    return CameraConfig.InstanceHolder.instance;
  }

  private static class InstanceHolder {

    private static final CameraConfig instance = new CameraConfig();
  }

  /**
   * Overwrites camera id and the last applied exposure slider value.
   */
  void setCameraInfo(CameraPair cameraPair) {
    this.cameraId = cameraPair.getCameraId();
    this.exposureProgress = cameraPair.getExposureProgress();
    this.logSupportedCameras();
  }

  private void logSupportedCameras() {
    LogUtils.logError(logTag, "debugSupportedCameraList: Start print CameraIdList");
    LogUtils.logError(logTag,
        "debugSupportedCameraList: CameraIdListSize - " + android.hardware.Camera.getNumberOfCameras());
    // getNumberOfCameras is queried on every pass of the loop. A camera whose facing is neither
    // front nor back is left out of the log.
    for (int i = 0; i < android.hardware.Camera.getNumberOfCameras(); i++) {
      android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
      android.hardware.Camera.getCameraInfo(i, info);
      if (info.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT) {
        LogUtils.logError(logTag, "debugSupportedCameraList: ID = " + i + ", CAMERA_FACING_FRONT");
      } else if (info.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK) {
        LogUtils.logError(logTag, "debugSupportedCameraList: ID = " + i + ", CAMERA_FACING_BACK");
      }
    }
    LogUtils.logError(logTag, "debugSupportedCameraList: End print CameraIdList");
  }
}
