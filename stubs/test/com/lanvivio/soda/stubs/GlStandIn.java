// Stand-in for the GPU and its surfaces under Robolectric, where GL draws nothing: each draw copies the image of the texture on unit 0 to the render target, so glReadPixels reads the input image back, and GLSurfaceViews get their surface once laid out (EGL itself: com.google.android.gles_jni.EGLImpl).
package com.lanvivio.soda.stubs;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.View;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowGLES20;
import org.robolectric.shadows.ShadowGLSurfaceView;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Proxy;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Images are kept per texture; rows are stored top first and read back in that order. Binding,
 * framebuffer and viewport are per thread, as each thread has its own current context.
 */
@Implements(GLES20.class)
public class GlStandIn extends ShadowGLES20 {

    private static final Map<Integer, Bitmap> images = new ConcurrentHashMap<>();
    private static final Map<Integer, Integer> attachments = new ConcurrentHashMap<>();
    private static final Map<Thread, State> states = new ConcurrentHashMap<>();

    private static final class State {
        int unit;
        final Map<Integer, Integer> bound = new HashMap<>();
        int framebuffer;
        int width = 1;
        int height = 1;
        Bitmap screen;
    }

    /**
     * The app the GPU state belongs to: each test's new app starts on a fresh GPU. (Read from the
     * field: a thread left from an earlier test must not make the next app.)
     */
    private static Application owner;

    @SuppressWarnings("deprecation")
    private static Application currentApp() {
        return RuntimeEnvironment.application;
    }

    private static synchronized void fresh() {
        Application app = currentApp();
        if (app != owner) {
            owner = app;
            images.clear();
            attachments.clear();
            states.clear();
        }
    }

    private static State state() {
        fresh();
        return states.computeIfAbsent(Thread.currentThread(), thread -> new State());
    }

    /**
     * Makes image the content of the texture, as an upload or a latched camera frame does.
     */
    static void setTextureImage(int texture, Bitmap image) {
        fresh();
        images.put(texture, image.copy(Bitmap.Config.ARGB_8888, false));
    }

    @Implementation
    protected static void glActiveTexture(int texture) {
        state().unit = texture - GLES20.GL_TEXTURE0;
    }

    @Implementation
    protected static void glBindTexture(int target, int texture) {
        State state = state();
        state.bound.put(state.unit, texture);
    }

    @Implementation
    protected static void glBindFramebuffer(int target, int framebuffer) {
        state().framebuffer = framebuffer;
    }

    @Implementation
    protected static void glFramebufferTexture2D(int target, int attachment, int textarget, int texture, int level) {
        // The attachment point and target are ignored: the texture attached last becomes the
        // framebuffer's draw target, whether it is a colour attachment or not.
        attachments.put(state().framebuffer, texture);
    }

    @Implementation
    protected static void glViewport(int x, int y, int width, int height) {
        State state = state();
        // Only the size counts, and a zero size becomes 1; the x and y offsets are ignored, so
        // draws fill the whole target at this size.
        state.width = Math.max(1, width);
        state.height = Math.max(1, height);
    }

    /**
     * New storage for the bound texture: what it held is gone, and uploaded bytes (not bitmaps)
     * are not kept.
     */
    @Implementation
    protected static void glTexImage2D(int target, int level, int internalformat, int width, int height,
                                       int border, int format, int type, Buffer pixels) {
        Integer texture = state().bound.get(state().unit);
        if (texture != null) {
            images.remove(texture);
        }
    }

    @Implementation
    protected static void glDeleteTextures(int n, int[] textures, int offset) {
        for (int i = 0; i < n; i++) {
            images.remove(textures[offset + i]);
        }
    }

