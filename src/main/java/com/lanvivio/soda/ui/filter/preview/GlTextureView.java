/*
 * Gives a TextureView its own OpenGL ES render thread. setRenderer starts a GlThread, and the
 * SurfaceTexture listener callbacks hand it the surface, its size and its removal, all under the
 * thread's monitor. When the thread first gets a surface with a size, it creates the EGL display,
 * config and context. It then calls the renderer's onSurfaceCreated, onSurfaceChanged and
 * onDrawFrame outside the lock and swaps buffers, and queued runnables run on the same thread
 * ahead of frames. Leaving the window stops the thread and frees EGL; coming back starts a new
 * thread with the same renderer and render mode.
 */
package com.lanvivio.soda.ui.filter.preview;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.TextureView;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * A TextureView that renders with OpenGL ES on a thread of its own, the way GLSurfaceView does on a
 * SurfaceView: the renderer is called on that thread, frames are drawn on request (or
 * continuously), and work can be queued to run there. The thread ends when the view leaves its
 * window and starts again when it comes back.
 */
public class GlTextureView extends TextureView implements TextureView.SurfaceTextureListener {

    public static final int RENDERMODE_WHEN_DIRTY = 0;
    public static final int RENDERMODE_CONTINUOUSLY = 1;

    private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
    private static final int EGL_OPENGL_ES2_BIT = 4;

    /**
     * Kept so that a new GlThread can be built for the same renderer after the view is attached
     * again.
     */
    private GlContract.GlRenderer renderer;
    private GlThread glThread;
    private int eglContextClientVersion;
    /**
     * True between onDetachedFromWindow and the next onAttachedToWindow. The first attach finds it
     * false, so the thread started by setRenderer is not replaced.
     */
    private boolean detached;

    public GlTextureView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    /**
     * Must be called before setRenderer; 2 asks for an OpenGL ES 2.0 context.
     */
    public void setEGLContextClientVersion(int version) {
        eglContextClientVersion = version;
    }

    /**
     * Starts the GL thread; may be called once per view.
     */
    public void setRenderer(GlContract.GlRenderer renderer) {
        if (glThread != null) {
            throw new IllegalStateException("setRenderer has already been called for this instance.");
        }
        this.renderer = renderer;
        glThread = new GlThread(renderer, eglContextClientVersion);
        glThread.start();
    }

    public void setRenderMode(int renderMode) {
        glThread.setRenderMode(renderMode);
    }

    /**
     * Without a renderer there is nothing to draw, and the request is dropped.
     */
    public void requestRender() {
        if (glThread != null) {
            glThread.requestRender();
        }
    }

    /**
     * Runs the runnable on the GL thread; requires setRenderer.
     */
    public void queueEvent(Runnable runnable) {
        glThread.queueEvent(runnable);
    }

    public void surfaceCreated(SurfaceTexture surface) {
        glThread.surfaceCreated(surface);
    }

    /**
     * Returns once the GL thread no longer draws into the surface.
     */
    public void surfaceDestroyed(SurfaceTexture surface) {
        glThread.surfaceDestroyed();
    }

    public void surfaceChanged(SurfaceTexture surface, int format, int width, int height) {
        glThread.onWindowResize(width, height);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // A new texture comes with its size, so both are passed on. The size also sets
        // renderRequested, which lets the first frame be drawn even in RENDERMODE_WHEN_DIRTY.
        surfaceCreated(surface);
        surfaceChanged(surface, 0, width, height);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        surfaceChanged(surface, 0, width, height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        surfaceDestroyed(surface);
        // True lets the TextureView release the SurfaceTexture; surfaceDestroyed has already
        // waited until the GL thread stopped drawing into it.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (detached && renderer != null) {
            // The old thread has exited, so its render mode is read and carried over. The new
            // thread starts without a surface and waits until onSurfaceTextureAvailable delivers
            // one.
            int renderMode = glThread.renderMode;
            glThread = new GlThread(renderer, eglContextClientVersion);
            glThread.renderMode = renderMode;
            glThread.start();
        }
        detached = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        if (glThread != null) {
            // Blocks until the GL thread has released EGL, so nothing draws after the view leaves
            // the window.
            glThread.requestExitAndWait();
        }
        detached = true;
        super.onDetachedFromWindow();
    }

