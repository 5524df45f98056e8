/*
 * A GLSurfaceView that hosts a CameraRenderer and forwards its events to a CameraViewListener.
 * setListener creates and installs the renderer. The renderer then hands its camera SurfaceTexture
 * back through TextureListener, and the view registers for that texture's frame callbacks. Each
 * camera frame requests one render. Focus requests pass on only when the point lies in the view's
 * visible screen area. Orientation, preview size and filter calls go straight to the renderer.
 */
package com.lanvivio.camera_common.camera1.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Size;
import android.view.SurfaceHolder;

import com.lanvivio.camera_common.camera.filter.TwoInputFilter;
import com.lanvivio.camera_common.util.LogUtils;

public class CameraViewEx extends GLSurfaceView implements SurfaceTexture.OnFrameAvailableListener, TextureListener {
  private static final String TAG = "CameraViewEx";
  private CameraViewListener listener;
  private CameraRenderer renderer;

  public CameraViewEx(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Call once, before the view is attached: GLSurfaceView accepts the client version and renderer
   * only then, and the other methods need the renderer.
   */
  public void setListener(CameraViewListener listener) {
    this.listener = listener;
    this.setEGLContextClientVersion(2);
    this.renderer = CameraRenderer.create(this);
    this.setRenderer(this.renderer);
    // A frame is drawn only when onFrameAvailable calls requestRender.
    this.setRenderMode(RENDERMODE_WHEN_DIRTY);
  }

  /**
   * The point is compared with the view's global visible rect, so it must be in screen
   * coordinates. It is truncated to int and passed on unchanged.
   */
  public void focusAtPoint(float x, float y) {
    int ix = (int) x;
    int iy = (int) y;
    Rect viewArea = new Rect();
    this.getGlobalVisibleRect(viewArea);
    if (viewArea.contains(ix, iy)) {
      this.listener.onFocusRequested(ix, iy);
      LogUtils.logError(TAG, "requestFocus: FOCUS!");
    } else {
      LogUtils.logError(TAG, "requestFocus: NON AREA.");
    }

  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    super.surfaceCreated(holder);
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    super.surfaceDestroyed(holder);
    // The listener is told before the renderer releases the SurfaceTexture.
    this.listener.onSurfaceReleased(holder);
    this.renderer.release();
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    super.surfaceChanged(holder, format, width, height);
  }

  @Override
  public void onTextureAvailable(SurfaceTexture surfaceTexture) {
    // From now on, each camera frame reaches onFrameAvailable.
    surfaceTexture.setOnFrameAvailableListener(this);
    this.listener.onTextureAvailable(surfaceTexture);
  }

  @Override
  public void onTextureSizeChanged(int width, int height, SurfaceTexture surfaceTexture) {
    this.listener.onTextureSizeChanged(width, height, surfaceTexture);
  }

  @Override
  public void onFrameAvailable(SurfaceTexture surfaceTexture) {
    // onNewFrame fires only for frames stamped after the renderer's last crop update, and for none
    // before the first setPreviewSize.
    if (surfaceTexture.getTimestamp() > this.renderer.getLastUpdateNanos()) {
      this.listener.onNewFrame();
    }

    this.renderer.onFrameIdle();
    // In RENDERMODE_WHEN_DIRTY this is the only thing that triggers onDrawFrame.
    this.requestRender();
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onPause() {
    // The renderer stops drawing before the GL thread pauses, and stays stopped until
    // setPreviewSize is called again.
    this.renderer.pause();
    super.onPause();
  }

  public void setOrientation(int orientation, boolean flipHorizontal, boolean flipVertical) {
    this.renderer.setOrientation(orientation, flipHorizontal, flipVertical);
  }

  public void setPreviewSize(Size previewSize) {
    this.renderer.setPreviewSize(previewSize);
  }

  public void setFilter(TwoInputFilter filter) {
    this.renderer.setFilter(filter);
  }

  /**
   * Receives focus taps, texture and surface events, and notice of each new frame.
   */
  public interface CameraViewListener {
    void onFocusRequested(int x, int y);

    void onTextureSizeChanged(int width, int height, SurfaceTexture surfaceTexture);

    void onTextureAvailable(SurfaceTexture surfaceTexture);

    void onSurfaceReleased(SurfaceHolder holder);

    void onNewFrame();
  }
}