    @Implementation
    protected static void glDrawArrays(int mode, int first, int count) {
        State state = state();
        Integer source = state.bound.get(0);
        Bitmap image = source == null ? null : images.get(source);
        if (image == null) {
            return;
        }
        // Vertex and texture coordinates, the program, the mode and the count are all ignored, so
        // a rotation, flip or crop set in them does not show; the unit-0 image is only scaled to
        // the viewport, e.g. a 600x800 image drawn with a 300x400 viewport becomes a 300x400 copy.
        Bitmap drawn = image.getWidth() == state.width && image.getHeight() == state.height ? image
                : Bitmap.createScaledBitmap(image, state.width, state.height, true);
        if (state.framebuffer == 0) {
            state.screen = drawn;
            return;
        }
        Integer target = attachments.get(state.framebuffer);
        if (target != null) {
            images.put(target, drawn);
        }
    }

    /**
     * Reads the current render target into pixels from their position on, in the byte order an
     * ARGB_8888 bitmap keeps (on a device, GL's RGBA). What lies outside the target, or a target
     * never drawn, leaves pixels as they are.
     */
    @Implementation
    protected static void glReadPixels(int x, int y, int width, int height, int format, int type, Buffer pixels) {
        State state = state();
        Integer target = state.framebuffer == 0 ? null : attachments.get(state.framebuffer);
        Bitmap image = state.framebuffer == 0 ? state.screen : target == null ? null : images.get(target);
        if (image == null || format != GLES20.GL_RGBA || type != GLES20.GL_UNSIGNED_BYTE) {
            return;
        }
        int left = Math.max(0, x);
        // Rows count from the top here, so y = 0 reads the image's first row, whereas GL counts
        // from the bottom-left corner.
        int top = Math.max(0, y);
        int right = Math.min(image.getWidth(), x + width);
        int bottom = Math.min(image.getHeight(), y + height);
        if (left >= right || top >= bottom) {
            return;
        }
        ByteBuffer region = ByteBuffer.allocate((right - left) * (bottom - top) * 4);
        Bitmap.createBitmap(image, left, top, right - left, bottom - top).copyPixelsToBuffer(region);
        for (int row = top; row < bottom; row++) {
            int from = (row - top) * (right - left) * 4;
            // Offsets are in ints for an IntBuffer and in bytes otherwise, and are relative to the
            // buffer's position, which the absolute puts leave unchanged; e.g. x = -1 and width 4
            // start each copied row one pixel in.
            int to = pixels.position() + ((row - y) * width + (left - x)) * (pixels instanceof IntBuffer ? 1 : 4);
            for (int col = 0; col < right - left; col++) {
                if (pixels instanceof IntBuffer) {
                    IntBuffer ints = (IntBuffer) pixels;
                    // Reading the int in the target buffer's byte order keeps the four bytes in
                    // memory in the bitmap's order.
                    ints.put(to + col, region.order(ints.order()).getInt(from + col * 4));
                } else if (pixels instanceof ByteBuffer) {
                    for (int b = 0; b < 4; b++) {
                        ((ByteBuffer) pixels).put(to + col * 4 + b, region.get(from + col * 4 + b));
                    }
                }
            }
        }
    }

    /**
     * Bitmap uploads keep a copy of the bitmap as the bound texture's image.
     */
    @Implements(GLUtils.class)
    public static class Uploads {

        @Implementation
        protected static void texImage2D(int target, int level, Bitmap bitmap, int border) {
            upload(bitmap);
        }

        @Implementation
        protected static void texImage2D(int target, int level, int internalformat, Bitmap bitmap, int border) {
            upload(bitmap);
        }

        @Implementation
        protected static void texImage2D(int target, int level, int internalformat, Bitmap bitmap, int type, int border) {
            upload(bitmap);
        }

        @Implementation
        protected static void texSubImage2D(int target, int level, int xoffset, int yoffset, Bitmap bitmap) {
            State state = state();
            Integer texture = state.bound.get(state.unit);
            Bitmap image = texture == null ? null : images.get(texture);
            if (image == null) {
                upload(bitmap);
                return;
            }
            Bitmap updated = image.copy(Bitmap.Config.ARGB_8888, true);
            new Canvas(updated).drawBitmap(bitmap, xoffset, yoffset, null);
            images.put(texture, updated);
        }

        private static void upload(Bitmap bitmap) {
            State state = state();
            Integer texture = state.bound.get(state.unit);
            if (texture != null) {
                setTextureImage(texture, bitmap);
            }
        }
    }

