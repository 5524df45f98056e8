/*
 * Manages one android.hardware.Camera that feeds a surface texture. When the view reports a
 * texture size equal to one of the registered screen-derived sizes, the previous camera is
 * released and the id from CameraConfig is opened. Preview and picture sizes are then chosen and
 * stored in CameraConfig, and the preview starts. A one-shot preview callback marks the first
 * frame, reports the camera as opened and starts continuous focus through FrameManager. The
 * CameraWrapper is created once and reused; only the Camera inside it changes.
 */
package com.lanvivio.camera_common.camera1;

import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Size;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.lanvivio.camera_common.GlCapabilities;
import com.lanvivio.camera_common.camera1.focus.FrameListener;
import com.lanvivio.camera_common.camera1.focus.FrameManager;
import com.lanvivio.camera_common.camera1.view.CameraViewEx;
import com.lanvivio.camera_common.util.LogUtils;
import com.lanvivio.camera_common.util.ScreenUtils;
import com.lanvivio.camera_common.util.SizeUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.PublishSubject;

public class CameraPreview implements android.hardware.Camera.PreviewCallback, CameraViewEx.CameraViewListener {

  private static final String logTag = "d";

  /**
   * Upper bound on picture width and height, before any GL texture limit is applied in
   * getClampedMaxSize.
   */
  private static final Size maxSize = new Size(5000, 5000);

  public interface PreviewListener {

    void onCameraInstanceCreated(android.hardware.Camera cameraInstance, int cameraId);

    void onCameraReleased();

    void onCameraOpened();

    void onCameraOpenFailed(String errorMessage);

    void onPreviewSizeChanged(Size size);

    void onCaptureRequested();
  }

  private PreviewListener listener;
  private List<Size> supportedViewSizes;

  private CameraWrapper cameraDevice;

  private FrameManager frameManager;

  /**
   * create joins the two subjects with sample. A setup signal is emitted only when a frame arrives
   * after a new setup signal, so each finished setup raises at most one onCaptureRequested, on the
   * first frame that follows it. Errors go to an empty handler.
   */
  private PublishSubject<Integer> previewReadySubject;
  private PublishSubject<Integer> frameSubject;

  /**
   * Set by the first preview frame of the current camera, and cleared on open and in stopPreview.
   * isReadyForCapture requires it to be false.
   */
  private boolean frameReceived = false;

  /* package */
  static CameraPreview create(PreviewListener listener) {
    CameraPreview preview = new CameraPreview();

    preview.listener = listener;
    preview.cameraDevice = new CameraWrapper();
    preview.supportedViewSizes = new ArrayList<>();
    preview.frameManager = FrameManager.create();
    preview.previewReadySubject = PublishSubject.create();
    preview.frameSubject = PublishSubject.create();

    // Notifies the listener on the main thread when a capture request follows a prepared preview
    preview.previewReadySubject.sample(preview.frameSubject)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(integer -> listener.onCaptureRequested(), e -> {
        });

    return preview;
  }

  public void stopPreview() {
    releaseCamera();
    frameManager.disable();
    frameReceived = false;
  }

  public void registerSupportedViewSizes(WindowManager windowManager) {
    Point screenSize = ScreenUtils.getRealScreenSize(windowManager);
    // For a 1080x2340 screen this registers 1080x1080, a 3:4 size computed by SizeUtils, and
    // 1080x2340. onTextureSizeChanged ignores any texture whose size is not exactly one of these.
    Size squareSize = new Size(screenSize.x, screenSize.x);

    supportedViewSizes.add(squareSize);
    supportedViewSizes.add(
        SizeUtils.computeSizeWithAspect(screenSize.x, screenSize.y, new Size(3, 4)));
    supportedViewSizes.add(new Size(screenSize.x, screenSize.y));

    for (Size size : supportedViewSizes) {
      LogUtils.logError(logTag, "registerSupportedViewSizes: " + size);
    }
  }

  public void setFrameListener(FrameListener frameListener) {
    frameManager.setListener(frameListener);
  }

