/*
 * Narrows android.hardware.Camera to the calls the presenter and the focus code use. In
 * CameraWrapper, each boolean result tells whether the call finished without a RuntimeException,
 * and getParameters returns null instead of throwing.
 */
package com.lanvivio.camera_common.camera1;

import android.hardware.Camera;

public interface CameraDevice {

  android.hardware.Camera.Parameters getParameters();

  boolean setParameters(android.hardware.Camera.Parameters parameters);

  boolean isClosed();

  boolean enableShutterSound(boolean enabled);

  boolean takePicture(android.hardware.Camera.ShutterCallback captureSound,
      android.hardware.Camera.PictureCallback raw,
      android.hardware.Camera.PictureCallback callback);

  boolean setAutoFocusMoveCallback(android.hardware.Camera.AutoFocusMoveCallback callback);

  boolean autoFocus(Camera.AutoFocusCallback callback);

  boolean cancelAutoFocus();
}
