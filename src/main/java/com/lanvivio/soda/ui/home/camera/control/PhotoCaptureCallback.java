/*
 * Hands each picture from the camera to the image saver and then restarts the preview. The
 * capture-time camera config supplies orientation, facing and picture size. The target size is the
 * rotated picture size, fitted to a square when the home camera uses the square aspect ratio. Save
 * progress comes back through one static listener shared by all instances, which posts filtering,
 * encoding, completion and error notices to the home camera on the main handler.
 */
package com.lanvivio.soda.ui.home.camera.control;

import android.hardware.Camera;
import android.util.Size;

import com.lanvivio.camera_common.camera1.CameraProvider;
import com.lanvivio.camera_common.camera1.callback.CaptureCallbacks;
import com.lanvivio.camera_common.util.FileUtils;
import com.lanvivio.camera_common.util.LogUtils;
import com.lanvivio.soda.App;
import com.lanvivio.soda.cache.ImageSaver;
import com.lanvivio.soda.cache.SkyConfig;
import com.lanvivio.soda.location.SizeUtils;

import java.io.File;

public class PhotoCaptureCallback extends CaptureCallbacks.PictureCallbackAdapter {
    private static final String TAG = "n";
    private static final ImageSaver.SaveListener saveCallback = new ImageSaver.SaveListener() {
        // The start of a save triggers no notification.
        @Override public void onStart(final String imageId) {

        }

        @Override public void onFiltering(final String imageId) {
            App.getMainHandler().post(() -> App.getHomeCamera().notifyFiltering(imageId));
        }

        @Override public void onEncoding(String imageId) {
            App.getMainHandler().post(() -> App.getHomeCamera().notifyEncoding(imageId));
        }

        // The elapsed time is dropped; only completion is reported.
        @Override public void onComplete(String imageId, long ms) {
            App.getMainHandler().post(() -> App.getHomeCamera().notifySaved());
        }

        // Only the image id is forwarded; the error message is not passed on.
        @Override public void onError(String imageId, String message) {
            App.getMainHandler().post(() -> App.getHomeCamera().notifySaveError(imageId));
        }
    };

    private CameraProvider.ProviderListener cameraSource;

    public static PhotoCaptureCallback create(CameraProvider.ProviderListener cameraSource) {
        PhotoCaptureCallback instance = new PhotoCaptureCallback();
        instance.cameraSource = cameraSource;
        return instance;
    }

    @Override public void onPictureTaken(byte[] bytes, Camera camera) {
        super.onPictureTaken(bytes, camera);
        final int origRotation = cameraSource.getConfig().getDisplayOrientation();
        final int shift = SkyConfig.instance.getShift();
        final boolean isFront = cameraSource.getConfig().isFrontFacing();
        final File dstFile = FileUtils.createImageFile();
        final Size srcSize = cameraSource.getConfig().getPictureSize();
        final Size rotatedSize = SizeUtils.rotatedSize(srcSize, origRotation);
        // A square ratio fits the rotated size into 1:1; any other ratio keeps the full rotated
        // size.
        final Size dstSize = App.getHomeCamera().getAspectRatio().isSquare()
                ? SizeUtils.fitSize(rotatedSize, new Size(1, 1))
                : rotatedSize;
        // Saving is handed off before the preview restarts; the source size goes in unrotated,
        // together with the rotation, shift and facing.
        ImageSaver.getInstance().saveBytes(bytes, srcSize, dstSize, shift, origRotation, isFront, dstFile, saveCallback);
        try {
            // The Camera API stops the preview after a picture is taken, so it is restarted here;
            // a failure is logged rather than thrown out of the callback.
            camera.startPreview();
        } catch (RuntimeException e) {
            e.printStackTrace();
            LogUtils.logError(TAG, "onPictureTaken: " + e.getMessage());
        }
    }
}