  @Override
  public void onSurfaceReleased(SurfaceHolder holder) {
    // Stops only when a camera is held, the frame manager reports ready, and no preview frame has
    // arrived yet. Otherwise the camera stays open here.
    if (isReadyForCapture()) {
      LogUtils.logError(logTag, "onSurfaceDestroyed: ");

      stopPreview();
    }
  }

  @Override
  public void onTextureAvailable(SurfaceTexture surfaceTexture) {
    LogUtils.logError(logTag, "onSurfaceCreated: ");
  }

  @Override
  public void onTextureSizeChanged(int width, int height, SurfaceTexture surfaceTexture) {
    // Size equality is exact, so a texture size that was not registered leaves any open camera
    // untouched.
    if (!supportedViewSizes.contains(new Size(width, height))) {
      return;
    }

    // Releasing first also tells the listener through onCameraReleased, before a camera is opened
    // again into the same wrapper.
    releaseCamera();
    int cameraId = CameraConfig.getInstance().getCameraId();

    openCamera(cameraId, surfaceTexture);

    // openCamera has already reported the failure and released the wrapper.
    if (cameraDevice.getCamera() == null) {
      return;
    }

    // Called before sizes are chosen, so the presenter can set the orientation and reapply the
    // exposure on the new camera.
    listener.onCameraInstanceCreated(cameraDevice.getCamera(), cameraId);

    // Width and height are swapped, so a 1080x1920 texture is matched against the camera's sizes
    // as 1920x1080. frameManager below still gets the unswapped width and height.
    Size viewSize = new Size(height, width);
    Camera.Parameters parameters = cameraDevice.getCamera().getParameters();

    if (parameters != null) {
      Size previewSize = chooseBestPreviewSize(parameters, viewSize);
      parameters.setPreviewSize(previewSize.getWidth(), previewSize.getHeight());

      Size pictureSize = chooseBestPictureSize(parameters, getClampedMaxSize(), viewSize);
      parameters.setPictureSize(pictureSize.getWidth(), pictureSize.getHeight());

      Size cropSize = calculateCropSize(pictureSize, viewSize);

      LogUtils.logError(logTag, "onSurfaceChanged: " + "viewSize-" + viewSize + "    previewSize-" + previewSize + "    " +
          "saveSize-" + pictureSize + "    cropSize-" + cropSize);

      CameraConfig.getInstance().setPreviewSize(previewSize);
      CameraConfig.getInstance().setPictureSize(pictureSize);
      CameraConfig.getInstance().setCropSize(cropSize);

      // Every chosen value goes into a single setParameters call before startPreview, so the
      // preview starts with the chosen size.
      parameters.setPictureFormat(ImageFormat.JPEG);
      cameraDevice.getCamera().setParameters(parameters);

      startPreview();

      frameManager.setPreviewSize(width, height);

      // Signals a finished setup. The capture request is raised only when a later frame arrives
      // through onNewFrame.
      previewReadySubject.onNext(0);
      listener.onPreviewSizeChanged(previewSize);
    }
  }

  @Override
  public void onFocusRequested(int xPos, int yPos) {
    if (cameraDevice.getCamera() == null) {
      return;
    }

    frameManager.focusAt(cameraDevice, xPos, yPos);
  }

  @Override
  public void onNewFrame() {
    frameSubject.onNext(0);
  }

  @Override
  public synchronized void onPreviewFrame(byte[] data, android.hardware.Camera camera) {
    // Ignores a callback that comes from a camera already released or replaced.
    if (cameraDevice.getCamera() == null ||
        camera != cameraDevice.getCamera()) {
      return;
    }

    frameReceived = true;

    // The callback was registered as one-shot in openCamera, so this runs once per opened camera.
    listener.onCameraOpened();

    frameManager.enable();
    frameManager.startContinuousFocus(cameraDevice);
  }

