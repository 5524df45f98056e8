// Stand-in for the GPU and its surfaces under Robolectric, where GL draws nothing and EGL has no display: EGL hands out working displays, configs, contexts and surfaces; GLSurfaceViews get their surface once laid out; and each draw copies the image of the texture on unit 0 to the render target, so glReadPixels reads the input image back.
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
import android.view.View;

import com.google.android.gles_jni.EGLConfigImpl;
import com.google.android.gles_jni.EGLSurfaceImpl;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowGLES20;
import org.robolectric.shadows.ShadowGLSurfaceView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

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
     * The app the GPU state belongs to: each test's new app starts on a fresh GPU.
     */
    private static Application owner;

    private static synchronized void fresh() {
        Application app = RuntimeEnvironment.getApplication();
        if (app != owner) {
            owner = app;
            images.clear();
            attachments.clear();
            states.clear();
            Egl.configs.clear();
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
        attachments.put(state().framebuffer, texture);
    }

    @Implementation
    protected static void glViewport(int x, int y, int width, int height) {
        State state = state();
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

    @Implementation
    protected static void glReadPixels(int x, int y, int width, int height, int format, int type, Buffer pixels) {
        readPixels(x, y, width, height, format, type, pixels);
    }

    /**
     * Reads RGBA bytes of the current render target into pixels from its position on; what lies
     * outside the target, or a target never drawn, leaves pixels as they are.
     */
    static void readPixels(int x, int y, int width, int height, int format, int type, Buffer pixels) {
        State state = state();
        Integer target = state.framebuffer == 0 ? null : attachments.get(state.framebuffer);
        Bitmap image = state.framebuffer == 0 ? state.screen : target == null ? null : images.get(target);
        if (image == null || format != GLES20.GL_RGBA || type != GLES20.GL_UNSIGNED_BYTE) {
            return;
        }
        int left = Math.max(0, x);
        int top = Math.max(0, y);
        int right = Math.min(image.getWidth(), x + width);
        int bottom = Math.min(image.getHeight(), y + height);
        if (left >= right || top >= bottom) {
            return;
        }
        int[] argb = new int[(right - left) * (bottom - top)];
        image.getPixels(argb, 0, right - left, left, top, right - left, bottom - top);
        int base = pixels.position();
        for (int row = top; row < bottom; row++) {
            for (int col = left; col < right; col++) {
                int color = argb[(row - top) * (right - left) + (col - left)];
                int index = (row - y) * width + (col - x);
                byte r = (byte) (color >> 16);
                byte g = (byte) (color >> 8);
                byte b = (byte) color;
                byte a = (byte) (color >>> 24);
                if (pixels instanceof IntBuffer) {
                    IntBuffer ints = (IntBuffer) pixels;
                    int rgba = ints.order() == ByteOrder.LITTLE_ENDIAN
                            ? (a & 0xFF) << 24 | (b & 0xFF) << 16 | (g & 0xFF) << 8 | (r & 0xFF)
                            : (r & 0xFF) << 24 | (g & 0xFF) << 16 | (b & 0xFF) << 8 | (a & 0xFF);
                    ints.put(base + index, rgba);
                } else if (pixels instanceof ByteBuffer) {
                    ByteBuffer bytes = (ByteBuffer) pixels;
                    bytes.put(base + index * 4, r).put(base + index * 4 + 1, g)
                            .put(base + index * 4 + 2, b).put(base + index * 4 + 3, a);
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
     * The GL10 object of an EGL context reads back like GLES20.
     */
    @Implements(className = "com.google.android.gles_jni.GLImpl")
    public static class Gl10 {

        @Implementation
        protected void glReadPixels(int x, int y, int width, int height, int format, int type, Buffer pixels) {
            readPixels(x, y, width, height, format, type, pixels);
        }
    }

    /**
     * EGL with one display; a config has exactly the attributes it was chosen with.
     */
    @Implements(className = "com.google.android.gles_jni.EGLImpl")
    public static class Egl {

        private static final AtomicLong handles = new AtomicLong(1);
        private static final Map<Long, int[]> configs = new ConcurrentHashMap<>();

        @Implementation
        protected long _eglGetDisplay(Object nativeDisplay) {
            return 1;
        }

        @Implementation
        protected boolean eglInitialize(EGLDisplay display, int[] majorMinor) {
            if (majorMinor != null && majorMinor.length >= 2) {
                majorMinor[0] = 1;
                majorMinor[1] = 4;
            }
            return true;
        }

        @Implementation
        protected boolean eglChooseConfig(EGLDisplay display, int[] attribs, EGLConfig[] found, int size, int[] count) {
            long handle = handles.incrementAndGet();
            configs.put(handle, attribs == null ? new int[]{EGL10.EGL_NONE} : attribs.clone());
            if (found != null && size > 0) {
                found[0] = ReflectionHelpers.callConstructor(EGLConfigImpl.class, ClassParameter.from(long.class, handle));
            }
            if (count != null) {
                count[0] = 1;
            }
            return true;
        }

        @Implementation
        protected boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
            int[] attribs = configs.get((Long) ReflectionHelpers.getField(config, "mEGLConfig"));
            value[0] = 0;
            for (int i = 0; attribs != null && i + 1 < attribs.length && attribs[i] != EGL10.EGL_NONE; i += 2) {
                if (attribs[i] == attribute) {
                    value[0] = attribs[i + 1];
                }
            }
            return true;
        }

        @Implementation
        protected long _eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share, int[] attribs) {
            return handles.incrementAndGet();
        }

        @Implementation
        protected long _eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attribs) {
            return handles.incrementAndGet();
        }

        @Implementation
        protected EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object window, int[] attribs) {
            return new EGLSurfaceImpl(handles.incrementAndGet());
        }

        @Implementation
        protected boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
            return true;
        }

        @Implementation
        protected boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
            return true;
        }

        @Implementation
        protected boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
            return true;
        }

        @Implementation
        protected boolean eglDestroyContext(EGLDisplay display, EGLContext context) {
            return true;
        }

        @Implementation
        protected boolean eglTerminate(EGLDisplay display) {
            return true;
        }

        @Implementation
        protected int eglGetError() {
            return EGL10.EGL_SUCCESS;
        }
    }

    /**
     * A GLSurfaceView gets its surface when laid out at a size, a new size when laid out again,
     * and loses it when detached, as the window system does on a device.
     */
    @Implements(GLSurfaceView.class)
    public static class Surface extends ShadowGLSurfaceView {

        @RealObject
        private GLSurfaceView view;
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

        private void followWindow() {
            view.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
                    laidOut(right - left, bottom - top));
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    if (created) {
                        created = false;
                        view.surfaceDestroyed(view.getHolder());
                    }
                }
            });
        }

        private void laidOut(int newWidth, int newHeight) {
            // Before setRenderer there is no GL thread to hand a surface to.
            if (newWidth <= 0 || newHeight <= 0 || ReflectionHelpers.getField(view, "mGLThread") == null) {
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
}
