/*
 * Drives camera focus for one preview and reports each stage to a FrameListener. Both focus
 * methods do nothing until setPreviewSize and enable have been called. disable clears the size, so
 * the size must be set again before focusing resumes. startContinuousFocus switches to
 * continuous-picture focus at the preview centre and relays focus-move events. focusAt turns a
 * preview point into a focus and metering area in driver coordinates, switches to auto focus and
 * relays the result. A null listener is replaced by one that only logs, so the callbacks never
 * need a null check.
 */
package com.lanvivio.camera_common.camera1.focus;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.Size;

import com.lanvivio.camera_common.camera1.CameraDevice;
import com.lanvivio.camera_common.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class FrameManager {
  private static final String TAG = "b";
  private Size previewSize;
  private Point focusCenter;
  private boolean running;
  /**
   * Default listener that only logs each event, so `listener` is never null.
   */
  private final FrameListener noopListener = new FrameListener() {
    @Override
    public void startFocusing() {
      LogUtils.logError(TAG, "startFocusing: ");
    }

    @Override
    public void endFocusing() {
      LogUtils.logError(TAG, "endFocusing: ");
    }

    @Override
    public void setPosition(int x, int y) {
      LogUtils.logError(TAG, "setPosition: " + x + "x" + y);
    }

    @Override
    public void focusSuccess() {
      LogUtils.logError(TAG, "focusSuccess: ");
    }

    @Override
    public void focusFailed() {
      LogUtils.logError(TAG, "focusFailed: ");
    }
  };
  private FrameListener listener = noopListener;
  /**
   * Turns the camera's single auto-focus result into one of the two listener outcomes.
   */
  private Camera.AutoFocusCallback autoFocusCallback = (success, camera) -> {
    if (success) listener.focusSuccess();
    else listener.focusFailed();
  };
  /**
   * Relays the start and end of each continuous-focus sweep.
   */
  private Camera.AutoFocusMoveCallback autoFocusMoveCallback = (start, camera) -> {
    if (start) listener.startFocusing();
    else listener.endFocusing();
  };
  /**
   * Rotation used to map preview points into driver coordinates; this class never changes it.
   */
  private int sensorOrientation = 270;

  private FrameManager() {
  }

  public static FrameManager create() {
    return new FrameManager();
  }

  public void setPreviewSize(int width, int height) {
    this.setPreviewSize(new Size(width, height));
  }

  public void setPreviewSize(Size size) {
    // The centre uses integer halves: a 1080x1920 preview gives (540, 960).
    this.previewSize = new Size(size.getWidth(), size.getHeight());
    this.focusCenter = new Point(size.getWidth() / 2, size.getHeight() / 2);
  }

  public void setListener(FrameListener newListener) {
    this.listener = newListener == null ? this.noopListener : newListener;
  }

  public void enable() {
    this.running = true;
  }

  public void disable() {
    // Clearing the size keeps isReady false until setPreviewSize is called again, even after
    // enable.
    this.running = false;
    this.previewSize = null;
    this.focusCenter = null;
  }

  public void startContinuousFocus(CameraDevice cameraDevice) {
    if (!this.isReady()) {
      return;
    } else if (cameraDevice.isClosed()) {
      return;
    }

    Camera.Parameters parameters = cameraDevice.getParameters();
    // If continuous-picture focus is unsupported, nothing happens and the listener hears nothing.
    if (this.supportsFocusMode(parameters, Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
      this.listener.setPosition(this.focusCenter.x, this.focusCenter.y);
      parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
      cameraDevice.setParameters(parameters);
      this.listener.startFocusing();
      // From here on, focus movement reaches the listener through autoFocusMoveCallback.
      cameraDevice.setAutoFocusMoveCallback(this.autoFocusMoveCallback);
    }
  }

  public void focusAt(CameraDevice cameraDevice, int x, int y) {
    if (!this.isReady()) {
      return;
    } else if (cameraDevice.isClosed()) {
      return;
    }

    Camera.Parameters parameters = cameraDevice.getParameters();
    if (this.supportsFocusMode(parameters, Camera.Parameters.FOCUS_MODE_AUTO)) {
      this.listener.setPosition(x, y);
      this.listener.startFocusing();
      List<Camera.Area> areas = new ArrayList<>();
      // 1000 is the highest weight a Camera.Area accepts.
      areas.add(new Camera.Area(this.toFocusRect(x, y), 1000));
      int maxFocusAreas = parameters.getMaxNumFocusAreas();
      int maxMeteringAreas = parameters.getMaxNumMeteringAreas();
      // Areas are set only when the device accepts at least one, so devices without area support
      // still autofocus.
      if (maxFocusAreas > 0) {
        parameters.setFocusAreas(areas);
      }

      if (maxMeteringAreas > 0) {
        parameters.setMeteringAreas(areas);
      }

      parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
      // Any pending autofocus is cancelled before the new areas and mode are applied and a fresh
      // scan starts.
      cameraDevice.cancelAutoFocus();
      cameraDevice.setParameters(parameters);
      cameraDevice.autoFocus(this.autoFocusCallback);
    }
  }

  // Focus area in camera driver coordinates (-1000..1000), 200 units wide around the point.
  private Rect toFocusRect(int x, int y) {
    Point point = this.toFocusPoint(x, y);
    // toFocusPoint yields 0..2000, so subtracting 1000 centres it on zero. Clamping shrinks the
    // box near an edge: point (1000, 1000) gives (-100, -100, 100, 100).
    int left = this.clamp(point.x - 1000 - 100, -1000, 1000);
    int top = this.clamp(point.y - 1000 - 100, -1000, 1000);
    int right = this.clamp(point.x - 1000 + 100, -1000, 1000);
    int bottom = this.clamp(point.y - 1000 + 100, -1000, 1000);
    return new Rect(left, top, right, bottom);
  }

  private Point toFocusPoint(int x, int y) {
    // Scales preview pixels to 0..2000. For example, x 540 on a 1080-wide preview becomes 1000.
    int focusX = (int) (x * (2000.0F / this.previewSize.getWidth()));
    int focusY = (int) (y * (2000.0F / this.previewSize.getHeight()));
    Matrix transform = new Matrix();
    // Rotates about (1000, 1000), the centre of the 0..2000 square, so the result stays within
    // that square.
    transform.setRotate(this.sensorOrientation, 1000.0F, 1000.0F);
    float[] coord = new float[]{focusX, focusY};
    transform.mapPoints(coord);
    return new Point((int) coord[0], (int) coord[1]);
  }

  private boolean supportsFocusMode(Camera.Parameters parameters, String mode) {
    // Null parameters count as unsupported.
    return parameters != null && parameters.getSupportedFocusModes().contains(mode);
  }

  public boolean isReady() {
    // All three must hold: a size set since the last disable, and enable called.
    return this.previewSize != null && this.focusCenter != null && this.running;
  }

  private int clamp(int x, int min, int max) {
    if (x > max) {
      return max;
    } else {
      return x < min ? min : x;
    }
  }
}