  private Size chooseBestPreviewSize(android.hardware.Camera.Parameters parameters,
                                     Size expectedViewSize) {
    List<Size> preferredPreviewSizes = toSizeList(parameters.getSupportedPreviewSizes());

    Size currentPreviewSize = SizeUtils.findBestSize(preferredPreviewSizes,
        expectedViewSize);

    // Ratios are height divided by width and are compared with exact float equality. A 1920x1080
    // size gives 0.5625, and any chosen size with a different ratio triggers a second search.
    float currentPreviewRatio = (float) currentPreviewSize.getHeight() / (float) currentPreviewSize.getWidth();
    float viewRatio = (float) expectedViewSize.getHeight() / (float) expectedViewSize.getWidth();

    if (currentPreviewRatio != viewRatio) {
      Size maxPreviewSize = SizeUtils.largestSize(preferredPreviewSizes);
      float maxPreviewRatio = (float) maxPreviewSize.getHeight() / (float) maxPreviewSize.getWidth();

      // The expected size is refitted only when the view ratio is below that of the largest
      // preview size, as with 0.5625 against 4032x3024 at 0.75. Otherwise the second search uses
      // the unchanged expected size.
      if (viewRatio < maxPreviewRatio) {
        expectedViewSize = SizeUtils.fitAspectRatio(expectedViewSize, maxPreviewSize);
      }

      currentPreviewSize = SizeUtils.findBestSize(
          toSizeList(parameters.getSupportedPreviewSizes()),
          expectedViewSize);
    }

    return currentPreviewSize;
  }

  private Size chooseBestPictureSize(android.hardware.Camera.Parameters parameters,
                                     Size maxSize, Size expected) {
    List<Size> preferredPictureSizes = toSizeList(parameters.getSupportedPictureSizes());
    List<Size> filteredPictureSizes = new ArrayList<>();

    for (Size pictureSize : preferredPictureSizes) {
      if (pictureSize.getWidth() <= maxSize.getWidth() &&
          pictureSize.getHeight() <= maxSize.getHeight()) {
        filteredPictureSizes.add(pictureSize);
      }
    }

    // If no supported size fits within the limit, the unfiltered list is used instead of failing.
    if (filteredPictureSizes.size() != 0) {
      preferredPictureSizes = filteredPictureSizes;
    }

    // Picks the smallest size of the view's best ratio with at least 5 megapixels.
    return SizeUtils.findBestSizeOfAtLeastMegapixels(preferredPictureSizes, expected, 5);
  }

  private Size calculateCropSize(Size pictureSize, Size viewSize) {
    pictureSize = SizeUtils.fitAspectRatio(pictureSize, viewSize);

    // Odd dimensions are rounded up to even, so a fitted 3023x4031 becomes 3024x4032.
    int cropWidth = pictureSize.getWidth() % 2 == 1 ? pictureSize.getWidth() + 1
        : pictureSize.getWidth();
    int cropHeight = pictureSize.getHeight() % 2 == 1 ? pictureSize.getHeight() + 1
        : pictureSize.getHeight();

    return new Size(cropWidth, cropHeight);
  }

  private Size getClampedMaxSize() {
    // A maxTextureSize of 0 is treated as unknown and the 5000 bound is kept. Otherwise the
    // smaller value wins, so 4096 gives 4096x4096 and 8192 gives 5000x5000.
    int maxWidth = GlCapabilities.maxTextureSize == 0 ? maxSize.getWidth()
        : (maxSize.getWidth() > GlCapabilities.maxTextureSize ? GlCapabilities.maxTextureSize
        : maxSize.getWidth());
    int maxHeight = GlCapabilities.maxTextureSize == 0 ? maxSize.getHeight()
        : (maxSize.getHeight() > GlCapabilities.maxTextureSize ? GlCapabilities.maxTextureSize
        : maxSize.getHeight());

    return new Size(maxWidth, maxHeight);
  }

  private List<Size> toSizeList(List<android.hardware.Camera.Size> sizes) {
    List<Size> result = new ArrayList<>();
    for (android.hardware.Camera.Size size : sizes) {
      result.add(new Size(size.width, size.height));
    }

    // The camera's own list is not sorted. A new, sorted list is built and searched by SizeUtils.
    Collections.sort(result, SizeUtils.SizeComparators.DIMENSION_ORDER);

    return result;
  }

