/*
 * Renders camera preview frames through OpenGL ES 2.0 onto a GLSurfaceView. On surface creation it
 * builds its shader filters and an external texture wrapped in a SurfaceTexture, then hands that
 * to the TextureListener so the camera can stream into it. Each frame drawn after setPreviewSize
 * first runs queued GL setup and filter swaps. It then draws the camera texture with a crop into
 * an offscreen texture, passes that through the optional TwoInputFilter or a plain copy into an
 * output texture, and draws the output to the screen. setPreviewSize and setFilter hand GL work to
 * the draw thread through queues, and pause stops drawing until the preview size is set again.
 */
package com.lanvivio.camera_common.camera1.view;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLException;
import android.opengl.GLSurfaceView;
import android.util.Size;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.util.Rotation;
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;

import com.lanvivio.camera_common.GlCapabilities;
import com.lanvivio.camera_common.camera.filter.ShaderProgram;
import com.lanvivio.camera_common.camera.filter.TwoInputFilter;
import com.lanvivio.camera_common.geometry.Geometry.GeometryType;
import com.lanvivio.camera_common.util.GlTextureUtils;
import com.lanvivio.camera_common.util.OrientationUtils;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayDeque;
import java.util.Queue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class CameraRenderer implements GLSurfaceView.Renderer {
  private static final String TAG = "a";
  private ShaderProgram cameraFilter = new ShaderProgram();
  private GPUImageFilter outputFilter = new GPUImageFilter();
  /**
   * Optional effect pass; when null, the second pass is a plain copy by outputFilter.
   */
  private TwoInputFilter filter = null;
  private boolean flipHorizontal;
  private boolean flipVertical;
  /**
   * Holds the cropped camera image between the first and second passes.
   */
  private int offscreenTextureId;
  private int framebufferId;
  private int cameraTextureId;
  private int outputTextureId;
  private SurfaceTexture surfaceTexture;
  /**
   * Defaults until onSurfaceChanged and setPreviewSize supply real sizes.
   */
  private Size surfaceSize = new Size(1080, 1920);
  private Size outputSize = new Size(1080, 1920);
  private Size previewSize = new Size(1080, 1920);
  private Rotation rotation;
  private final Queue<ReadbackRequest> readbackQueue;
  /**
   * Filter swaps, run on the GL thread at the start of a frame.
   */
  private final Queue<Runnable> drawQueue;
  /**
   * Framebuffer and size updates queued by setPreviewSize, run before the draw queue.
   */
  private final Queue<Runnable> setupQueue;
  private boolean ready;
  /**
   * Time of the last crop update. CameraViewEx reports a new frame only when the frame's timestamp
   * is later than this.
   */
  private long lastUpdateNanos;
  private TextureListener textureListener;
  private FloatBuffer oesVertexBuffer;
  private FloatBuffer cropTextureBuffer;
  private FloatBuffer vertexBuffer2D;
  private FloatBuffer textureBuffer;

  private CameraRenderer() {
    this.rotation = Rotation.NORMAL;
    this.readbackQueue = new ArrayDeque<>();
    this.drawQueue = new ArrayDeque<>();
    this.setupQueue = new ArrayDeque<>();
    this.ready = false;
    // Long.MAX_VALUE means no frame counts as new until the first setPreviewSize.
    this.lastUpdateNanos = Long.MAX_VALUE;
    this.oesVertexBuffer = GlTextureUtils.createVertexBuffer(GeometryType.CUBE_OES);
    this.cropTextureBuffer = GlTextureUtils.createVertexBuffer(GeometryType.TEXTURE_90);
    this.vertexBuffer2D = GlTextureUtils.createVertexBuffer(GeometryType.CUBE_2D);
    this.textureBuffer = GlTextureUtils.createVertexBuffer(GeometryType.TEXTURE_0);
  }

  static CameraRenderer create(TextureListener textureListener) {
    CameraRenderer renderer = new CameraRenderer();
    renderer.textureListener = textureListener;
    return renderer;
  }

  @Override
  public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    GlCapabilities.query(gl);
    GLES20.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
    // Every pass is flat 2D.
    GLES20.glDisable(GLES20.GL_DEPTH_TEST);
    // onSurfaceCreated runs again whenever the GL context is recreated, so programs from the old
    // context are destroyed before re-init.
    if (this.outputFilter.isInitialized()) {
      this.outputFilter.destroy();
    }

    this.outputFilter.ifNeedInit();
    if (this.cameraFilter.isInitialized()) {
      this.cameraFilter.destroy();
    }

    this.cameraFilter.init();
    if (this.filter != null) {
      if (this.filter.isInitialized()) {
        this.filter.destroy();
      }

      this.filter.init();
    }

    // A fresh external texture and SurfaceTexture are made on every surface creation, and the
    // listener is handed the new one.
    this.cameraTextureId = GlTextureUtils.createOesTexture()[0];
    this.surfaceTexture = new SurfaceTexture(this.cameraTextureId);
    this.textureListener.onTextureAvailable(this.surfaceTexture);
  }

  @Override
  public void onSurfaceChanged(GL10 gl, int width, int height) {
    this.surfaceSize = new Size(width, height);
    // The crop is not recomputed here. The new surfaceSize is used on the next setPreviewSize.
    this.textureListener.onTextureSizeChanged(this.surfaceSize.getWidth(), this.surfaceSize.getHeight(), this.surfaceTexture);
  }

  void release() {
    // Does nothing if the surface was never created.
    if (this.surfaceTexture == null) {
      return;
    }

    // The frame listener is detached before release so no callback reaches a released texture.
    this.surfaceTexture.setOnFrameAvailableListener(null);
    this.surfaceTexture.release();
    GLES20.glDeleteTextures(1, new int[]{this.cameraTextureId}, 0);
  }

  @Override
  public synchronized void onDrawFrame(GL10 gl) {
    if (!this.ready) {
      return;
    }

    // Setup runs first so the framebuffer and textures match the current outputSize before
    // anything draws into them.
    this.drainSetupQueue();
    this.drainDrawQueue();
    // Both offscreen passes render at outputSize; the screen pass switches to surfaceSize below.
    GLES20.glViewport(0, 0, this.outputSize.getWidth(), this.outputSize.getHeight());
    // One framebuffer is re-pointed at each target texture in turn.
    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.framebufferId);
    GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, this.offscreenTextureId, 0);
    // First pass: camera texture into offscreenTextureId, using the cropped and rotated texture
    // coordinates.
    this.cameraFilter.draw(this.cameraTextureId, this.oesVertexBuffer, this.cropTextureBuffer);
    GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, this.outputTextureId, 0);
    if (this.filter != null) {
      // The filter is pointed at the shared framebuffer, which now targets outputTextureId.
      this.filter.setTargetFramebuffer(this.framebufferId);
      this.filter.draw(this.offscreenTextureId, this.oesVertexBuffer, this.textureBuffer);
    } else {
      this.outputFilter.onDraw(this.offscreenTextureId, this.oesVertexBuffer, this.textureBuffer);
    }

    GLES20.glViewport(0, 0, this.surfaceSize.getWidth(), this.surfaceSize.getHeight());
    // Binding framebuffer 0 sends the final pass to the window surface.
    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    this.outputFilter.onDraw(this.outputTextureId, this.vertexBuffer2D, this.textureBuffer);
    // Readback runs after the screen pass, so it reads the frame just drawn.
    this.processReadback();
    if (this.surfaceTexture != null) {
      // The newest camera frame is latched only after drawing, so each call draws the frame
      // latched by the previous call.
      this.surfaceTexture.updateTexImage();
    }

  }

  /**
   * Clears pending swaps so only the latest filter is applied. The swap runs on the GL thread,
   * where init and destroy need a current context; the renderer's lock keeps the queue whole.
   */
  synchronized void setFilter(final TwoInputFilter filter) {
    this.drawQueue.clear();
    this.drawQueue.add(() -> {
      if (this.filter != null) {
        this.filter.destroy();
      }

      this.filter = filter;
      if (this.filter != null) {
        this.filter.init();
        // A new filter is sized to the current output before its first draw.
        this.filter.onOutputSizeChanged(this.outputSize.getWidth(), this.outputSize.getHeight());
      }

    });
  }

  /**
   * Crop uses the current surface size and rotation, so set those first. setOrientation alone does
   * not recompute the crop. GL allocation is deferred to the GL thread. Holds the renderer's lock,
   * as onDrawFrame does, so a frame never sees a half-updated crop.
   */
  synchronized void setPreviewSize(Size previewSize) {
    this.previewSize = new Size(previewSize.getWidth(), previewSize.getHeight());
    // The crop is computed here on the calling thread, which also sets ready; only GL allocation
    // waits for the next frame.
    this.updateTextureCoordinates();
    this.setupQueue.add(() -> {
      this.createFramebuffers();
      this.updateFilterSizes();
    });
  }

  void pause() {
    // Drawing stops until setPreviewSize sets ready again.
    this.ready = false;
  }

  void onFrameIdle() {
  }

  void setOrientation(int orientation, boolean flipHorizontal, boolean flipVertical) {
    this.rotation = OrientationUtils.toRotation(orientation);
    this.flipHorizontal = flipHorizontal;
    this.flipVertical = flipVertical;
  }

  long getLastUpdateNanos() {
    return this.lastUpdateNanos;
  }

  private void createFramebuffers() {
    // Old objects are deleted before new ones are made at outputSize. On the first run the ids are
    // 0, which GL delete calls ignore.
    GLES20.glDeleteTextures(2, new int[]{this.offscreenTextureId, this.outputTextureId}, 0);
    GLES20.glDeleteFramebuffers(1, new int[]{this.framebufferId}, 0);
    this.framebufferId = GlTextureUtils.createFramebuffers(1)[0];
    this.offscreenTextureId = GlTextureUtils.createTexture(this.outputSize.getWidth(), this.outputSize.getHeight())[0];
    // The output texture is sampled with nearest filtering.
    this.outputTextureId = GlTextureUtils.createTextureWithFilters(this.outputSize.getWidth(), this.outputSize.getHeight(), GLES20.GL_NEAREST, GLES20.GL_NEAREST_MIPMAP_NEAREST)[0];
  }

  private void updateFilterSizes() {
    this.outputFilter.onOutputSizeChanged(this.outputSize.getWidth(), this.outputSize.getHeight());
    this.cameraFilter.onOutputSizeChanged(this.outputSize.getWidth(), this.outputSize.getHeight());
    if (this.filter != null) {
      this.filter.onOutputSizeChanged(this.outputSize.getWidth(), this.outputSize.getHeight());
    }

  }

  private void drainSetupQueue() {
    while (!this.setupQueue.isEmpty()) {
      this.setupQueue.poll().run();
    }

  }

  private void drainDrawQueue() {
    synchronized (this.drawQueue) {
      while (!this.drawQueue.isEmpty()) {
        this.drawQueue.poll().run();
      }

    }
  }

  private void processReadback() {
    // At most one readback request is served per frame, on the GL thread.
    if (this.readbackQueue.isEmpty()) {
      return;
    }

    ReadbackRequest request = this.readbackQueue.poll();
    request.callback.onReadbackStarted();
    Bitmap bitmap = this.readPixelsToBitmap(0, 0, this.surfaceSize.getWidth(), this.surfaceSize.getHeight(), request.size);
    // The bitmap is null if glReadPixels threw a GLException.
    request.callback.onReadbackComplete(bitmap);
  }

  // Reads the centre half of the surface and downsamples it to the desired width.
  private Bitmap readPixelsToBitmap(int x, int y, int width, int height, int desiredWidth) throws OutOfMemoryError {
    // Example: a 1080x1920 surface and desiredWidth 270 read 540x960 from (270, 480). That gives
    // desiredHeight 480 and both scales 2.
    int readWidth = width / 2;
    int readHeight = height / 2;
    int xStart = width / 4;
    int yStart = height / 4;
    // Keeps the read region's aspect ratio.
    int desiredHeight = (int) (desiredWidth * ((float) readHeight / readWidth));
    int[] pixels = new int[readWidth * readHeight];
    int[] argbPixels = new int[desiredWidth * desiredHeight];
    IntBuffer readout = IntBuffer.wrap(pixels);
    readout.position(0);
    float dWidthScale = (float) readWidth / desiredWidth;
    float dHeightScale = (float) readHeight / desiredHeight;

    try {
      GLES20.glReadPixels(xStart, yStart, readWidth, readHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, readout);

      for (int row = 0; row < desiredHeight; ++row) {
        // Nearest-neighbour sampling: each output row takes one source row, scaled by
        // dHeightScale.
        int pixelY = (int) (row * dHeightScale) * readWidth;
        // Output rows are written bottom-up because glReadPixels returns rows starting at the
        // bottom of the surface.
        int dRow = (desiredHeight - row - 1) * desiredWidth;

        for (int col = 0; col < desiredWidth; ++col) {
          int index = (int) (pixelY + col * dWidthScale);
          int pix = pixels[index];
          // Swap the red and blue channels.
          argbPixels[dRow + col] = pix & -16711936 | (pix << 16 & 16711680 | pix >> 16 & 255);
        }
      }
    } catch (GLException e) {
      return null;
    }

    // RGB_565 drops alpha and stores 16 bits per pixel.
    return Bitmap.createBitmap(argbPixels, desiredWidth, desiredHeight, Bitmap.Config.RGB_565);
  }

  // Crops the camera texture so that the preview fills the surface.
  private void updateTextureCoordinates() {
    Size surfaceSize = new Size(this.surfaceSize.getWidth(), this.surfaceSize.getHeight());
    // For 90 and 270 degree rotations the surface sides are swapped, so the comparison with the
    // preview uses the preview's own orientation.
    if (!this.isPortrait(this.rotation)) {
      surfaceSize = new Size(surfaceSize.getHeight(), surfaceSize.getWidth());
    }

    float widthRatio = (float) surfaceSize.getWidth() / (float) this.previewSize.getWidth();
    float heightRatio = (float) surfaceSize.getHeight() / (float) this.previewSize.getHeight();
    // Taking the larger ratio scales the preview to cover the surface, so the excess is cropped
    // and nothing is letterboxed. With the existing example, scale is 4/3 and extended is
    // 1440x1920.
    float scale = Math.max(widthRatio, heightRatio);
    Size extended = new Size(Math.round(this.previewSize.getWidth() * scale), Math.round(this.previewSize.getHeight() * scale));
    float widthCropFraction = (float) extended.getWidth() / (float) surfaceSize.getWidth();
    float heightCropFraction = (float) extended.getHeight() / (float) surfaceSize.getHeight();
    // Fraction trimmed from each side. Example: surface 1080x1920 and preview 1080x1440 give
    // cropLeft 0.125 and cropTop 0, so outputSize is 810x1440.
    float cropLeft = (1.0F - 1.0F / widthCropFraction) / 2.0F;
    float cropTop = (1.0F - 1.0F / heightCropFraction) / 2.0F;
    // Base coordinates for the rotation and flips; each is then pulled inward by the crop on its
    // own axis.
    float[] currentTextureCoords = TextureRotationUtil.getRotation(this.rotation, this.flipHorizontal, this.flipVertical);
    float[] textureCords = new float[]{this.cropEdge(currentTextureCoords[0], cropLeft), this.cropEdge(currentTextureCoords[1], cropTop), this.cropEdge(currentTextureCoords[2], cropLeft), this.cropEdge(currentTextureCoords[3], cropTop), this.cropEdge(currentTextureCoords[4], cropLeft), this.cropEdge(currentTextureCoords[5], cropTop), this.cropEdge(currentTextureCoords[6], cropLeft), this.cropEdge(currentTextureCoords[7], cropTop)};
    this.cropTextureBuffer.clear();
    this.cropTextureBuffer.put(textureCords).position(0);
    // outputSize is the preview minus the cropped parts: 1080 - 2 × 0.125 × 1080 = 810 wide. It is
    // swapped back for landscape rotations.
    this.outputSize = new Size(this.previewSize.getWidth() - (int) (2.0F * cropLeft * this.previewSize.getWidth()), this.previewSize.getHeight() - (int) (2.0F * cropTop * this.previewSize.getHeight()));
    if (!this.isPortrait(this.rotation)) {
      this.outputSize = new Size(this.outputSize.getHeight(), this.outputSize.getWidth());
    }

    // Frames stamped before this point are not reported as new.
    this.lastUpdateNanos = System.nanoTime();
    this.ready = true;
  }

  private boolean isPortrait(Rotation rotation) {
    return rotation == Rotation.NORMAL || rotation == Rotation.ROTATION_180;
  }

  private float cropEdge(float value, float crop) {
    // Moves a texture edge inward by the crop: 0 becomes crop, and any other value becomes 1 - crop.
    return value != 0.0F ? 1.0F - crop : crop;
  }
}