    /**
     * A GLSurfaceView runs its renderer on a thread of its own, as on a device: the surface comes
     * when the view is laid out at a size and goes when it is detached or paused, the renderer
     * hears of both and draws on request (or continuously), queued events first. Its GL10 is the
     * GLES20 of this stand-in. (GLSurfaceView's own thread can't run here: it makes EGL hand it a
     * GL object across Robolectric's class loaders.)
     */
    @Implements(GLSurfaceView.class)
    public static class Surface extends ShadowGLSurfaceView {

        private static final long WAIT_MS = 10_000;

        @RealObject
        private GLSurfaceView view;
        private RenderThread thread;
        private boolean created;
        private int width;
        private int height;

        @Implementation
        protected void __constructor__(Context context) {
            Shadow.invokeConstructor(GLSurfaceView.class, view, ClassParameter.from(Context.class, context));
            super.__constructor__(context);
            followWindow();
        }

        @Implementation
        protected void __constructor__(Context context, AttributeSet attrs) {
            Shadow.invokeConstructor(GLSurfaceView.class, view, ClassParameter.from(Context.class, context),
                    ClassParameter.from(AttributeSet.class, attrs));
            super.__constructor__(context, attrs);
            followWindow();
        }

        @Implementation
        protected void setRenderer(GLSurfaceView.Renderer renderer) {
            if (thread != null) {
                throw new IllegalStateException("setRenderer has already been called for this instance.");
            }
            thread = new RenderThread(renderer);
            thread.start();
        }

        @Implementation
        protected void setRenderMode(int renderMode) {
            thread.update(() -> thread.renderMode = renderMode);
        }

        @Implementation
        protected int getRenderMode() {
            return thread.renderMode;
        }

        @Implementation
        protected void requestRender() {
            thread.update(() -> thread.renderRequested = true);
        }

        @Implementation
        protected void queueEvent(Runnable event) {
            thread.update(() -> thread.events.add(event));
        }

        @Implementation
        protected void onPause() {
            if (thread != null) {
                thread.update(() -> thread.paused = true);
                thread.await(() -> !thread.contextLive);
            }
        }

        @Implementation
        protected void onResume() {
            if (thread != null) {
                long frames = thread.frames;
                thread.update(() -> {
                    thread.paused = false;
                    thread.renderRequested = true;
                });
                thread.await(() -> thread.frames > frames || !thread.ready());
            }
        }

        @Implementation
        protected void surfaceCreated(SurfaceHolder holder) {
            thread.update(() -> thread.hasSurface = true);
        }

        @Implementation
        protected void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
            long frames = thread.frames;
            thread.update(() -> {
                thread.width = w;
                thread.height = h;
                thread.sizeChanged = true;
                thread.renderRequested = true;
            });
            thread.await(() -> thread.frames > frames || !thread.ready());
        }

        @Implementation
        protected void surfaceDestroyed(SurfaceHolder holder) {
            thread.update(() -> thread.hasSurface = false);
            thread.await(() -> !thread.contextLive);
        }