    /**
     * Owns the EGL display, context and window surface. All state shared with the UI thread is
     * guarded by the thread object's monitor.
     */
    private static final class GlThread extends Thread {
        private final GlContract.GlRenderer renderer;
        private final int clientVersion;
        private final ArrayList<Runnable> eventQueue = new ArrayList<>();

        private SurfaceTexture surface;
        private int width;
        private int height;
        /**
         * Set by onWindowResize and cleared when a frame takes it, so onSurfaceChanged runs once
         * per size change.
         */
        private boolean sizeChanged;
        private int renderMode = RENDERMODE_CONTINUOUSLY;
        /**
         * Starts true so that the first frame is drawn even in RENDERMODE_WHEN_DIRTY.
         */
        private boolean renderRequested = true;
        private boolean shouldExit;
        /**
         * Set in run's finally block; the waits in surfaceDestroyed and requestExitAndWait end on
         * it.
         */
        private boolean exited;

        private EGL10 egl;
        private EGLDisplay display;
        private EGLConfig config;
        private EGLContext context;
        private EGLSurface eglSurface;

        GlThread(GlContract.GlRenderer renderer, int clientVersion) {
            this.renderer = renderer;
            this.clientVersion = clientVersion;
            setName("GlTextureView-" + getId());
        }

        @Override
        public void run() {
            try {
                loop();
            } catch (InterruptedException e) {
                // ends the thread
            } finally {
                // Whether the loop returned, was interrupted or threw, EGL is released and waiters
                // are woken, so a caller blocked in requestExitAndWait or surfaceDestroyed is not
                // left waiting.
                synchronized (this) {
                    releaseEgl();
                    exited = true;
                    notifyAll();
                }
            }
        }

        /**
         * Each pass picks one piece of work under the lock, either an event or a frame, and does
         * it with the lock released. The UI thread can therefore queue events or change the
         * surface while the renderer runs.
         */
        private void loop() throws InterruptedException {
            while (true) {
                Runnable event = null;
                boolean created = false;
                boolean changed = false;
                int w = 0;
                int h = 0;
                synchronized (this) {
                    while (true) {
                        // Exit is checked first, so pending events and frames are dropped once an
                        // exit is requested.
                        if (shouldExit) {
                            return;
                        }
                        if (!eventQueue.isEmpty()) {
                            event = eventQueue.remove(0);
                            break;
                        }
                        // The SurfaceTexture is gone but the EGL surface still wraps it, so it is
                        // destroyed here and the UI thread blocked in surfaceDestroyed is woken.
                        // The context is kept for the next surface.
                        if (surface == null && eglSurface != null) {
                            destroySurface();
                            notifyAll();
                        }
                        // A frame needs a surface, a size above zero, and either a request or
                        // continuous mode. For example, after onSurfaceTextureAvailable with 1080
                        // by 1920, the first pass creates the EGL surface, so created and changed
                        // are both true. The renderer then gets onSurfaceCreated,
                        // onSurfaceChanged(1080, 1920) and onDrawFrame, and in
                        // RENDERMODE_WHEN_DIRTY the next pass waits.
                        if (surface != null && width > 0 && height > 0
                                && (renderRequested || renderMode == RENDERMODE_CONTINUOUSLY)) {
                            if (eglSurface == null) {
                                createSurface();
                                created = true;
                            }
                            changed = sizeChanged || created;
                            sizeChanged = false;
                            renderRequested = false;
                            w = width;
                            h = height;
                            break;
                        }
                        // wait() gives up the monitor until one of the setters calls notifyAll; an
                        // interrupt here ends the thread through run.
                        wait();
                    }
                }

                if (event != null) {
                    event.run();
                    continue;
                }

                // Every new EGL surface counts as created, so onSurfaceCreated runs again, with
                // the same context, after the surface comes back.
                GL10 gl = (GL10) context.getGL();
                if (created) {
                    renderer.onSurfaceCreated(gl, config);
                }
                if (changed) {
                    renderer.onSurfaceChanged(gl, w, h);
                }
                renderer.onDrawFrame(gl);
                egl.eglSwapBuffers(display, eglSurface);
            }
        }

