/*
 * Draws one bitmap with OpenGL ES 2.0 in two passes per frame. First the source texture is drawn
 * through the RenderPipeline, or through a plain GPUImageFilter when none is set or bypass is on,
 * into an offscreen texture. Then that texture is drawn to the window using texture coordinates
 * for the current rotation. onSurfaceCreated uploads the bitmap and initialises the programs,
 * while filter swaps and resizes are queued as runnables. Those queues run at the start of
 * onDrawFrame under a shared lock. A pending clear takes the place of one frame, and the callback
 * reports upload failures and finished frames.
 */
package com.lanvivio.soda.ui.filter.preview;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.opengl.GLES20;
import android.util.Size;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.util.OpenGlUtils;
import jp.co.cyberagent.android.gpuimage.util.Rotation;
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;

import com.lanvivio.camera_common.geometry.Geometry.GeometryType;
import com.lanvivio.camera_common.util.GlTextureUtils;
import com.lanvivio.camera_common.util.LogUtils;
import com.lanvivio.soda.effect.pipeline.RenderPipeline;
import com.lanvivio.soda.ui.filter.preview.render.FilterPreview;

import java.nio.FloatBuffer;
import java.util.ArrayDeque;
import java.util.Queue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renders a {@link android.graphics.Bitmap} through an optional filter pipeline into an offscreen texture,
 * then draws that texture onto the surface using the current rotation.
 */
public class FilterGlRenderer implements GlContract.GlRenderer {
    private static final String TAG = FilterPreview.class.getSimpleName();
    /**
     * loadBitmapTexture calls onError without a null check, so this must be set before the surface
     * is created whenever the upload can fail.
     */
    RenderCallback callback;
    protected boolean flip;
    protected Bitmap bitmap;
    private GL10 gl;
    private boolean initialized = false;
    /**
     * Used until the first queued size action replaces it.
     */
    private Size outputSize = new Size(1024, 1024);

    private int sourceTexture;
    /**
     * -1 means no framebuffer or texture exists yet; createOutputTarget deletes only ids that are
     * not -1.
     */
    private int framebuffer = -1;
    private int outputTexture = -1;
    /**
     * Stays -1 until setRotationAndSize runs; a later call with an equal rotation returns before
     * queuing a resize.
     */
    private int rotation = -1;

    private final Object lock = new Object();

    private boolean clearPending;

    // Pipeline elements.
    private RenderPipeline filter;
    private GPUImageFilter baseProgram = new GPUImageFilter();
    private boolean filterBypass;

    // These do not change after initialization
    private FloatBuffer vertexBuffer = GlTextureUtils.createVertexBuffer(GeometryType.CUBE_OES);
    private FloatBuffer textureBuffer = GlTextureUtils.createVertexBuffer(GeometryType.TEXTURE_0);
    // Vertex/texture coordinates for the external rotation.
    private FloatBuffer vertexBuffer2D = GlTextureUtils.createVertexBuffer(GeometryType.CUBE_2D);
    private FloatBuffer textureBuffer2D = GlTextureUtils.createVertexBuffer(GeometryType.TEXTURE_0);

    private int viewportWidth;
    private int viewportHeight;

    private final Queue<Runnable> pendingActions;
    private final Queue<Runnable> sizeActions;

    public FilterGlRenderer(Bitmap bitmap, Point displaySize, boolean flip) {
        this.bitmap = bitmap;
        this.flip = flip;
        pendingActions = new ArrayDeque<>();
        sizeActions = new ArrayDeque<>();
    }

    protected void requestClear() {
        synchronized (lock) {
            clearPending = true;
        }
        onDrawFrame(gl);
    }

    protected void setRotationAndSize(int rotation, int viewportWidth, int viewportHeight) {
        // Negative angles are normalised, for example -90 becomes 270.
        if (rotation < 0) {
            rotation += 360;
        }
        if (this.rotation == rotation) {
            return;
        }
        this.rotation = rotation;
        // Queued because it issues GL calls; it runs inside onDrawFrame after any pending filter
        // swap.
        sizeActions.offer(() -> {
            this.viewportWidth = viewportWidth;
            this.viewportHeight = viewportHeight;

            // Quarter turns swap the axes: a 1080x1920 viewport at 90 gives a 1920x1080 offscreen
            // target.
            outputSize = new Size(
                    this.rotation == 90 || this.rotation == 270 ? this.viewportHeight : this.viewportWidth,
                    this.rotation == 90 || this.rotation == 270 ? this.viewportWidth : this.viewportHeight);
            createOutputTarget(outputSize.getWidth(), outputSize.getHeight());
            applyOutputSize(filter, outputSize);
            setTextureRotation(this.rotation);
        });
    }

    private void loadBitmapTexture() {
        // A missing bitmap reports an error and leaves initialized false, so onDrawFrame draws
        // nothing.
        if (bitmap == null) {
            callback.onError();
            return;
        }
        String version = GLES20.glGetString(GLES20.GL_VERSION);
        if (version != null) {
            LogUtils.logWarning(TAG, "OpenGL ES version: " + version);
        }
        try {
            // NO_TEXTURE makes the helper create a new texture id; any failure is reported and
            // aborts initialisation.
            sourceTexture = OpenGlUtils.loadTexture(bitmap, OpenGlUtils.NO_TEXTURE, flip);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onError();
            return;
        }
        baseProgram.ifNeedInit();
        if (filter != null) {
            filter.init();
        }
        // Set only after a successful upload, and the first frame is drawn immediately.
        initialized = true;
        onDrawFrame(gl);
    }

