/*
 * Connects the camera view, the preview controller and the host screen. It creates the
 * CameraPreview, makes it the view's listener, and forwards the preview's open, release, failure
 * and capture events to the PresenterView. Capture, torch, exposure, focus and camera switching
 * each first check that the shared CameraDevice still holds a camera, and they do nothing
 * otherwise. Settings live in the CameraConfig singleton, so they survive a camera being reopened.
 * start must follow create before any camera callback arrives, because those callbacks call
 * presenterView directly.
 */
package com.lanvivio.camera_common.camera1;

import android.hardware.Camera;
import android.util.Size;
import android.view.WindowManager;

import com.lanvivio.camera_common.camera1.callback.CaptureCallbacks;
import com.lanvivio.camera_common.camera1.focus.FrameListener;
import com.lanvivio.camera_common.camera1.info.CameraInfoUtils;
import com.lanvivio.camera_common.camera1.view.CameraViewEx;
import com.lanvivio.camera_common.camera.filter.TwoInputFilter;
import com.lanvivio.camera_common.util.LogUtils;

import java.lang.reflect.Method;

public class CameraPresenter implements CameraProvider.ProviderListener, CameraPreview.PreviewListener {

  private static final String logTag = "g";

  private CameraPreview preview;
  /**
   * Shared by all presenters, and passed to takePicture only when the shutter sound is wanted.
   */
  private static final Camera.ShutterCallback shutterCallback = new CaptureCallbacks.SilentShutter();

  public interface PresenterView {

    void onCameraReady();

    void onCameraError(String message);

    void onCaptureRequested();

    void onCameraClosed();
  }

  private CameraViewEx cameraView;
  private PresenterView presenterView;
  private WindowManager windowManager;

  private CameraPresenter() {
  }

  public static CameraPresenter create(CameraViewEx cameraView, WindowManager windowManager) {
    CameraPresenter presenter = new CameraPresenter();

    presenter.cameraView = cameraView;
    presenter.windowManager = windowManager;
    presenter.preview = CameraPreview.create(presenter);

    return presenter;
  }

  public void start(PresenterView presenterView, CameraPair cameraPair,
                    TwoInputFilter displayFilter) {
    this.presenterView = presenterView;

    // Order matters here. The config gets the camera id before the view can open a camera, and the
    // supported sizes are registered before the view listener can report a texture size. Each call
    // appends three more sizes to the list, but duplicates do not change the contains check that
    // uses them.
    CameraConfig.getInstance().setCameraInfo(cameraPair);

    preview.registerSupportedViewSizes(windowManager);
    cameraView.setListener(preview);
    cameraView.setFilter(displayFilter);
  }

  public void onResume() {
    cameraView.onResume();
  }

  public void onPause() {
    cameraView.onPause();
    // The view is paused first. stopPreview then releases the camera and resets the frame state,
    // so the next open starts fresh.
    preview.stopPreview();
  }

  public void setFrameCallback(FrameListener listener) {
    preview.setFrameListener(listener);
  }

  public void clearFrameCallback() {
    preview.setFrameListener(null);
  }

  @Override
  public void onCameraInstanceCreated(android.hardware.Camera cameraInstance, int cameraId) {
    // Runs before CameraPreview chooses sizes. Reapplying the stored exposure progress here
    // carries the slider value over to the newly opened camera.
    int displayOrientation = CameraInfoUtils.getOrientation(cameraId);
    boolean isFrontFacing = CameraInfoUtils.isFrontFacing(cameraId);

    cameraView.setOrientation(displayOrientation,
        false, isFrontFacing);
    onExposureChanged(CameraConfig.getInstance().getExposureProgress());

    LogUtils.logError(logTag, "onCreatedCameraInstance: ");

    CameraConfig.getInstance().setDisplayOrientation(displayOrientation);
    CameraConfig.getInstance().setFrontFacing(isFrontFacing);
  }

  @Override
  public void onCameraReleased() {
    LogUtils.logError(logTag, "onReleasedCameraInstance: ");
    presenterView.onCameraClosed();
  }

  @Override
  public void onCameraOpened() {
    LogUtils.logError(logTag, "onCompletedCameraOpen: ");
    presenterView.onCameraReady();
  }