        private void followWindow() {
            view.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
                    laidOut(right - left, bottom - top));
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    if (thread != null && !thread.isAlive()) {
                        thread = new RenderThread(thread.renderer, thread.renderMode);
                        thread.start();
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    if (created) {
                        created = false;
                        view.surfaceDestroyed(view.getHolder());
                    }
                    if (thread != null) {
                        // This only asks the thread to exit, where GLSurfaceView waits for it to
                        // end; when a surface had been created, the surfaceDestroyed call above
                        // has already waited for the context to go.
                        thread.update(() -> thread.exit = true);
                    }
                }
            });
        }

        private void laidOut(int newWidth, int newHeight) {
            // Before setRenderer there is nothing to hand a surface to.
            if (newWidth <= 0 || newHeight <= 0 || thread == null) {
                return;
            }
            if (!created) {
                created = true;
                width = 0;
                height = 0;
                view.surfaceCreated(view.getHolder());
            }
            if (newWidth != width || newHeight != height) {
                width = newWidth;
                height = newHeight;
                view.surfaceChanged(view.getHolder(), PixelFormat.RGBA_8888, width, height);
            }
        }
    }

    /**
     * The render loop of a GLSurfaceView; its fields are guarded by the thread object.
     */
    private static final class RenderThread extends Thread {

        private static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
                new Class<?>[]{GL10.class}, (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return method.getName().equals("equals") ? proxy == args[0]
                                : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : "GL10";
                    }
                    try {
                        // A GL10 call with no GLES20 method of the same name and parameters does
                        // nothing and gives false, 0 or null.
                        return GLES20.class.getMethod(method.getName(), method.getParameterTypes()).invoke(null, args);
                    } catch (NoSuchMethodException e) {
                        Class<?> type = method.getReturnType();
                        return type == boolean.class ? Boolean.FALSE : type == int.class ? Integer.valueOf(0) : null;
                    }
                });
        /**
         * onSurfaceCreated always gets this empty config, not one chosen through EGL as on a
         * device.
         */
        private static final EGLConfig CONFIG = new EGLConfig() {
        };

        final GLSurfaceView.Renderer renderer;
        final Application app = currentApp();
        final Queue<Runnable> events = new ArrayDeque<>();
        int renderMode;
        boolean hasSurface;
        boolean paused;
        boolean exit;
        boolean renderRequested;
        boolean sizeChanged;
        boolean contextLive;
        int width;
        int height;
        long frames;

        RenderThread(GLSurfaceView.Renderer renderer) {
            this(renderer, GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        }

        RenderThread(GLSurfaceView.Renderer renderer, int renderMode) {
            super("GLThread stand-in");
            setDaemon(true);
            this.renderer = renderer;
            this.renderMode = renderMode;
        }

        boolean ready() {
            return !exit && isAlive() && hasSurface && !paused && width > 0 && height > 0;
        }

        synchronized void update(Runnable change) {
            change.run();
            notifyAll();
        }

        /**
         * Waits, as GLSurfaceView's callers do, until the render thread has caught up.
         */
        synchronized void await(java.util.function.BooleanSupplier done) {
            long giveUp = System.currentTimeMillis() + Surface.WAIT_MS;
            try {
                while (!done.getAsBoolean() && isAlive() && System.currentTimeMillis() < giveUp) {
                    // This gives up after WAIT_MS or once the thread has ended, where
                    // GLSurfaceView waits without limit; waking every 100 ms lets it recheck the
                    // clock and isAlive.
                    wait(100);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }

        @Override
        public void run() {
            try {
                while (true) {
                    Runnable event = null;
                    boolean create = false;
                    boolean change = false;
                    int w = 0;
                    int h = 0;
                    synchronized (this) {
                        while (true) {
                            // A thread left running by an earlier test's app stops.
                            if (exit || app != currentApp()) {
                                return;
                            }
                            if (!events.isEmpty()) {
                                event = events.poll();
                                break;
                            }
                            if (!ready()) {
                                contextLive = false;
                                notifyAll();
                                wait();
                                continue;
                            }
                            // Each return from a pause or a lost surface makes a new context and
                            // calls onSurfaceCreated again; nothing here keeps the context over a
                            // pause, as GLSurfaceView can.
                            if (!contextLive) {
                                contextLive = true;
                                create = true;
                                sizeChanged = true;
                            }
                            if (sizeChanged) {
                                sizeChanged = false;
                                change = true;
                                w = width;
                                h = height;
                            }
                            if (change || renderRequested || renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY) {
                                renderRequested = false;
                                break;
                            }
                            wait();
                        }
                    }
                    if (event != null) {
                        event.run();
                        continue;
                    }
                    if (create) {
                        renderer.onSurfaceCreated(GL, CONFIG);
                    }
                    if (change) {
                        renderer.onSurfaceChanged(GL, w, h);
                    }
                    renderer.onDrawFrame(GL);
                    synchronized (this) {
                        frames++;
                        notifyAll();
                        if (renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY) {
                            // About the display's pace.
                            wait(16);
                        }
                    }
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } finally {
                synchronized (this) {
                    contextLive = false;
                    notifyAll();
                }
            }
        }
    }
}
