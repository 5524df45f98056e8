/*
 * Receives focus events: where focus is aimed, when it starts and ends, and whether it succeeded.
 */
package com.lanvivio.camera_common.camera1.focus;

public interface FrameListener {
  void startFocusing();

  void setPosition(int x, int y);

  void endFocusing();

  void focusSuccess();

  void focusFailed();
}