        private void createSurface() {
            // EGL and the context are set up only with the first surface and kept until
            // releaseEgl; later calls only make a new window surface.
            if (egl == null) {
                egl = (EGL10) EGLContext.getEGL();
                display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
                if (display == EGL10.EGL_NO_DISPLAY || !egl.eglInitialize(display, new int[2])) {
                    throw new RuntimeException("eglInitialize failed");
                }
                int[] attributes = {
                        EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8,
                        EGL10.EGL_ALPHA_SIZE, 8, EGL10.EGL_DEPTH_SIZE, 0,
                        EGL10.EGL_RENDERABLE_TYPE, clientVersion == 2 ? EGL_OPENGL_ES2_BIT : 1,
                        EGL10.EGL_NONE};
                EGLConfig[] configs = new EGLConfig[1];
                int[] count = new int[1];
                if (!egl.eglChooseConfig(display, attributes, configs, 1, count) || count[0] == 0) {
                    throw new RuntimeException("eglChooseConfig failed");
                }
                config = configs[0];
                // A version of 0, the field's default, makes the context without an attribute
                // list.
                int[] contextAttributes = clientVersion == 0 ? null
                        : new int[]{EGL_CONTEXT_CLIENT_VERSION, clientVersion, EGL10.EGL_NONE};
                context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, contextAttributes);
                if (context == null || context == EGL10.EGL_NO_CONTEXT) {
                    throw new RuntimeException("eglCreateContext failed");
                }
            }
            // The window surface wraps the current SurfaceTexture and is made current with the
            // context, so renderer calls on this thread draw into it. A failure throws out of
            // loop, and run's finally block still releases EGL.
            eglSurface = egl.eglCreateWindowSurface(display, config, surface, null);
            if (eglSurface == null || eglSurface == EGL10.EGL_NO_SURFACE
                    || !egl.eglMakeCurrent(display, eglSurface, eglSurface, context)) {
                throw new RuntimeException("eglCreateWindowSurface failed");
            }
        }

        private void destroySurface() {
            egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            egl.eglDestroySurface(display, eglSurface);
            eglSurface = null;
        }

        private void releaseEgl() {
            if (egl == null) {
                return;
            }
            if (eglSurface != null) {
                destroySurface();
            }
            egl.eglDestroyContext(display, context);
            egl.eglTerminate(display);
            egl = null;
        }

        synchronized void setRenderMode(int renderMode) {
            this.renderMode = renderMode;
            notifyAll();
        }

        synchronized void requestRender() {
            renderRequested = true;
            notifyAll();
        }

        synchronized void queueEvent(Runnable runnable) {
            eventQueue.add(runnable);
            notifyAll();
        }

        synchronized void surfaceCreated(SurfaceTexture surface) {
            this.surface = surface;
            notifyAll();
        }

        /**
         * A resize also requests a frame, so the new size is drawn even in RENDERMODE_WHEN_DIRTY.
         */
        synchronized void onWindowResize(int width, int height) {
            this.width = width;
            this.height = height;
            sizeChanged = true;
            renderRequested = true;
            notifyAll();
        }

        synchronized void surfaceDestroyed() {
            // Clearing the surface makes the loop destroy its EGL surface, and this call then
            // waits until that has happened or the thread has exited. An interrupt restores the
            // flag and returns early.
            surface = null;
            notifyAll();
            while (!exited && eglSurface != null) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }

        synchronized void requestExitAndWait() {
            shouldExit = true;
            notifyAll();
            // When called from the GL thread itself, this only sets the flag, because waiting
            // there would block the very thread that has to set exited.
            while (!exited && Thread.currentThread() != this) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }
}
