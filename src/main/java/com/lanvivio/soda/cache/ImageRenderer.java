/*
 * Draws one source picture, either a YUV Image through YuvToRgbFilter or a Bitmap uploaded as a
 * texture, into an offscreen texture, then draws that texture to the current framebuffer through
 * the base filter. The source is center-cropped, rotated and flipped by rewriting inputTexCoords.
 * Setters called from other threads put runnables on preDrawQueue, and these run on the GL thread
 * at the start of the next onDrawFrame. onSurfaceCreated must run before onSurfaceChanged.
 * onSurfaceChanged makes the offscreen texture and framebuffer and wakes threads waiting on lock,
 * and frames drawn before that have no target.
 */
package com.lanvivio.soda.cache;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.Image;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.Size;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.util.OpenGlUtils;
import jp.co.cyberagent.android.gpuimage.util.Rotation;
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;

import com.lanvivio.camera_common.util.GlTextureUtils;
import com.lanvivio.soda.shader.YuvToRgbFilter;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.LinkedList;
import java.util.Queue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ImageRenderer implements GLSurfaceView.Renderer {

    private static final String TAG = "j";

    /**
     * Full-screen quad positions, copied into both inputVertices and outputVertices, so the source
     * pass and the final pass cover the same area.
     */
    private static final float[] VERTEX_COORDS = GlTextureUtils.CUBE_VERTICES;

    /**
     * onSurfaceChanged calls notifyAll on this monitor once the viewport, filter sizes, offscreen
     * texture and crop are set, so another thread can wait on it until the surface is ready.
     */
    public final Object lock = new Object();

    private GPUImageFilter baseFilter; // Default GL render.
    /**
     * Filled by queueAction from any thread and drained on the GL thread at the start of each
     * onDrawFrame; each queue is guarded by its own monitor.
     */
    private final Queue<Runnable> preDrawQueue;
    private final Queue<Runnable> postDrawQueue;
    /**
     * inputTexCoords is rewritten by updateCropCoords with the cropped, rotated and flipped
     * mapping, while outputTexCoords keeps the unrotated mapping for the final pass.
     */
    private final FloatBuffer inputVertices;
    private final FloatBuffer inputTexCoords; // Texture buffer for source.
    private final FloatBuffer outputVertices;
    private final FloatBuffer outputTexCoords;
    private SurfaceTexture surfaceTexture = null;
    /**
     * Handed back to OpenGlUtils.loadTexture on each bitmap load so the handle can be reused;
     * deleted and reset in release.
     */
    private int inputTexture = OpenGlUtils.NO_TEXTURE; // Texture buffer for bitmap.
    private boolean flipH;
    private boolean flipV;

    /**
     * Starting sizes used by updateCropCoords until onSurfaceChanged sets viewSize and a queued
     * setImage or loadBitmap task sets imageSize.
     */
    private Size viewSize = new Size(1080, 1920);
    private Size imageSize = new Size(1080, 1920);
    @Deprecated
    private GPUImage.ScaleType scaleType = GPUImage.ScaleType.CENTER_CROP;
    private float clearRed = 0.0f;
    private float clearGreen = 0.0f;
    private float clearBlue = 0.0f;
    private Rotation rotation;

    private YuvToRgbFilter imageFilter;
    private GPUImageFilter overlayFilter;  // Filter that you want to apply to the source texture.
    /**
     * -123 selects the bitmap pass and -124 the YUV Image pass in onDrawFrame, and any other value
     * falls to the bitmap pass; it is written directly on the caller's thread, not through the
     * queue.
     */
    private int sourceType = -123;

    /**
     * Offscreen color texture and framebuffer the source is drawn into on each frame, sized to the
     * view by createTextures.
     */
    private int texture;
    private int framebuffer;

    /**
     * Only the size update and crop go through the queue; the Image goes to imageFilter at once on
     * the calling thread, and sourceType switches before the queued size change has run.
     */
    public void setImage(final Image image, final int width, final int height) {
        sourceType = -124; // ImageType
        queueAction(new Runnable() {
            @Override
            public void run() {
                imageSize = new Size(width, height);
                updateCropCoords();
            }
        });
        imageFilter.setImage(image);
    }

    public void setBitmap(final Bitmap bm, final int width, final int height, final boolean recycle) {
        loadBitmap(bm, width, height, recycle);
    }

    /**
     * The upload is queued because loadTexture needs the GL context, so it happens at the start of
     * the next frame on the GL thread.
     */
    public void loadBitmap(final Bitmap bm, final int width, final int height, final boolean recycle) {
        sourceType = -123; // TypeBitmap
        queueAction(() -> {
            inputTexture = OpenGlUtils.loadTexture(bm, inputTexture, recycle);
            imageSize = new Size(width, height);
            updateCropCoords();
        });
    }

    /**
     * No GL calls are made directly here; the filters' programs are built later in
     * onSurfaceCreated.
     */
    public ImageRenderer(GPUImageFilter baseFilter) {
        this.baseFilter = baseFilter;

        preDrawQueue = new LinkedList<>();
        postDrawQueue = new LinkedList<>();

        inputVertices = ByteBuffer.allocateDirect(VERTEX_COORDS.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        // position(0) rewinds after put so GL reads the coordinates from the start.
        inputVertices.put(VERTEX_COORDS).position(0);

        inputTexCoords = ByteBuffer.allocateDirect(TextureRotationUtil.TEXTURE_NO_ROTATION.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        // Must come after preDrawQueue is made, because this call queues updateCropCoords, which
        // writes into inputTexCoords.
        setRotationAndFlip(Rotation.NORMAL, false, false);

        outputVertices = ByteBuffer.allocateDirect(VERTEX_COORDS.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        outputVertices.put(VERTEX_COORDS).position(0);
        outputTexCoords = ByteBuffer.allocateDirect(TextureRotationUtil.TEXTURE_NO_ROTATION.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        outputTexCoords.put(TextureRotationUtil.getRotation(Rotation.NORMAL, false, false));

        imageFilter = new YuvToRgbFilter();
        overlayFilter = new GPUImageFilter();
    }

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        // The clear fields are all 0, giving opaque black.
        GLES20.glClearColor(clearRed, clearGreen, clearBlue, 1);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);

        // ifNeedInit builds a filter's program only while it is not yet initialized.
        baseFilter.ifNeedInit();
        imageFilter.ifNeedInit();
        overlayFilter.ifNeedInit();
    }

    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        // This runs on the GL thread, so updateCropCoords below is called directly rather than
        // queued, and it uses the new viewSize.
        viewSize = new Size(width, height);
        GLES20.glViewport(0, 0, width, height);

        GLES20.glUseProgram(baseFilter.getProgram());
        baseFilter.onOutputSizeChanged(width, height);

        imageFilter.onOutputSizeChanged(width, height);
        overlayFilter.onOutputSizeChanged(width, height);

        createTextures(width, height);

        updateCropCoords();

        synchronized (lock) {
            lock.notifyAll();
        }
    }

    @Override
    public void onDrawFrame(GL10 unused) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        // Queued uploads, size changes and crop updates are applied before anything is drawn, so
        // this frame already uses them.
        runQueue(preDrawQueue);

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);

        // The texture is attached again on every frame, so a texture replaced by createTextures is
        // picked up with no further step.
        GLES20.glFramebufferTexture2D(
                GLES20.GL_FRAMEBUFFER,
                GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D,
                texture,
                0);

        // The image pass gives NO_TEXTURE as its input, because the Image reaches imageFilter only
        // through setImage.
        switch (sourceType) {
            case -124: // TypeImage
                imageFilter.onDraw(OpenGlUtils.NO_TEXTURE, inputVertices, inputTexCoords);
                break;
            case -123: //TypeBitmap
            default:
                overlayFilter.onDraw(inputTexture, inputVertices, inputTexCoords);
                break;
        }

        // Unbinding to framebuffer 0 makes the final pass draw to the surface's own framebuffer,
        // sampling the texture filled above.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        baseFilter.onDraw(texture, outputVertices, outputTexCoords);

        runQueue(postDrawQueue);
        if (surfaceTexture != null) {
            surfaceTexture.updateTexImage();
        }
    }

    /**
     * The queue's monitor is held while every task runs, so queueAction from another thread waits
     * until the drain ends. A task that queues onto the same queue re-enters the monitor, and the
     * new task runs in this same drain.
     */
    private void runQueue(Queue<Runnable> queue) {
        synchronized (queue) {
            while (!queue.isEmpty()) {
                queue.poll().run();
            }
        }
    }

    /**
     * Nothing is freed until the next onDrawFrame drains the queue. The texture and framebuffer go
     * first, then the filters, and the filters are destroyed only if baseFilter was initialized.
     */
    public void release() {
        queueAction(new Runnable() {
            @Override
            public void run() {
                GLES20.glDeleteTextures(2, new int[]{
                        inputTexture,
                        texture
                }, 0);
                inputTexture = OpenGlUtils.NO_TEXTURE;
                texture = OpenGlUtils.NO_TEXTURE;
                GLES20.glDeleteFramebuffers(1, new int[]{framebuffer}, 0);
            }
        });

        queueAction(new Runnable() {
            @Override
            public void run() {
                if (baseFilter != null && baseFilter.isInitialized()) {
                    baseFilter.destroy();

                    imageFilter.destroy();
                    overlayFilter.destroy();
                }
            }
        });
    }

    /**
     * Center-crops by scaling the image uniformly until it covers the oriented view on both axes,
     * then trimming the excess equally from opposite sides by pulling the texture coordinates in
     * from 0 and 1.
     */
    private void updateCropCoords() {
        Size orientedViewSize;

        // If the output is rotated by 90 or 270 degrees, the view's width and height are swapped.
        if (rotation == Rotation.NORMAL || rotation == Rotation.ROTATION_180) {
            orientedViewSize = new Size(viewSize.getWidth(), viewSize.getHeight());
        } else {
            orientedViewSize = new Size(viewSize.getHeight(), viewSize.getWidth());
        }

        // This is the object that represents the texture that's being stretched
        // to cover the viewport.
        float scale = Math.max(
                (float) orientedViewSize.getWidth() / imageSize.getWidth(),
                (float) orientedViewSize.getHeight() / imageSize.getHeight());
        float aspectWidth = Math.round(imageSize.getWidth() * scale);
        float aspectHeight = Math.round(imageSize.getHeight() * scale);

        // Share of the texture that is cropped away on each side.
        float aspectRatioWidth = aspectWidth / orientedViewSize.getWidth();
        float aspectRatioHeight = aspectHeight / orientedViewSize.getHeight();
        // Example: view 1080x1920, NORMAL, image 1920x1080. scale = max(0.5625, 1.778) = 1.778,
        // giving aspectWidth 3413 and aspectHeight 1920. So leftCropShare = (1 - 1080/3413)/2 ≈
        // 0.342 and topCropShare = 0, and only x from 0.342 to 0.658 is shown.
        float leftCropShare = (1f - 1f / aspectRatioWidth) / 2f;
        float topCropShare = (1f - 1f / aspectRatioHeight) / 2f;

        // This is a distorted rectangle of the input bitmap/surface.
        float[] rawCoords = TextureRotationUtil.getRotation(rotation, flipH, flipV);
        // Even entries are x and take the left share, and odd entries are y and take the top
        // share; mirrorCoord turns each 0 or 1 from getRotation into the matching inset edge.
        float[] croppedCoords = new float[]{
                mirrorCoord(rawCoords[0], leftCropShare), mirrorCoord(rawCoords[1], topCropShare),
                mirrorCoord(rawCoords[2], leftCropShare), mirrorCoord(rawCoords[3], topCropShare),
                mirrorCoord(rawCoords[4], leftCropShare), mirrorCoord(rawCoords[5], topCropShare),
                mirrorCoord(rawCoords[6], leftCropShare), mirrorCoord(rawCoords[7], topCropShare)
        };

        // clear resets position and limit so the put starts at the beginning, and position(0) then
        // rewinds it for GL.
        inputTexCoords.clear();
        inputTexCoords.put(croppedCoords).position(0);
    }

    /**
     * Any non-zero coordinate counts as the far edge: with a share of 0.342, 1 maps to 0.658 and 0
     * maps to 0.342.
     */
    private float mirrorCoord(float coord, float cropFactor) {
        return coord != 0f ? 1f - cropFactor : cropFactor;
    }

    /**
     * inputTexCoords is rewritten through the queue, on the GL thread before its next frame.
     */
    public void setRotation(final Rotation rotation) {
        this.rotation = rotation;
        queueAction(this::updateCropCoords);
    }

    public void setRotationAndFlip(Rotation rotation, boolean flipH, boolean flipV) {
        // The flips are stored before setRotation queues updateCropCoords, so the queued run reads
        // them.
        this.flipH = flipH;
        this.flipV = flipV;
        setRotation(rotation);
    }

    protected void queueAction(Runnable runnable) {
        // This is the same monitor runQueue holds, so a task is never added while the queue is
        // being polled.
        synchronized (preDrawQueue) {
            preDrawQueue.add(runnable);
        }
    }

    private void createTextures(int width, int height) {
        // A surface that changes size again frees the pair made for its previous size first.
        if (texture > 0) {
            GLES20.glDeleteTextures(1, new int[]{texture}, 0);
            GLES20.glDeleteFramebuffers(1, new int[]{framebuffer}, 0);
        }
        // The texture is sized to the view, and onDrawFrame attaches it to the new framebuffer on
        // each frame.
        texture = GlTextureUtils.createTexture(width, height)[0];

        int[] framebuffers = GlTextureUtils.createFramebuffers(1);
        framebuffer = framebuffers[0];
    }

}
