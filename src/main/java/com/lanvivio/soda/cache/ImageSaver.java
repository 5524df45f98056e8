/*
 * Saves captured camera data and existing photos as filtered JPEG files on a pool of two worker
 * threads, reached through a lazily created singleton. A public save call wraps its arguments in a
 * SaveTask, queues it and drains the queue at once, turning each task into a runnable on the
 * executor. The runnable builds a bitmap by source type, rotates it, may stamp a watermark,
 * encodes at quality 98, writes EXIF orientation and location, registers the file with
 * MediaManager and reports each stage to a SaveListener. Any failure deletes the output file and
 * reports onError. The watermark fields are shared by both workers.
 */
package com.lanvivio.soda.cache;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.media.ExifInterface;
import android.media.Image;
import android.util.Size;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanvivio.camera_common.media.MediaManager;
import com.lanvivio.camera_common.util.AssetUtils;
import com.lanvivio.camera_common.util.LogUtils;
import com.lanvivio.camera_common.util.RotateUtils;
import com.lanvivio.soda.App;
import com.lanvivio.soda.effect.filters.FilterManager;
import com.lanvivio.soda.effect.pipeline.RenderPipeline;
import com.lanvivio.soda.location.GpsLocationTracker;

import java.io.File;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageSaver {
    /**
     * Lists the two formats ImageProcessor.processImage accepts; any other format makes it throw.
     */
    static final Integer[] SUPPORTED_FORMATS = {ImageFormat.YUV_420_888, ImageFormat.JPEG};

    private final static String TAG = "f";
    /**
     * Created on the first getInstance call and never cleared, not even by shutdown.
     */
    private static ImageSaver instance;
    /**
     * Holds requests only within one enqueue call, since drainQueue empties it right away.
     */
    protected Queue<SaveRequest> queue = new ArrayDeque<>();
    protected SparseArray<SaveRequest> pendingRequests = new SparseArray<>();
    protected ExecutorService executor;
    /**
     * watermark caches the asset once loaded, while scaledWatermark lives only for the span of one
     * applyWatermark call.
     */
    protected Bitmap watermark;
    protected Bitmap scaledWatermark;

    protected ImageSaver(int threadCount) {
        executor = Executors.newFixedThreadPool(threadCount);
    }

    /**
     * With two worker threads at most two saves run at once; later ones wait in the executor's own
     * queue.
     */
    public static ImageSaver getInstance() {
        if (instance == null) {
            instance = new ImageSaver(2);
        }
        return instance;
    }

    /**
     * Queues a CAMERA_JPEG save. sourceSize is the render size and targetSize the size the result
     * is cropped to; displayOrientation turns the image during filtering and cameraRotation turns
     * it again afterwards, and flip becomes a vertical flip.
     */
    public void saveBytes(@NonNull byte[] jpegBuffer,
                          @NonNull Size sourceSize,
                          @NonNull Size targetSize,
                          int cameraRotation,
                          int displayOrientation,
                          boolean flip,
                          @NonNull File file,
                          @Nullable SaveListener listener) {

        SaveTask request = new SaveTask(jpegBuffer,
                sourceSize,
                targetSize,
                cameraRotation,
                displayOrientation,
                flip,
                file,
                listener);
        enqueue(request);
    }

    /**
     * Queues a PHOTO save, which reloads the file at sourceImagePath, applies the original-look
     * pipeline and writes targetFile with no crop or rotation, since this constructor leaves both
     * sizes null and both angles 0.
     */
    public void savePhoto(@NonNull String sourceImagePath, @NonNull File targetFile, @Nullable SaveListener listener) {
        SaveTask request = new SaveTask(sourceImagePath, targetFile, SaveTask.SourceType.PHOTO, listener);
        enqueue(request);
    }

    protected void enqueue(@NonNull SaveRequest request) {
        queue.offer(request);
        drainQueue();
    }

    /**
     * Each request is handed to the executor as soon as it arrives; requests for which createTask
     * returns null, such as a bare SaveRequest, are dropped.
     */
    private void drainQueue() {
        while (!queue.isEmpty()) {
            SaveRequest request = queue.poll();
            Runnable runnable = createTask(request);
            if (runnable != null) {
                executor.execute(runnable);
            }
        }
    }

    /**
     * Subclasses can override this to run other SaveRequest kinds; here only a SaveTask produces
     * work.
     */
    protected Runnable createTask(SaveRequest request) {
        if (request instanceof SaveTask) {
            return createSaveRunnable((SaveTask) request);
        }
        return null;
    }

    private Runnable createSaveRunnable(@NonNull SaveTask request) {
        return () -> {
            long totallyStartTime = System.currentTimeMillis();
            String target = request.file.getPath();

            try {
                // Listener calls come from the worker thread in the order onStart, onFiltering,
                // onEncoding, then onComplete or onError.
                request.listener.onStart(target);
                LogUtils.logError(TAG, "getSaveRunnable: start! " + target);

                Bitmap source = null;
                // Each branch renders through the GPU pipeline; PHOTO first loads the file at
                // request.path, and that source path is also what it passes to onFiltering, while
                // the camera branches pass the output path.
                switch (request.sourceType) {
                    case CAMERA:
                        source = filterCamera(request, target);
                        break;
                    case CAMERA_JPEG:
                        source = filterCameraJpeg(request, target);
                        break;
                    case CAMERA_YUV:
                        source = filterCameraYuv(request, target);
                        break;
                    case PHOTO:
                        source = decodePhoto(request, request.path);
                        break;
                }

                LogUtils.logError(TAG, "getSaveRunnable: Filtering End! " + target);

                long tiltStartTime = System.currentTimeMillis();
                // A second turn after filtering: displayOrientation was applied inside the
                // renderer, cameraRotation is applied here to the whole bitmap, and 0 skips it.
                if (request.cameraRotation != 0) {
                    source = RotateUtils.rotateBitmap(source, request.cameraRotation, App.getAppContext());
                }

                LogUtils.logError(TAG, "getSaveRunnable: tilt CONSUMED __________________ " + ((System.currentTimeMillis() - tiltStartTime) / 1000.0f) + "s");

                // The watermark is drawn into source in place, so the stamped pixels stay in the
                // same bitmap.
                if (App.getCameraSettings().getWaterMarkSave()) {
                    source = applyWatermark(source);
                }

                LogUtils.logError(TAG, "getSaveRunnable: watermark end\t" + source.getWidth() + "x" + source.getHeight());
                request.listener.onEncoding(target);

                long outputStartTime = System.currentTimeMillis();
                // Quality is fixed at 98 and the bitmap is recycled after writing, so source must
                // not be touched past this point.
                ImageProcessor.saveJpeg(source, request.file, 98, true);

                LogUtils.logError(TAG, "getSaveRunnable: output totally CONSUMED __________________ " + ((System.currentTimeMillis() - outputStartTime) / 1000.0f) + "s");

                // Orientation 0 is written as the pixels are already turned; GPS tags are added
                // only when a location is available.
                applyExif(target, 0);
                LogUtils.logError(TAG, "getSaveRunnable: GPS, Orientation End");

                // A false result from MediaManager counts as failure, so the catch below deletes
                // the file that was just written.
                if (!registerImage(request.file)) {
                    throw new IllegalStateException("Registering Image Failed");
                }

                // The byte count reported here is always 0.
                request.listener.onComplete(target, 0);

                // release is reached only on success.
                request.release();
                LogUtils.logError(TAG, "getSaveRunnable: Save '" + request.file + "' is finished(CONSUMED) in " + ((System.currentTimeMillis() - totallyStartTime) / 1000.0f) + "s");
                LogUtils.logError(TAG, "getSaveRunnable: Thread was " + Thread.currentThread().getName());

            } catch (Throwable t) {
                // Every Throwable lands here, errors included; after an OutOfMemoryError a
                // collection is requested before cleanup.
                if (t instanceof OutOfMemoryError) {
                    System.gc();
                }
                t.printStackTrace();

                // Any output file is removed, so a failed save leaves nothing at the target path;
                // the message passed on may be null for an exception built without one.
                if (request.file.exists()) {
                    request.file.delete();
                }
                request.listener.onError(target, t.getMessage());
            }
        };
    }

    /**
     * Renders the YUV Image at sourceSize, turned by displayOrientation and closed afterwards,
     * then crops only when targetSize is set and differs. With sourceSize 4000x3000 and
     * orientation 90 the render is 3000x4000; a targetSize of 3000x3000 then triggers the crop and
     * the uncropped bitmap is recycled.
     */
    private Bitmap filterCameraYuv(@NonNull SaveTask request, String target) {
        LogUtils.logError(TAG, "getFilteredBitmapFromCameraYUV: filtering start. ");

        RenderPipeline pipeline = createFilter(request);
        request.listener.onFiltering(target);

        Bitmap source = ImageProcessor.processYuv(ImageProcessor.YuvConductor.newBuilder()
                .setYuvSource(request.image)
                .setTargetSize(request.sourceSize)
                .setCameraRotation(request.displayOrientation)
                .setVerticalFlip(request.flip)
                .setFilter(pipeline)
                .setSourceClose(true)
                .build());

        LogUtils.logError(TAG, "getFilteredBitmapFromCameraYUV: Filtering end. ");
        if (request.targetSize != null) {
            if (source.getWidth() != request.targetSize.getWidth()
                    || source.getHeight() != request.targetSize.getHeight()) {
                LogUtils.logError(TAG, "getFilteredBitmapFromCameraYUV: Crop needed. ");
                source = ImageProcessor.resizeBitmap(source, new Size(request.targetSize.getWidth(), request.targetSize.getHeight()), true);
                LogUtils.logError(TAG, "getFilteredBitmapFromCameraYUV: Crop end. ");
            }
        }

        return source;
    }

    /**
     * Same steps as the YUV path, but the JPEG bytes are decoded first and that intermediate is
     * recycled inside processJpeg, so only the rendered or cropped bitmap comes back.
     */
    private Bitmap filterCameraJpeg(@NonNull SaveTask request, String target) {
        LogUtils.logError(TAG, "getFilteredBitmapFromCameraJpeg: filtering start. ");

        RenderPipeline pipeline = createFilter(request);
        request.listener.onFiltering(target);

        Bitmap source = ImageProcessor.processJpeg(ImageProcessor.JpegConductor.newBuilder()
                .setJpegBuffer(request.jpegBuffer)
                .setTargetSize(request.sourceSize)
                .setCameraRotation(request.displayOrientation)
                .setVerticalFlip(request.flip)
                .setFilter(pipeline)
                .setSourceClose(true)
                .build());

        LogUtils.logError(TAG, "getFilteredBitmapFromCameraJpeg: Filtering end. ");

        if (request.targetSize != null) {
            if (source.getWidth() != request.targetSize.getWidth()
                    || source.getHeight() != request.targetSize.getHeight()) {
                LogUtils.logError(TAG, "getFilteredBitmapFromCameraJpeg: Crop needed. ");
                source = ImageProcessor.resizeBitmap(source, new Size(request.targetSize.getWidth(), request.targetSize.getHeight()), true);
                LogUtils.logError(TAG, "getFilteredBitmapFromCameraJpeg: Crop end. ");
            }
        }

        return source;
    }

    /**
     * Leaves format handling to processImage, which renders at the frame's own size; the result
     * always goes through resizeBitmap, which returns it unchanged when it already matches.
     * targetSize must be set here, since both the size log and the crop read it.
     */
    private Bitmap filterCamera(@NonNull SaveTask request, @NonNull String target) {
        LogUtils.logError(TAG, "getFilteredBitmapFromCamera: START! ");

        RenderPipeline pipeline = createFilter(request);
        request.listener.onFiltering(target);
        LogUtils.logError(TAG, "getFilteredBitmapFromCamera: SIZE INFO - source " + request.image.getWidth() + "x" + request.image.getHeight() + "\t target - " + request.targetSize.getWidth() + "x" + request.targetSize.getHeight());

        Bitmap source = ImageProcessor.processImage(ImageProcessor.ImageConductor.newBuilder()
                .setSource(request.image)
                .setFormat(request.format)
                .setCameraRotation(request.displayOrientation)
                .setVerticalFlip(request.flip)
                .setFilter(pipeline)
                .setSourceClose(true)
                .build());

        if (request.format == ImageFormat.YUV_420_888) {
            LogUtils.logError(TAG, "getFilteredBitmapFromCamera: YUV FILTERING END! ");
        }
        else if (request.format == ImageFormat.JPEG) {
            LogUtils.logError(TAG, "getFilteredBitmapFromCamera: JPEG FILTERING END! ");
        }
        LogUtils.logError(TAG, "getFilteredBitmapFromCamera: SIZE INFO - bitmap before crop " + source.getWidth() + "x" + source.getHeight());
        source = ImageProcessor.resizeBitmap(source, new Size(request.targetSize.getWidth(), request.targetSize.getHeight()), true);
        LogUtils.logError(TAG, "getFilteredBitmapFromCamera: SIZE INFO - bitmap after crop " + source.getWidth() + "x" + source.getHeight());
        return source;
    }

    /**
     * The target parameter holds the source file path here, not the output path; the loaded bitmap
     * is filtered at its own size and handed to the renderer with sourceRecycle set.
     */
    private Bitmap decodePhoto(@NonNull SaveTask request, @NonNull String target) {
        LogUtils.logError(TAG, "getResultBitmapForPhoto: START! ");

        long bitmapPrepareStartTime = System.currentTimeMillis();
        Bitmap source = BitmapLoader.loadFileBitmap(target);
        LogUtils.logError(TAG, "getResultBitmapForPhoto: Bitmap Decoder CONSUMED __________________ " + ((System.currentTimeMillis() - bitmapPrepareStartTime) / 1000.0f) + "s");
        LogUtils.logError(TAG, "getResultBitmapForPhoto: Extract End!\t" + source.getWidth() + "x" + source.getHeight());

        RenderPipeline pipeline = createFilter(request);
        request.listener.onFiltering(target);

        return ImageProcessor.processBitmap(ImageProcessor.BitmapConductor.newBuilder()
                .setSource(source)
                .setFilter(pipeline)
                .setSourceRecycle(true)
                .build());
    }

    /**
     * Returns null for a null request, and a request that is not a SaveTask fails the cast below.
     * Camera sources get the Blossom pipeline and photos the original one.
     */
    @Nullable
    protected RenderPipeline createFilter(SaveRequest request) {
        if (request == null) {
            return null;
        }

        RenderPipeline pipeline = null;
        switch (((SaveTask)request).sourceType) {
            case CAMERA:
            case CAMERA_YUV:
            case CAMERA_JPEG:
                pipeline = FilterManager.getBlossom().createImageFilter();
                break;

            case PHOTO:
                pipeline = FilterManager.getOriginal().createImageFilter();
                break;
        }

        // Every pipeline made here turns its sky by the tilt fixed at the shot, whatever the source.
        if (pipeline != null) {
            pipeline.enableFixedTilt();
        }

        return pipeline;
    }

    /**
     * Reopens the finished JPEG and rewrites its tags. Angles above 360 are reduced once, so 450
     * becomes 90, while 360 itself stays and maps to normal. IOExceptions are only logged, so a
     * save still completes without tags.
     */
    protected void applyExif(@NonNull String path, int orientation) {
        if (orientation > 360) {
            orientation -= 360;
        }

        GpsLocationTracker gpsTracker = App.getLocationTracker();
        // With a location fix, latitude and longitude go in with their hemisphere refs alongside
        // the orientation; otherwise only orientation is written.
        if (gpsTracker != null && gpsTracker.isLocationAvailable()) {
            LogUtils.logError(TAG, "applyGpsExifInfo: latitude_" + gpsTracker.getLatitude() + " / longitude_" + gpsTracker.getLongitude());
            try {
                ExifInterface exif = new ExifInterface(path);
                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, gpsTracker.getLatitudeDms());
                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, gpsTracker.getLatitudeRef());
                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, gpsTracker.getLongitudeDms());
                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, gpsTracker.getLongitudeRef());
                exif.setAttribute(ExifInterface.TAG_ORIENTATION, exifOrientation(orientation));
                exif.saveAttributes();
            } catch (IOException e) {
                LogUtils.logWarning(TAG, "applyGpsExifInfo: ", e);
            }

        } else {
            try {
                ExifInterface exif = new ExifInterface(path);
                exif.setAttribute(ExifInterface.TAG_ORIENTATION, exifOrientation(orientation));
                exif.saveAttributes();
            } catch (IOException e) {
                LogUtils.logWarning(TAG, "applyGpsExifInfo: ", e);
            }
        }
    }

    /**
     * Maps degrees to the EXIF orientation constant as a decimal string; only 0, 90, 180 and 270
     * are recognised, and anything else, negatives included, is written as normal.
     */
    private String exifOrientation(int orientation) {
        switch (orientation) {
            case 0:
                orientation = ExifInterface.ORIENTATION_NORMAL;
                break;

            case 90:
                orientation = ExifInterface.ORIENTATION_ROTATE_90;
                break;

            case 180:
                orientation = ExifInterface.ORIENTATION_ROTATE_180;
                break;

            case 270:
                orientation = ExifInterface.ORIENTATION_ROTATE_270;
                break;

            default:
                orientation = ExifInterface.ORIENTATION_NORMAL;
                break;
        }

        return String.valueOf(orientation);
    }

    @NonNull
    protected synchronized Bitmap applyWatermark(@NonNull Bitmap source) {
        // The scaled copy is built for each call; only the unscaled original is cached in the
        // watermark field. The two save threads take turns here, as both use these fields.
        prepareWatermark(source.getWidth(), source.getHeight());

        // drawOverlay returns source itself. The scaled copy is recycled only when it is a
        // separate bitmap, so the cached asset survives for later saves.
        Bitmap composite = ImageProcessor.drawOverlay(source, scaledWatermark);
        if (scaledWatermark != watermark) {
            scaledWatermark.recycle();
        }
        scaledWatermark = null;
        return composite;
    }

    /**
     * Sets scaledWatermark to a copy one sixth as wide as the photo, its height kept in
     * proportion. For a 3000-pixel-wide photo and a 400x100 asset the copy is 500x125; if the
     * asset already has that width it is reused as is.
     */
    private void prepareWatermark(int primaryBitmapWidth, int primaryBitmapHeight) {
        // The asset is loaded on first use and kept for all later saves.
        if (watermark == null) {
            watermark = AssetUtils.loadBitmapFromAsset(App.getAppContext(), "watermark.png");
        }

        int primaryShort = primaryBitmapWidth;
        int watermarkWidth = (int) (primaryShort / 6.0f);
        int watermarkHeight = (int) (((float) watermark.getHeight() / watermark.getWidth()) * watermarkWidth);

        if (watermark.getWidth() != watermarkWidth) {
            scaledWatermark = Bitmap.createScaledBitmap(watermark, watermarkWidth, watermarkHeight, true);
        } else {
            scaledWatermark = watermark;
        }
    }

    /**
     * The save runnable treats a false result from MediaManager's cacheIfPresent as failure.
     */
    protected boolean registerImage(File file) {
        return MediaManager.getInstance().cacheIfPresent(file.getPath());
    }

    /**
     * Stops the pool from taking new work while already submitted tasks run on; the instance is
     * kept, so later saves through it have their execute rejected.
     */
    public static void shutdown() {
        if (instance != null) {
            instance.executor.shutdown();
        }
    }

    /**
     * Callbacks for one save, each given the output path except onFiltering for photos, which gets
     * the source path.
     */
    public interface SaveListener {
        void onStart(String target);

        void onComplete(String target, long bytes);

        void onError(String target, String error);

        void onFiltering(String target);

        void onEncoding(String target);
    }

    /**
     * Base for queued work; createTask decides what each kind runs.
     */
    protected static class SaveRequest {
    }

    private static class SaveTask extends SaveRequest {
        /**
         * CAMERA and CAMERA_YUV read image, CAMERA_JPEG reads jpegBuffer, and PHOTO reads path.
         */
        public enum SourceType {
            CAMERA,
            PHOTO,
            CAMERA_YUV,
            CAMERA_JPEG
        }
        /**
         * Stands in for a null listener, so a save without one runs and reports to no one.
         */
        private static final SaveListener NO_LISTENER = new SaveListener() {
            @Override public void onStart(String target) {}
            @Override public void onComplete(String target, long bytes) {}
            @Override public void onError(String target, String error) {}
            @Override public void onFiltering(String target) {}
            @Override public void onEncoding(String target) {}
        };
        SaveListener listener;
        String path;
        File file;

        byte[] jpegBuffer;
        Image image;
        int format;

        /**
         * sourceSize is the render size and targetSize the final crop size; both stay null for
         * photos.
         */
        Size sourceSize;
        Size targetSize;

        /**
         * cameraRotation turns the finished bitmap, while displayOrientation turns it inside the
         * renderer.
         */
        int cameraRotation;
        int displayOrientation;
        boolean flip;
        SourceType sourceType;

        /**
         * Sizes, buffer, image and angles keep their defaults, so no crop or extra turn is
         * applied.
         */
        SaveTask(@NonNull String path, @NonNull File file, SourceType sourceType, @Nullable SaveListener listener) {
            this.path = path;
            this.file = file;
            this.sourceType = sourceType;
            this.listener = listener != null ? listener : NO_LISTENER;
        }

        SaveTask(@NonNull byte[] jpegBuffer,
                 @NonNull Size sourceSize,
                 @NonNull Size targetSize,
                 int cameraRotation,
                 int displayOrientation,
                 boolean flip,
                 @NonNull File file,
                 @Nullable SaveListener listener) {

            // This constructor always produces CAMERA_JPEG.
            this.sourceType = SourceType.CAMERA_JPEG;
            this.jpegBuffer = jpegBuffer;
            this.sourceSize = sourceSize;
            this.targetSize = targetSize;
            this.cameraRotation = cameraRotation;
            this.displayOrientation = displayOrientation;
            this.flip = flip;
            this.file = file;
            this.listener = listener != null ? listener : NO_LISTENER;
        }

        /**
         * Called only after a successful save; there is nothing for it to free.
         */
        void release() {
            // Nothing to do now
        }
    }
}
