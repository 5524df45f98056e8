// Stand-in for the camera device under Robolectric, on top of its Camera shadow: the camera sees the image file named by the system property soda.camera.image (a four-colour test card when unset); it feeds preview frames to the preview texture and callback and takes real JPEG pictures of the picture size set in the parameters.
package com.lanvivio.soda.stubs;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceTexture;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.Objects;

@Implements(Camera.class)
public class CameraStandIn extends ShadowCamera {

    public static final String IMAGE_PROPERTY = "soda.camera.image";

    /**
     * Frames come every 100 ms whatever preview frame rate the parameters set, where a device
     * follows the preview fps range.
     */
    private static final long FRAME_INTERVAL_MS = 100;

    private static String scenePath;
    private static Bitmap sceneImage;

    @RealObject
    private Camera camera;

    private final Handler events = new Handler(Looper.getMainLooper());
    private final Runnable nextFrame = this::deliverFrame;
    private SurfaceTexture previewTexture;
    private Camera.PreviewCallback previewCallback;
    private boolean oneShot;

    /**
     * A phone's two cameras, back (sensor mounted at 90 degrees) and front (at 270), unless a test
     * gave cameras of its own with ShadowCamera.addCameraInfo.
     */
    @Implementation
    protected static int getNumberOfCameras() {
        return cameras().isEmpty() ? 2 : ShadowCamera.getNumberOfCameras();
    }

    @Implementation
    protected static void getCameraInfo(int cameraId, Camera.CameraInfo info) {
        if (!cameras().isEmpty()) {
            ShadowCamera.getCameraInfo(cameraId, info);
            return;
        }
        info.facing = cameraId == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        info.orientation = cameraId == 0 ? 90 : 270;
        info.canDisableShutterSound = true;
    }

    private static Map<Integer, Camera.CameraInfo> cameras() {
        return ReflectionHelpers.getStaticField(ShadowCamera.class, "cameras");
    }

    @Implementation
    protected void setPreviewTexture(SurfaceTexture texture) {
        previewTexture = texture;
    }

    @Implementation
    protected void setPreviewCallback(Camera.PreviewCallback callback) {
        super.setPreviewCallback(callback);
        previewCallback = callback;
        oneShot = false;
    }

    @Implementation
    protected void setOneShotPreviewCallback(Camera.PreviewCallback callback) {
        super.setOneShotPreviewCallback(callback);
        previewCallback = callback;
        oneShot = true;
    }

    @Implementation
    protected void setPreviewCallbackWithBuffer(Camera.PreviewCallback callback) {
        super.setPreviewCallbackWithBuffer(callback);
        previewCallback = callback;
        oneShot = false;
    }

    @Implementation
    protected void startPreview() {
        super.startPreview();
        events.removeCallbacks(nextFrame);
        events.post(nextFrame);
    }

    @Implementation
    protected void stopPreview() {
        super.stopPreview();
        events.removeCallbacks(nextFrame);
    }

    @Implementation
    protected void release() {
        super.release();
        events.removeCallbacks(nextFrame);
    }

