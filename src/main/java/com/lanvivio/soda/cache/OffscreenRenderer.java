/*
 * Runs an ImageRenderer without a view. It makes an EGL display, an OpenGL ES 2.0 context and a
 * pbuffer surface of width by height current on the constructing thread, then calls the renderer's
 * surface callbacks by hand. Sources and orientation are forwarded to the renderer, which queues
 * the work for its next frame. getBitmap draws frames synchronously and reads the pbuffer back
 * into a new Bitmap. release queues the renderer's cleanup, runs frames so it executes, and then
 * tears down EGL.
 */
package com.lanvivio.soda.cache;

import android.graphics.Bitmap;
import android.media.Image;
import android.opengl.EGL14;
import android.util.Log;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.util.Rotation;

import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

// This has to be used in the render thread.
public class OffscreenRenderer {

    private static final String TAG = "i";
    private int width;
    private int height;
    private ImageRenderer renderer;

    /**
     * EGL objects made in the constructor and torn down in release; gl is the GL10 view of the
     * context, used for the renderer callbacks and glReadPixels.
     */
    EGL10 egl;
    EGLConfig[] configs;
    EGLSurface surface;
    EGLContext context;
    EGLConfig config;
    EGLDisplay display;
    GL10 gl;
    /**
     * Name of the thread the context was made current on; setRenderer and getBitmap compare the
     * current thread's name with it before touching GL.
     */
    String renderThreadName;
    Bitmap bitmap;

    private int rotation = 0;
    private boolean flipH = false;
    private boolean flipV = false;

    public OffscreenRenderer(int width, int height, GPUImageFilter filter) {
        this.width = width;
        this.height = height;

        // initialize OpenGL
        int[] version = new int[2];
        // The pbuffer size matches width and height, so readPixels covers the whole surface.
        int[] attribList = new int[]{
                EGL14.EGL_WIDTH, this.width,
                EGL14.EGL_HEIGHT, this.height,
                EGL14.EGL_NONE
        };

        egl = (EGL10) EGLContext.getEGL();
        display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        egl.eglInitialize(display, version);

        config = chooseConfig();

        // create an OpenGL ES 2.0 context
        context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, new int[] { EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE });
        surface = egl.eglCreatePbufferSurface(display, config, attribList);
        // eglMakeCurrent binds the context and pbuffer to this thread only, which is why the
        // thread name is recorded below.
        egl.eglMakeCurrent(display, surface, surface, context);

        // obtain the GL API for currently bound context
        gl = (GL10) context.getGL();

        // Make sure setRenderer is called in a thread which owns the GLContext.
        renderThreadName = Thread.currentThread().getName();

        // Runs on the constructing thread, so the name check in setRenderer passes and the surface
        // callbacks run now.
        setRenderer(new ImageRenderer(filter));
    }

    /**
     * The renderer is stored before the thread check, so on another thread it is kept but
     * onSurfaceCreated and onSurfaceChanged are never called for it.
     */
    public void setRenderer(ImageRenderer renderer) {
        this.renderer = renderer;

        if (!Thread.currentThread().getName().equals(renderThreadName)) {
            Log.e(TAG, "setRenderer: This thread does not own the OpenGL context.");
            return;
        }

        this.renderer.onSurfaceCreated(gl, config);

        // This needs to be called to set width and height.
        this.renderer.onSurfaceChanged(gl, width, height);
    }

    public void setOrientation(int rotation, boolean flipH, boolean flipV) {
        this.rotation = rotation;
        this.flipH = flipH;
        this.flipV = flipV;
        // Takes effect on the next drawn frame, since the renderer queues the crop update.
        renderer.setRotationAndFlip(Rotation.fromInt(this.rotation), this.flipH, this.flipV);
    }

    public void setImage(Image image) {
        // The Image's own width and height become the image size the crop is computed from.
        renderer.setImage(image, image.getWidth(), image.getHeight());
    }

    public void setBitmap(Bitmap bitmap, boolean recycle) {
        renderer.setBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), recycle);
    }

    // Bitmap reading requires to run two frames.
    public Bitmap getBitmap() {
        if (renderer == null) {
            Log.e(TAG, "getBitmap: Renderer was not set.");
            return null;
        }

        if (!Thread.currentThread().getName().equals(renderThreadName)) {
            Log.e(TAG, "getBitmap: This thread does not own the OpenGL context.");
            return null;
        }

        // Both frames run synchronously on this thread and draw into the pbuffer, which readPixels
        // then reads.
        renderer.onDrawFrame(gl);
        renderer.onDrawFrame(gl);

        readPixels();

        // A new Bitmap is made on each call and also kept in the bitmap field.
        return bitmap;
    }

    public void release() {
        // renderer.release only queues its cleanup; the frame from drawFrame drains both queued
        // tasks, and two more frames run before the context is destroyed.
        renderer.release();
        drawFrame();
        renderer.onDrawFrame(gl);
        renderer.onDrawFrame(gl);

        // The context is unbound before the surface and context are destroyed.
        egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        egl.eglDestroySurface(display, surface);
        egl.eglDestroyContext(display, context);
        egl.eglTerminate(display);
    }

    private EGLConfig chooseConfig() {
        int[] attribList = new int[] {
                EGL14.EGL_DEPTH_SIZE, 0,
                EGL14.EGL_STENCIL_SIZE, 0,
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_NONE
        };
        int[] numConfigs = new int[1];
        // The first pass with a null array only counts matches, and the second fills an array of
        // that size. If nothing matches, the array is empty and configs[0] throws
        // ArrayIndexOutOfBoundsException.
        egl.eglChooseConfig(display, attribList, null, 0, numConfigs);
        int numConfigFound = numConfigs[0];

        configs = new EGLConfig[numConfigFound];
        egl.eglChooseConfig(display, attribList, configs, numConfigFound, numConfigs);

        return configs[0];
    }

    private void readPixels() {
        // One int per pixel holds the four RGBA bytes, and copyPixelsFromBuffer copies them into
        // the ARGB_8888 bitmap in the order stored.
        IntBuffer pixels = IntBuffer.allocate(width * height);
        gl.glReadPixels(0, 0, width, height, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, pixels);
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(pixels);
    }

    /**
     * Draws one frame without the thread check that getBitmap makes.
     */
    public void drawFrame() {
        if (renderer == null) {
            Log.e(TAG, "getBitmap: Renderer was not set.");
            return;
        }

        renderer.onDrawFrame(gl);
    }
}