  private void openCamera(int cameraId, SurfaceTexture surfaceTexture) {
    try {
      cameraDevice.setCamera(android.hardware.Camera.open(cameraId));

      cameraDevice.getCamera().setPreviewTexture(surfaceTexture);
      // One-shot, so only the first preview frame after this call reaches onPreviewFrame.
      cameraDevice.getCamera().setOneShotPreviewCallback(this);
      frameReceived = false;
    } catch (IOException | NullPointerException e) {
      e.printStackTrace();
      listener.onCameraOpenFailed("Error from onSurfaceCreated.");
      cameraDevice.release();
    } catch (RuntimeException e) {
      e.printStackTrace();
      listener.onCameraOpenFailed(e.getMessage());
      cameraDevice.release();
    }
  }

  private void startPreview() {
    try {
      if (cameraDevice.getCamera() == null) {
        return;
      }

      // A failure here is reported as an open failure, but the camera itself stays held.
      cameraDevice.getCamera().startPreview();
    } catch (RuntimeException e) {
      listener.onCameraOpenFailed(e.getMessage());
    }
  }

  private synchronized void releaseCamera() {
    if (cameraDevice.getCamera() != null) {
      // The listener is told before the release, and only when a camera was held, so repeated
      // calls notify once.
      listener.onCameraReleased();
      cameraDevice.release();
    }
  }

  /* package */
  synchronized CameraDevice getCameraDevice() {
    // Never null. Callers check isClosed because the wrapped camera can be absent.
    return cameraDevice;
  }

  private boolean isReadyForCapture() {
    return cameraDevice.getCamera() != null &&
        frameManager.isReady() &&
        !frameReceived;
  }

  /**
   * Serializes every camera call on the wrapper's monitor. With no camera held, the calls throw
   * NullPointerException, which the RuntimeException handlers turn into false or null.
   */
  private static class CameraWrapper implements CameraDevice {

    private android.hardware.Camera camera;

    /**
     * Safe to call twice, because the second call finds camera null and returns.
     */
    private synchronized void release() {
      if (camera == null) {
        return;
      }

      camera.release();
      camera = null;
    }

    private synchronized void setCamera(android.hardware.Camera camera) {
      this.camera = camera;
    }

    private synchronized android.hardware.Camera getCamera() {
      return camera;
    }

    @Override
    public synchronized android.hardware.Camera.Parameters getParameters() {
      try {
        return camera.getParameters();
      } catch (RuntimeException e) {
        e.printStackTrace();
        return null;
      }
    }

    @Override
    public synchronized boolean setParameters(Camera.Parameters parameters) {
      try {
        camera.setParameters(parameters);
        return true;
      } catch (RuntimeException e) {
        e.printStackTrace();
        return false;
      }
    }

    @Override
    public synchronized boolean isClosed() {
      return camera == null;
    }

    @Override
    public synchronized boolean enableShutterSound(boolean enabled) {
      try {
        camera.enableShutterSound(enabled);
        return true;
      } catch (RuntimeException e) {
        e.printStackTrace();
        return false;
      }
    }

    @Override
    public synchronized boolean takePicture(android.hardware.Camera.ShutterCallback captureSound,
                                            android.hardware.Camera.PictureCallback raw,
                                            android.hardware.Camera.PictureCallback callback) {
      try {
        camera.takePicture(captureSound, raw, callback);
        return true;
      } catch (RuntimeException e) {
        e.printStackTrace();
        return false;
      }
    }

    @Override
    public synchronized boolean setAutoFocusMoveCallback(Camera.AutoFocusMoveCallback callback) {
      try {
        camera.setAutoFocusMoveCallback(callback);
        return true;
      } catch (RuntimeException e) {
        e.printStackTrace();
        return false;
      }
    }

    @Override
    public synchronized boolean autoFocus(Camera.AutoFocusCallback callback) {
      try {
        camera.autoFocus(callback);
        return true;
      } catch (RuntimeException e) {
        e.printStackTrace();
        return false;
      }
    }

    @Override
    public synchronized boolean cancelAutoFocus() {
      try {
        camera.cancelAutoFocus();
        return true;
      } catch (RuntimeException e) {
        e.printStackTrace();
        return false;
      }
    }
  }
}
