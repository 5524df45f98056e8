/*
 * Renders camera frames from an external OES texture onto a GLSurfaceView, optionally delayed
 * through a ring of offscreen history textures, and serves bitmap read and save requests from the
 * drawn window. The GL thread drives all of it: onSurfaceCreated builds the filters and the
 * SurfaceTexture, onSurfaceChanged sizes the crop and allocates textures and the framebuffer, and
 * each onDrawFrame runs queued tasks, draws through the filters, latches the next camera image and
 * handles at most one read and one save request. onFrameAvailable only raises a flag under this
 * object's lock.
 */
package com.lanvivio.camera_common.geometry;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLException;
import android.opengl.GLSurfaceView;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.util.Rotation;
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;

import com.lanvivio.camera_common.GlCapabilities;
import com.lanvivio.camera_common.camera.AspectRatios.AspectRatio;
import com.lanvivio.camera_common.camera.filter.ShaderProgram;
import com.lanvivio.camera_common.camera.filter.TwoInputFilter;
import com.lanvivio.camera_common.util.GlTextureUtils;
import com.lanvivio.camera_common.util.LogUtils;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayDeque;
import java.util.LinkedList;
import java.util.Queue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class Geometry implements SurfaceTexture.OnFrameAvailableListener, GLSurfaceView.Renderer {
    public static final String TAG = Geometry.class.getSimpleName();

    /**
     * runQueue drains these while holding the queue's own lock, so code adding tasks from another
     * thread must lock the same queue.
     */
    protected Queue<Runnable> preDrawTasks = new LinkedList<>();
    protected Queue<Runnable> postDrawTasks = new LinkedList<>();
    /**
     * Read and save requests are polled one per frame after drawing, so a backlog is served over
     * several frames.
     */
    protected Queue<ReadRequest> readRequests = new LinkedList<>();
    protected Queue<CaptureRequest> saveRequests = new LinkedList<>();
    /**
     * Holds the OES texture that backs surfaceTexture; index 0 is the camera input drawn by
     * primaryFilter.
     */
    protected int[] cameraTextureIds;
    protected float clearRed;
    protected float clearGreen;
    protected float clearBlue;
    protected float clearAlpha;
    /**
     * vertexBuffer and textureCoordBuffer are refilled in place by updateBuffers, so they must
     * already be allocated with enough room when onSurfaceChanged runs.
     */
    protected FloatBuffer vertexBuffer;
    protected FloatBuffer textureCoordBuffer;
    protected FloatBuffer flippedTextureBuffer;
    private boolean flipHorizontal;
    private boolean flipVertical;

    protected int surfaceWidth;
    protected int surfaceHeight;
    protected int inputWidth;
    protected int inputHeight;
    /**
     * Size of the offscreen and output textures, set by updateBuffers from the input size with
     * width and height swapped, then cropped.
     */
    protected int textureWidth;
    protected int textureHeight;
    protected FrameListener frameListener;
    /**
     * Texture orientation used by updateBuffers; 90 and 270 swap the output sides.
     */
    private Rotation rotation;
    protected SurfaceTexture surfaceTexture;
    protected FloatBuffer defaultTextureBuffer;
    private static float SCALE_FACTOR = 40.0f;
    /**
     * Slot indices holding stored frames, oldest first; onDrawFrame polls the head to show and
     * offers the slot it just wrote.
     */
    private ArrayDeque<Integer> filledSlots = new ArrayDeque<>();
    /**
     * Number of frames the preview lags behind the camera; 0 draws the current frame straight
     * through.
     */
    private int historySize;
    protected ShaderProgram primaryFilter;
    protected GPUImageFilter baseFilter;
    /**
     * Next history slot to write, wrapping from historySize - 1 back to 0.
     */
    private int historyIndex;
    /**
     * A single framebuffer reused for every offscreen pass by attaching a different colour
     * texture.
     */
    private int[] framebuffers;
    /**
     * historySize + 1 textures: slots 0 to historySize - 1 form the ring, and slot historySize is
     * drawn into only when historySize is 0.
     */
    private int[] offscreenTextures;
    /**
     * Optional; when null, baseFilter draws the intermediate pass alone.
     */
    protected TwoInputFilter overlayFilter;
    protected int[] outputTextures = null;
    /**
     * Set by onFrameAvailable and cleared by onDrawFrame, both under this object's monitor.
     */
    protected boolean frameAvailable;
    protected boolean surfaceReady;


    /**
     * initFilters sets a white clear colour, which the glClearColor below replaces, and the
     * listener gets the SurfaceTexture only once it exists. surfaceReady is set last so drawing
     * waits for all of it.
     */
    @Override
    public void onSurfaceCreated(final GL10 gl, final EGLConfig config) {
        GlCapabilities.query(gl);
        initFilters();
        setupSurfaceTexture();

        GLES20.glClearColor(clearRed, clearGreen, clearBlue, clearAlpha);
        GLES20.glDisable(GL10.GL_DEPTH_TEST);

        if (frameListener != null) {
            frameListener.onSurfaceReady(surfaceTexture);
        }

        surfaceReady = true;
    }

    /**
     * The listener is told first, then updateBuffers fixes textureWidth and textureHeight, on
     * which the new textures and the filters' output sizes depend. Old textures and framebuffers
     * are deleted before allocation, and history is emptied because its slots were in the old
     * textures.
     */
    @Override
    public void onSurfaceChanged(final GL10 gl, final int width, final int height) {
        surfaceWidth = width;
        surfaceHeight = height;

        if (frameListener != null) {
            frameListener.onViewportChanged(width, height, this);
        }

        updateBuffers();
        releaseTextures();

        outputTextures = GlTextureUtils.createTexture(textureWidth, textureHeight);
        offscreenTextures = GlTextureUtils.createTextures(textureWidth, textureHeight, historySize + 1);
        framebuffers = GlTextureUtils.createFramebuffers(1);

        filledSlots.clear();
        historyIndex = 0;

        GLES20.glViewport(0, 0, width, height);

        primaryFilter.onOutputSizeChanged(textureWidth, textureHeight);
        baseFilter.onOutputSizeChanged(textureWidth, textureHeight);
        if (overlayFilter != null) {
            overlayFilter.onOutputSizeChanged(textureWidth, textureHeight);
        }
    }


    /**
     * The camera image is latched only after drawing, so every pass here samples the image latched
     * on the previous frame. Reads and saves run last, with the window bound again, so they
     * capture what was just shown.
     */
    @Override
    public void onDrawFrame(final GL10 gl) {
        if (!surfaceReady) {
            return;
        }

        runQueue(preDrawTasks);
        runQueue(postDrawTasks);

        int textureId = -1;
        boolean skipIntermediate = false;

        if (historySize > 0) {
            // Nothing is drawn until the history of delayed frames is filled
            if (filledSlots.size() < historySize) {
                skipIntermediate = true;
            } else {
                // Polls the oldest slot: with historySize 3, the first three draws fill slots 0,
                // 1, 2 and show nothing, and the fourth shows slot 0, a three-frame delay.
                textureId = offscreenTextures[filledSlots.poll()];
            }
        } else {
            // Without history the camera image goes through primaryFilter into slot historySize,
            // which is 0 here, and is shown at once.
            GLES20.glViewport(0, 0, textureWidth, textureHeight);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffers[0]);
            bindHistoryTexture(historySize);
            primaryFilter.draw(cameraTextureIds[0], vertexBuffer, textureCoordBuffer);
            textureId = offscreenTextures[historySize];
        }

        if (!skipIntermediate) {
            GLES20.glViewport(0, 0, textureWidth, textureHeight);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffers[0]);
            // The output texture becomes this pass's target, so the filtered frame lands in
            // outputTextures[0] before it goes on screen.
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, outputTextures[0], 0);

            if (overlayFilter != null) {
                overlayFilter.setTargetFramebuffer(framebuffers[0]);
                overlayFilter.setSecondTextureId(outputTextures[0]);
                overlayFilter.onDraw(textureId, vertexBuffer, flippedTextureBuffer);
            } else {
                baseFilter.onDraw(textureId, vertexBuffer, flippedTextureBuffer);
            }

            // Final pass: unbinds the offscreen framebuffer and draws outputTextures[0] to the
            // window at surface size.
            GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            baseFilter.onDraw(outputTextures[0], defaultTextureBuffer, flippedTextureBuffer);
        }

        if (historySize > 0) {
            // Store the current camera frame into the next history slot
            GLES20.glViewport(0, 0, textureWidth, textureHeight);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffers[0]);
            bindHistoryTexture(historyIndex);
            primaryFilter.draw(cameraTextureIds[0], vertexBuffer, textureCoordBuffer);
            // The written slot joins the back of the queue, so it is shown historySize frames
            // later.
            filledSlots.offer(historyIndex);

            historyIndex++;
            // With historySize 3 the index runs 0, 1, 2, 0, so only slots below historySize are
            // reused.
            if (historyIndex % historySize == 0) {
                historyIndex = 0;
            }
        }

        // The flag is read under the same lock onFrameAvailable takes, so a frame signalled during
        // the check sets it again for the next draw. updateTexImage latches the newest queued
        // camera image on this GL thread.
        synchronized (this) {
            if (frameAvailable) {
                surfaceTexture.updateTexImage();
                frameAvailable = false;
            }
        }

        processReadRequest();
        processSaveRequest();
    }

    @Override
    public synchronized void onFrameAvailable(final SurfaceTexture surfaceTexture) {
        frameAvailable = true;
        if (frameListener != null) {
            frameListener.onNewFrame();
        }
    }

    /**
     * Each filter is destroyed first if already initialised, so a recreated GL context gets fresh
     * programs; baseFilter uses ifNeedInit rather than init.
     */
    protected void initFilters() {
        String openGlVersion;

        if ((openGlVersion = GLES20.glGetString(GLES20.GL_VERSION)) != null) {
            LogUtils.logWarning(TAG, "OpenGL ES version: " + openGlVersion);
        }

        GLES20.glClearColor(1f, 1f, 1f, 1f);

        if (primaryFilter.isInitialized()) {
            primaryFilter.destroy();
        }

        primaryFilter.init();

        if (baseFilter.isInitialized()) {
            baseFilter.destroy();
        }
        baseFilter.ifNeedInit();

        if (overlayFilter != null) {
            if (overlayFilter.isInitialized()) {
                overlayFilter.destroy();
            }
            overlayFilter.init();
        }
    }

    /**
     * Needs a current GL context, since it creates the OES texture that the SurfaceTexture streams
     * into.
     */
    private void setupSurfaceTexture() {
        cameraTextureIds = GlTextureUtils.createOesTexture();
        surfaceTexture = new SurfaceTexture(cameraTextureIds[0]);
        surfaceTexture.setOnFrameAvailableListener(this);
    }

    /**
     * Each array is nulled after deletion, so calling this twice, or before any allocation,
     * deletes nothing.
     */
    protected void releaseTextures() {
        if (outputTextures != null) {
            GLES20.glDeleteTextures(outputTextures.length, outputTextures, 0);
            outputTextures = null;
        }

        if (offscreenTextures != null) {
            GLES20.glDeleteTextures(offscreenTextures.length, offscreenTextures, 0);
            offscreenTextures = null;
        }

        if (framebuffers != null) {
            GLES20.glDeleteFramebuffers(framebuffers.length, framebuffers, 0);
            framebuffers = null;
        }
    }

    /**
     * Reads the window, so the default framebuffer must be bound. For ratio_1_1 it keeps a centred
     * square: on a 1080x1920 surface yStart is (1920 - 1080) / 2 = 420 and height 1080. Other
     * ratios return the whole surface.
     */
    public Bitmap captureFrame(AspectRatio ratio) {
        int width = surfaceWidth;
        int height = surfaceHeight;
        int yStart = 0;

        if (ratio == AspectRatio.ratio_1_1) {
            yStart = (surfaceHeight - surfaceWidth) / 2;
            height = width;
        }

        int[] colorBuffer = new int[width * height];
        int[] rawPixels = readPixels(0, yStart, width, yStart + height);

        // Flip vertically and swap red and blue channels
        for (int i = 0; i < height; i++) {
            int source = i * width;
            int dest = (height - i - 1) * width;

            for (int col = 0; col < width; col++) {
                int pixel = rawPixels[source + col];
                // The swap treats the low byte as red and bits 16-23 as blue, moving each to the
                // other's place; the mask keeps alpha and green, and masking after the shift makes
                // the sign of >> irrelevant.
                int red = (pixel << 16) & 0x00FF0000;
                int blue = (pixel >> 16) & 0x000000FF;

                colorBuffer[dest + col] = (pixel & 0xFF00FF00) | red | blue;
            }
        }

        return Bitmap.createBitmap(colorBuffer, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Takes top-left based bounds and converts them to GL's bottom-left origin: on a 1920-high
     * surface, rows 420 to 1500 start at GL y 1920 - 1500 = 420. Rows come back bottom-up, which
     * is why callers flip them.
     */
    private int[] readPixels(int minX, int minY, int maxX, int maxY) {
        int width = maxX - minX;
        int height = maxY - minY;
        int pixelCount = width * height;

        int[] pixels = new int[pixelCount];
        IntBuffer buffer = IntBuffer.wrap(pixels);

        buffer.position(0);
        GLES20.glReadPixels(minX, surfaceHeight - maxY, width, height, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, buffer);

        return pixels;
    }

    private void processReadRequest() {
        // Reads must come from the window surface, as in processSaveRequest.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        if (readRequests.isEmpty()) {
            return;
        }

        // onStart fires before the pixels are read and onBitmap after; the bitmap is null when
        // glReadPixels throws.
        ReadRequest request = readRequests.poll();
        request.callback.onStart();

        Bitmap bitmap = readScaledBitmap(0, 0, surfaceWidth, surfaceHeight, request.size);

        request.callback.onBitmap(bitmap);
    }

    private void processSaveRequest() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        if (saveRequests.isEmpty()) {
            return;
        }

        // The thumbnail is a centred square of request.size cut from the captured frame, while the
        // result keeps the full frame.
        CaptureRequest request = saveRequests.poll();

        request.thumbnailCallback.onStart();
        request.resultCallback.onStart();

        Bitmap bitmap = captureFrame(request.ratio);

        // Width scales to request.size and height in proportion with integer division: 1080x1920
        // at size 200 gives 1920 * 200 / 1080 = 355, so startY is (355 - 200) / 2 = 77. The crop
        // needs scaleHeight of at least request.size.
        int scaleHeight = bitmap.getHeight() * request.size / bitmap.getWidth();
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, request.size, scaleHeight, false);
        int startY = (scaleHeight - request.size) / 2;

        Bitmap result = Bitmap.createBitmap(scaledBitmap, 0, startY, request.size, request.size);
        request.thumbnailCallback.onBitmap(result);

        // Rotation comes first, then the flips, each post-multiplied; Bitmap.createBitmap with a
        // matrix sizes the output to the transformed bounds, so rotating about the origin needs no
        // translation.
        Matrix matrix = new Matrix();
        matrix.postRotate(request.rotation, 0, 0);

        if (request.flipHorizontal) {
            matrix.postScale(-1, 1);
        }

        if (request.flipVertical) {
            matrix.postScale(1, -1);
        }

        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);

        request.resultCallback.onBitmap(rotatedBitmap);
    }

    /**
     * Samples the centre region, half width by half height, down to size columns by nearest pixel,
     * keeping its aspect: 1080x1920 reads 540x960 from (270, 480) and gives 200x355 at size 200.
     * Rows are flipped and red and blue swapped as in captureFrame; RGB_565 drops alpha.
     */
    private Bitmap readScaledBitmap(int minX, int minY, int width, int height, int size) throws OutOfMemoryError {
        int halfWidth = width / 2;
        int xStart = width / 4;
        int yStart = height / 4;

        int halfHeight = height / 2;
        float scale = (float) halfHeight / halfWidth;
        int finalHeight = (int) (size * scale);

        int[] workingBuffer = new int[halfWidth * halfHeight];
        int[] colorBuffer = new int[size * finalHeight];

        IntBuffer buffer = IntBuffer.wrap(workingBuffer);
        buffer.position(0);

        // Both steps are float ratios: 540/200 gives 2.7, and 960/355 gives about 2.7.
        float columnStep = (float) halfWidth / size;
        float rowStep = (float) halfHeight / finalHeight;

        try {
            // Reads the centre region of the surface
            GLES20.glReadPixels(xStart, yStart, halfWidth, halfHeight, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, buffer);
        } catch (GLException exception) {
            return null;
        }

        for (int i = 0; i < finalHeight; i++) {
            // Row 354 of 355 reads source row (int)(354 * 2.704) = 957, inside the 960 rows read.
            int source = halfWidth * (int) (i * rowStep);
            int dest = (finalHeight - i - 1) * size;

            for (int col = 0; col < size; col++) {
                // The last column reads at most index (int)(199 * 2.7) = 537 past the row start,
                // inside the 540-wide row.
                int pixel = workingBuffer[(int) (source + columnStep * col)];
                int red = (pixel << 16) & 0x00FF0000;
                int blue = (pixel >> 16) & 0x000000FF;

                colorBuffer[dest + col] = (pixel & 0xFF00FF00) | red | blue;
            }
        }

        return Bitmap.createBitmap(colorBuffer, size, finalHeight, Bitmap.Config.RGB_565);
    }

    /**
     * The while loop rechecks after each task, so tasks queued on this thread by earlier tasks
     * also run in the same drain.
     */
    protected void runQueue(final Queue<Runnable> queue) {
        synchronized (queue) {
            while (!queue.isEmpty()) {
                queue.poll().run();
            }
        }
    }

    /**
     * Centre-crops the camera image to the output's aspect. The image is scaled to cover the
     * output, and each ratio is the share trimmed from each edge: output 1920x1080 and input
     * 1440x1080 give scale 1.333, image 1920x1440, widthRatio 0 and heightRatio (1 - 1080/1440) /
     * 2 = 0.125. textureWidth becomes 1080 - (int)(0.125 * 2 * 1080) = 810 and textureHeight stays
     * 1440.
     */
    protected void updateBuffers() {

        float outputWidth = surfaceWidth;
        float outputHeight = surfaceHeight;
        if (rotation == Rotation.ROTATION_270 || rotation == Rotation.ROTATION_90) {
            outputWidth = surfaceHeight;
            outputHeight = surfaceWidth;
        }

        int inputWidth = this.inputWidth;
        int inputHeight = this.inputHeight;
        float imageWidth = inputWidth;
        float imageHeight = inputHeight;

        float scale = Math.max(outputWidth / imageWidth, outputHeight / imageHeight);
        int imageWidthNew = Math.round(imageWidth * scale);
        int imageHeightNew = Math.round(imageHeight * scale);
        float[] vertices = GlTextureUtils.CUBE_VERTICES;
        float[] textureCords = TextureRotationUtil.getRotation(rotation, flipHorizontal, flipVertical);
        // Crop the texture coordinates so the scaled input fills the output
        float widthCropFraction = imageWidthNew / outputWidth;
        float heightCropFraction = imageHeightNew / outputHeight;
        float widthRatio = (1.0F - 1.0F / widthCropFraction) / 2.0F;
        float heightRatio = (1.0F - 1.0F / heightCropFraction) / 2.0F;
        // cropEdge moves each coordinate inward: 0 becomes the ratio and any non-zero value 1 -
        // ratio, so the coordinates are taken to be 0 or 1.
        float[] croppedTextureCords = new float[]{this.cropEdge(textureCords[0], widthRatio), this.cropEdge(textureCords[1], heightRatio), this.cropEdge(textureCords[2], widthRatio), this.cropEdge(textureCords[3], heightRatio), this.cropEdge(textureCords[4], widthRatio), this.cropEdge(textureCords[5], heightRatio), this.cropEdge(textureCords[6], widthRatio), this.cropEdge(textureCords[7], heightRatio)};

        this.vertexBuffer.clear();
        this.vertexBuffer.put(vertices).position(0);
        this.textureCoordBuffer.clear();
        this.textureCoordBuffer.put(croppedTextureCords).position(0);
        this.textureWidth = this.inputHeight;
        this.textureHeight = this.inputWidth;
        this.textureWidth -= (int) (heightRatio * 2.0F * this.textureWidth);
        this.textureHeight -= (int) (widthRatio * 2.0F * this.textureHeight);
    }

    /**
     * Attaches the slot's texture to whichever framebuffer is bound, so it must follow
     * glBindFramebuffer.
     */
    private void bindHistoryTexture(int index) {
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, offscreenTextures[index], 0);
    }

    protected float cropEdge(float coordinate, float cropSize) {
        return coordinate != 0.0f ? 1.0f - cropSize : cropSize;
    }

    public enum GeometryType {
        CUBE_OES,
        CUBE_2D,
        TEXTURE_0,
        TEXTURE_90,
        TEXTURE_180,
        TEXTURE_270
    }

    /**
     * onSurfaceReady runs on the GL thread once the SurfaceTexture exists, onNewFrame runs inside
     * onFrameAvailable with this object's lock held, and onViewportChanged runs before buffers and
     * textures are rebuilt, so size state it sets is used for the new layout.
     */
    public interface FrameListener {
        void onSurfaceReady(SurfaceTexture surfaceTexture);

        void onNewFrame();

        void onViewportChanged(int viewportWidth, int viewportHeight, final Geometry geometry);
    }
}