    /**
     * Like a device: only while previewing, the preview stops for the shot, and the callbacks come
     * later on the camera's event looper.
     */
    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        if (!isPreviewing()) {
            throw new RuntimeException("takePicture failed");
        }
        stopPreview();
        Camera.Parameters parameters = getParameters();
        Camera.Size size = parameters.getPictureSize();
        int quality = parameters.get("jpeg-quality") != null ? parameters.getJpegQuality() : 95;
        ByteArrayOutputStream picture = new ByteArrayOutputStream();
        sensorImage(size.width, size.height).compress(Bitmap.CompressFormat.JPEG, quality, picture);
        events.post(() -> {
            if (shutter != null) {
                shutter.onShutter();
            }
            if (raw != null) {
                // Raw data is always null here, while Camera gives null only when no raw image
                // callback buffer was added or it is too small.
                raw.onPictureTaken(null, camera);
            }
            if (jpeg != null) {
                jpeg.onPictureTaken(picture.toByteArray(), camera);
            }
        });
    }

    private void deliverFrame() {
        if (!isPreviewing() || isReleased()) {
            return;
        }
        Camera.Size size = getParameters().getPreviewSize();
        Bitmap frame = sensorImage(size.width, size.height);
        if (previewTexture != null) {
            Shadow.<Texture>extract(previewTexture).queue(previewTexture, frame);
        }
        if (previewCallback != null) {
            Camera.PreviewCallback callback = previewCallback;
            if (oneShot) {
                super.setPreviewCallback(null);
                previewCallback = null;
            }
            // A new NV21 array is made for every frame, whatever preview format the parameters
            // name and whether or not buffers were added. Camera uses the preview format that was
            // set, and with setPreviewCallbackWithBuffer it fills the added buffers and drops the
            // frame when none is queued.
            callback.onPreviewFrame(nv21(frame), camera);
        }
        events.postDelayed(nextFrame, FRAME_INTERVAL_MS);
    }

    /**
     * What the sensor records at width x height: the scene filling the upright picture, turned
     * back by the sensor's mounting angle, so that turning by CameraInfo.orientation stands it up.
     */
    private Bitmap sensorImage(int width, int height) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo((Integer) ReflectionHelpers.getField(this, "id"), info);
        boolean sideways = info.orientation % 180 != 0;
        int uprightWidth = sideways ? height : width;
        int uprightHeight = sideways ? width : height;

        Bitmap scene = scene();
        float scale = Math.max((float) uprightWidth / scene.getWidth(), (float) uprightHeight / scene.getHeight());
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postTranslate((uprightWidth - scene.getWidth() * scale) / 2, (uprightHeight - scene.getHeight() * scale) / 2);
        matrix.postRotate(-info.orientation, uprightWidth / 2f, uprightHeight / 2f);
        matrix.postTranslate((width - uprightWidth) / 2f, (height - uprightHeight) / 2f);

        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(image).drawBitmap(scene, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return image;
    }

    /**
     * The scene, read once for each image the property names.
     */
    private static synchronized Bitmap scene() {
        String path = System.getProperty(IMAGE_PROPERTY);
        if (sceneImage == null || !Objects.equals(path, scenePath)) {
            sceneImage = path == null ? testCard() : BitmapFactory.decodeFile(path);
            scenePath = path;
            if (sceneImage == null) {
                throw new IllegalStateException(IMAGE_PROPERTY + " names no readable image: " + path);
            }
        }
        return sceneImage;
    }

    /**
     * Red, green / blue, yellow quarters on a portrait card, so any turn or flip shows.
     */
    private static Bitmap testCard() {
        Bitmap card = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(card);
        Paint paint = new Paint();
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
        for (int i = 0; i < 4; i++) {
            paint.setColor(colors[i]);
            canvas.drawRect(i % 2 * 300, i / 2 * 400, i % 2 * 300 + 300, i / 2 * 400 + 400, paint);
        }
        return card;
    }

    /**
     * The frame as a camera's default preview format: full-size luma, then interleaved V and U
     * at half size in each direction.
     */
    private static byte[] nv21(Bitmap frame) {
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] argb = new int[width * height];
        frame.getPixels(argb, 0, width, 0, 0, width, height);
        byte[] yuv = new byte[width * height + 2 * ((width + 1) / 2) * ((height + 1) / 2)];
        int chroma = width * height;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = argb[y * width + x];
                int r = Color.red(c);
                int g = Color.green(c);
                int b = Color.blue(c);
                yuv[y * width + x] = (byte) clamp(((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if (y % 2 == 0 && x % 2 == 0) {
                    yuv[chroma++] = (byte) clamp(((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    yuv[chroma++] = (byte) clamp(((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                }
            }
        }
        return yuv;
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(255, value));
    }

    /**
     * The preview texture: it is told of each frame the camera queues, and updateTexImage hands
     * the newest one to the GL stand-in as the image of its GL texture.
     */
    @Implements(SurfaceTexture.class)
    public static class Texture extends ShadowSurfaceTexture {

        private int textureName;
        private Bitmap queued;
        private long queuedTime;
        private long timestamp;

        @Implementation
        protected void nativeInit(boolean detached, int textureName, boolean singleBufferMode,
                                  WeakReference<SurfaceTexture> weakSelf) {
            this.textureName = textureName;
        }

        synchronized void queue(SurfaceTexture texture, Bitmap frame) {
            queued = frame;
            queuedTime = System.nanoTime();
            ReflectionHelpers.callStaticMethod(SurfaceTexture.class, "postEventFromNative",
                    ReflectionHelpers.ClassParameter.from(WeakReference.class, new WeakReference<>(texture)));
        }

        @Implementation
        protected synchronized void nativeUpdateTexImage() {
            if (queued != null) {
                GlStandIn.setTextureImage(textureName, queued);
                timestamp = queuedTime;
                queued = null;
            }
        }

        @Implementation
        protected synchronized long nativeGetTimestamp() {
            return timestamp;
        }
    }
}