  @Override
  public void onCameraOpenFailed(String errorMessage) {
    LogUtils.logError(logTag, "onFailedCameraOpen: ");
    presenterView.onCameraError(errorMessage);
  }

  @Override
  public void onPreviewSizeChanged(Size previewSize) {
    cameraView.setPreviewSize(previewSize);
  }

  @Override
  public void onCaptureRequested() {
    presenterView.onCaptureRequested();
  }

  public void takePicture(CaptureCallbacks.PictureCallbackAdapter pictureCallback, boolean shutterSoundEnabled) {
    CameraDevice cameraDevice = preview.getCameraDevice();

    if (cameraDevice.isClosed()) {
      return;
    }

    try {
      // Hidden platform API, reached through reflection
      Class<?> audioSystemClass = Class.forName("android.media.AudioSystem");
      Method setMasterVolumeMethod = audioSystemClass.getMethod("setMasterVolume", boolean.class);

      setMasterVolumeMethod.invoke(null, true);
    } catch (Exception ex) {
      ex.printStackTrace();
    } finally {
      // Placed in finally so the capture goes ahead whether or not the reflective call succeeded.
      // The boolean results of these two calls are not checked.
      cameraDevice.enableShutterSound(shutterSoundEnabled);
      cameraDevice.takePicture(shutterSoundEnabled ? CameraPresenter.shutterCallback : null, null,
          pictureCallback);
    }
  }

  public void setFilter(TwoInputFilter displayFilter) {
    cameraView.setFilter(displayFilter);
  }

  public void changeCamera(int cameraId) {
    if (preview.getCameraDevice().isClosed()) {
      return;
    }

    // CameraPreview reads the id from CameraConfig each time it opens a camera, so the id must be
    // stored before the view is paused and resumed.
    CameraConfig.getInstance().setCameraId(cameraId);
    cameraView.onPause();
    cameraView.onResume();
  }

  public void setTorchEnabled(boolean enabled) {
    CameraDevice cameraDevice = preview.getCameraDevice();

    if (cameraDevice.isClosed()) {
      return;
    }

    // Null if the camera fails to return parameters; the torch is then left as it is.
    Camera.Parameters parameters = cameraDevice.getParameters();
    if (parameters == null) {
      return;
    }

    if (enabled) {
      parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
    } else {
      parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
    }

    // If the camera rejects the parameters, the torch state stays as it was and the caller is not
    // told.
    cameraDevice.setParameters(parameters);
  }

  @Override
  public void onExposureChanged(int progress) {
    CameraDevice cameraDevice = preview.getCameraDevice();

    if (cameraDevice.isClosed()) {
      return;
    }

    Camera.Parameters parameters = cameraDevice.getParameters();
    if (parameters == null) {
      return;
    }

    int maxExposureCompensation = parameters.getMaxExposureCompensation();
    int minExposureCompensation = parameters.getMinExposureCompensation();

    int exposureRange = maxExposureCompensation - minExposureCompensation;

    // A range of zero means max and min compensation are equal, so the camera is left untouched
    // and the stored progress keeps its old value.
    if (exposureRange == 0) {
      return;
    }

    // Maps the slider linearly, with 50 as neutral. For max 12 and min -12, the range is 24 and
    // the ratio 0.24. Progress 75 then gives round(25 * 0.24) = 6, and progress 0 gives round(-50
    // * 0.24) = -12.
    int centeredProgress = progress - 50;

    float ratio = (float) exposureRange / 100F;
    int exposureValue = Math.round(centeredProgress * ratio);
    parameters.setExposureCompensation(exposureValue);

    // Stored only when the camera accepted the value, so the config keeps the last exposure that
    // actually took effect.
    if (cameraDevice.setParameters(parameters)) {
      CameraConfig.getInstance().setExposureProgress(progress);
    }
  }

  public boolean focusAt(float x, float y) {
    if (preview.getCameraDevice().isClosed()) {
      return false;
    }

    // Returns true once the request is handed to the view. It does not report whether focusing
    // succeeds.
    cameraView.focusAtPoint(x, y);

    return true;
  }

  @Override
  public CameraConfig getConfig() {
    return CameraConfig.getInstance();
  }
}
