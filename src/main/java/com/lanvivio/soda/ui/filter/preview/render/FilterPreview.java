/*
 * A GLSurfaceView renderer that uploads one bitmap as a texture and draws it in two passes each
 * frame. The first pass renders into an offscreen texture sized for the current rotation, through
 * the render pipeline or, when the pipeline is absent or disabled, through a plain GPUImage
 * filter. The second pass draws that texture onto the view with rotated texture coordinates. Size
 * and rotation changes are queued as tasks that run on the GL thread under a shared lock at the
 * start of the next frame. Nothing is drawn until surface creation has uploaded the bitmap.
 */
package com.lanvivio.soda.ui.filter.preview.render;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Size;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.util.OpenGlUtils;
import jp.co.cyberagent.android.gpuimage.util.Rotation;
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;

import com.lanvivio.camera_common.geometry.Geometry;
import com.lanvivio.camera_common.util.GlTextureUtils;
import com.lanvivio.camera_common.util.LogUtils;
import com.lanvivio.soda.effect.pipeline.RenderPipeline;

import java.nio.FloatBuffer;
import java.util.ArrayDeque;
import java.util.Queue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class FilterPreview implements GLSurfaceView.Renderer {

    private static final String TAG = "a";

    /**
     * Called from the GL thread after each completed frame, or when the bitmap is missing or fails
     * to upload.
     */
    protected interface RenderCallback {
        void onFrameDrawn();

        void onError();
    }

    // input bitmap
    protected Bitmap overlayBitmap;

    private int viewWidth;
    private int viewHeight;
    private int rotation;
    // Placeholder until the first queued setRotation task replaces it with the rotated view size.
    private Size outputSize = new Size(1024, 1024);
    private boolean secondaryDisabled;

    // flag
    protected boolean ready;
    private boolean initialized;

    // vertex
    private FloatBuffer vertexBuffer = GlTextureUtils.createVertexBuffer(Geometry.GeometryType.CUBE_OES);
    private FloatBuffer texCoordBuffer = GlTextureUtils.createVertexBuffer(Geometry.GeometryType.TEXTURE_0);
    /**
     * Geometry for the on-screen pass. The texture coordinates are rewritten for each rotation.
     */
    private FloatBuffer flippedVertexBuffer = GlTextureUtils.createVertexBuffer(Geometry.GeometryType.CUBE_2D);
    private FloatBuffer flippedTexCoordBuffer = GlTextureUtils.createVertexBuffer(Geometry.GeometryType.TEXTURE_0);

    // texture and framebuffer
    private int inputTexture;
    private int outputTexture;
    private int framebuffer;

    // filters
    private GPUImageFilter filter = new GPUImageFilter();
    private RenderPipeline secondaryFilter;

    // runnables
    private final Queue<Runnable> drawRunnables = new ArrayDeque<>();
    /**
     * Drained before drawRunnables at the start of each frame.
     */
    private final Queue<Runnable> pendingRunnables = new ArrayDeque<>();

    // utils
    private RenderCallback callback;
    private final Object lock = new Object();
    /**
     * When set, the next frame only clears the color buffer and skips both passes and the queues.
     */
    private boolean clearRequested;
    private GL10 gl;

    protected void setRotation(final int rotation, final int width, final int height) {
        // A negative angle is turned by a full turn, so -90 becomes 270, and an unchanged rotation
        // and size queue nothing. The rotation field updates at once, but the view size and
        // buffers change only when the queued task runs on the GL thread.
        int r = rotation;
        if (r < 0) {
            r += 360;
        }

        if (this.rotation == r && viewWidth == width && viewHeight == height) {
            return;
        }

        this.rotation = r;

        drawRunnables.offer(() -> {
            viewWidth = width;
            viewHeight = height;

            // A quarter turn swaps the axes: a 1080x1920 view at 90 degrees gets a 1920x1080
            // offscreen texture.
            outputSize = new Size(
                    (this.rotation == 90 || this.rotation == 270) ? viewHeight : viewWidth,
                    (this.rotation == 90 || this.rotation == 270) ? viewWidth : viewHeight
            );
            createFrameBuffer(outputSize.getWidth(), outputSize.getHeight());
            applyFilter(secondaryFilter, outputSize);

            updateTextureCoords(this.rotation);
        });
    }

    private void initGl() {
        // On a missing bitmap or a failed upload, initialized stays false, so every later
        // onDrawFrame returns at once.
        if (overlayBitmap == null) {
            if (callback != null) callback.onError();
            return;
        }

        String glVersion = GLES20.glGetString(GLES20.GL_VERSION);

        if (glVersion != null) {
            LogUtils.logWarning(TAG, "OpenGL ES version: " + glVersion);
        }


        try {
            // The ready flag is passed as the library's recycle argument.
            inputTexture = OpenGlUtils.loadTexture(overlayBitmap, OpenGlUtils.NO_TEXTURE, ready);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) callback.onError();
            return;
        }

        filter.ifNeedInit();

        if (secondaryFilter != null) {
            secondaryFilter.init();
        }

        initialized = true;
        // Draws the first frame right away, during surface creation.
        onDrawFrame(gl);
    }

    protected void runQueue(Queue<Runnable> queue) {
        // The lock is held for the whole drain, and a task that offers into the same queue is run
        // in this drain as well.
        synchronized (lock) {
            while (!queue.isEmpty()) {
                queue.poll().run();
            }
        }
    }

    private void updateTextureCoords(int rotation) {
        if (flippedTexCoordBuffer == null) {
            flippedTexCoordBuffer = GlTextureUtils.createVertexBuffer(Geometry.GeometryType.TEXTURE_0);
        }

        // Rewrites the coordinates from the library's rotation table with no flips. The rotation
        // must be a value that Rotation.fromInt accepts.
        flippedTexCoordBuffer.clear();
        flippedTexCoordBuffer.put(
                TextureRotationUtil.getRotation(
                        Rotation.fromInt(rotation),
                        false,
                        false
                )
        );
    }

    private void applyFilter(RenderPipeline secondaryFilter, Size size) {
        if (secondaryFilter == null) {
            return;
        }
        // The pipeline gets the rotated size as both its render size and its output size.
        secondaryFilter.setSize(size.getWidth(), size.getHeight());
        secondaryFilter.setOutputSize(new Size(size.getWidth(), size.getHeight()));
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (!initialized) {
            return;
        }

        synchronized (lock) {
            if (clearRequested) {
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                clearRequested = false;
                return;
            }
        }

        runQueue(pendingRunnables);
        runQueue(drawRunnables);

        // call filter for drawing texture in FBO
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
        // attach the texture to the FBO
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, outputTexture, 0);
        // First pass: render into the offscreen texture at outputSize, the placeholder until a
        // queued setRotation task has run.
        GLES20.glViewport(0, 0, outputSize.getWidth(), outputSize.getHeight());

        if (secondaryFilter != null && !secondaryDisabled) {
            secondaryFilter.attachTexture(framebuffer);
            secondaryFilter.render(inputTexture, vertexBuffer, texCoordBuffer);
        } else {
            filter.onDraw(inputTexture, vertexBuffer, texCoordBuffer);
        }

        // Second pass: back to the view's framebuffer at view size, drawing the offscreen result
        // through the rotated coordinates.
        GLES20.glViewport(0, 0, viewWidth, viewHeight);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        filter.onDraw(outputTexture, flippedVertexBuffer, flippedTexCoordBuffer);

        if (callback != null) {
            callback.onFrameDrawn();
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        this.gl = gl;
        initGl();
        GLES20.glClearColor(1.0f, 1.0f, 1.0f, 0.0f);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Keeps the current rotation and queues a rebuild for the new surface size.
        setRotation(rotation, width, height);
    }

    private void createFrameBuffer(int width, int height) {
        // Deletes the previous texture and framebuffer before creating replacements sized to the
        // rotated output.
        if (outputTexture != -1) {
            GLES20.glDeleteTextures(1, new int[]{outputTexture}, 0);
        }

        if (framebuffer != -1) {
            GLES20.glDeleteFramebuffers(1, new int[]{framebuffer}, 0);
        }

        outputTexture = GlTextureUtils.createTexture(width, height)[0];
        framebuffer = GlTextureUtils.createFramebuffers(1)[0];
    }

}