    protected void setFilter(final RenderPipeline filter) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // The old pipeline is destroyed before the new one is initialised; a null filter
                // leaves only the base program drawing.
                if (FilterGlRenderer.this.filter != null) {
                    FilterGlRenderer.this.filter.destroy();
                    FilterGlRenderer.this.filter = null;
                }

                if (filter != null) {
                    filter.init();
                    applyOutputSize(filter, outputSize);
                }
                FilterGlRenderer.this.filter = filter;
            }
        });
    }

    private void runOnDraw(Runnable runnable) {
        synchronized (lock) {
            // Clearing first keeps only the latest request, so a setFilter not yet applied is
            // replaced by the next one.
            pendingActions.clear();
            pendingActions.add(runnable);
        }
    }

    protected void runPending(Queue<Runnable> queue) {
        // Holding the lock while the actions run makes runOnDraw and requestClear wait until the
        // queue drains.
        synchronized (lock) {
            while (!queue.isEmpty()) {
                final Runnable runnable = queue.poll();
                runnable.run();
            }
        }
    }

    protected void release() {
        if (baseProgram != null) { baseProgram.destroy(); }
        if (filter != null) { filter.destroy(); }
        // Recycles the bitmap only if it is not already recycled, then drops the reference.
        if (bitmap != null && !bitmap.isRecycled()) { bitmap.recycle(); }
        bitmap = null;
    }

    //region Coordinates/geometry transformation
    private void setTextureRotation(int rotation) {
        if (textureBuffer2D == null) {
            textureBuffer2D = GlTextureUtils.createVertexBuffer(GeometryType.TEXTURE_0);
        }
        // Overwrites the rotation coordinates in place; the buffer is recreated only if it was
        // nulled.
        textureBuffer2D.clear();
        textureBuffer2D.put(TextureRotationUtil.getRotation(Rotation.fromInt(rotation), false, false));
    }
    //endregion

    /**
     * If filter has been created, additional initialization must be called.
     */
    private void applyOutputSize(RenderPipeline renderFilter, Size newSize) {
        // A size action may run before any filter is set, so null is tolerated.
        if (renderFilter == null) {
            return;
        }

        renderFilter.onOutputSizeChanged(newSize.getWidth(), newSize.getHeight());
        renderFilter.setOutputSize(new Size(newSize.getWidth(), newSize.getHeight()));
    }

    //region GLRenderer implementation
    @Override
    public void onDrawFrame(GL10 unused) {
        if (!initialized) {
            return;
        }

        synchronized (lock) {
            // The clear consumes the whole frame: the screen is cleared, and queued actions wait
            // for the next frame.
            if (clearPending) {
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                clearPending = false;
                return;
            }
        }

        // Filter swaps run before size actions, so a new filter also gets the latest output size
        // through applyOutputSize.
        runPending(pendingActions);
        runPending(sizeActions);

        // First pass: the offscreen framebuffer, with outputTexture as its colour target, sized to
        // outputSize.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, outputTexture, 0);
        GLES20.glViewport(0, 0, outputSize.getWidth(), outputSize.getHeight());

        // Draw or bypass the filter
        if (filter != null && !filterBypass) {
            filter.setTargetFramebuffer(framebuffer);
            filter.onDraw(sourceTexture, vertexBuffer, textureBuffer);
        } else {
            baseProgram.onDraw(sourceTexture, vertexBuffer, textureBuffer);
        }

        // Draw to window using external rotation.
        // No offscreen framebuffer bound
        GLES20.glViewport(0, 0, viewportWidth, viewportHeight);

        // Binding 0 targets the window for the second, rotated pass.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        baseProgram.onDraw(outputTexture, vertexBuffer2D, textureBuffer2D);

        if (callback != null) {
            callback.onFrameRendered();
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        this.gl = gl;
        loadBitmapTexture();

        // Clears to white with zero alpha; depth testing is off because only flat quads are drawn.
        GLES20.glClearColor(1.0f, 1.0f, 1.0f, 0.0f);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Passes the stored rotation back in, so only the call that first changes the stored value
        // queues a resize.
        setRotationAndSize(rotation, width, height);
    }
    //endregion

    //region Render target methods
    private void createOutputTarget(int width, int height) {
        // Deletes the previous texture and framebuffer so that resizing does not leave them
        // allocated.
        if (outputTexture != -1) {
            final int[] textures = new int[]{outputTexture};
            GLES20.glDeleteTextures(1, textures, 0);
        }

        if (framebuffer != -1) {
            final int[] fbo = new int[]{framebuffer};
            GLES20.glDeleteFramebuffers(1, fbo, 0);
        }

        outputTexture = GlTextureUtils.createTexture(width, height)[0];
        framebuffer = GlTextureUtils.createFramebuffers(1)[0];
    }

    /**
     * Read on each frame: while set, the base program draws the unfiltered source.
     */
    public void setFilterBypass(boolean value) {
        filterBypass = value;
    }


    protected interface RenderCallback {
        void onError();

        void onFrameRendered();
    }
}
