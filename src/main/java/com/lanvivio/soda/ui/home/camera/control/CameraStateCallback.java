/*
 * Relays camera lifecycle events from the camera presenter to the camera screen and the shared
 * home camera state. Every callback except onCameraReady does nothing when no screen was given,
 * and otherwise posts its work to the UI thread. onCameraReady calls the open listener directly,
 * on whatever thread it was invoked on.
 */
package com.lanvivio.soda.ui.home.camera.control;

import com.lanvivio.camera_common.camera1.CameraPresenter;
import com.lanvivio.camera_common.util.LogUtils;
import com.lanvivio.soda.App;
import com.lanvivio.soda.effect.filters.FilterManager;
import com.lanvivio.soda.settings.CameraOptions;
import com.lanvivio.soda.ui.filter.menu.navigation.FilterNavigation;
import com.lanvivio.soda.ui.home.camera.CameraView;

public class CameraStateCallback implements CameraPresenter.PresenterView {
    private static final String TAG = "j";

    private CameraView cameraScreen;
    private CameraOpenListener openListener;

    /**
     * The open listener must be non-null, because onCameraReady calls it without a check.
     */
    public static CameraStateCallback create(CameraView cameraScreen, CameraOpenListener openListener) {
        CameraStateCallback instance = new CameraStateCallback();
        instance.cameraScreen = cameraScreen;
        instance.openListener = openListener;

        return instance;
    }

    @Override public void onCameraReady() {
        LogUtils.logError(TAG, "onCompletedCameraOpen: ");
        openListener.onCameraOpened();
    }

    @Override public void onCaptureRequested() {
        if (cameraScreen == null) {
            return;
        }
        // The ready flag is raised last, after the preview, current filter, filter switch and
        // centre alignment have been applied.
        cameraScreen.postToUiThread(() -> {
            LogUtils.logError(TAG, "onCompletedCameraAspectRatio: ");
            cameraScreen.showPreview();
            // The second element of the selected-filter pair is used as the current filter.
            cameraScreen.setCurrentFilter(FilterManager.getBlossom().getSelectedFilter().second);
            cameraScreen.onFilterSwitch(FilterNavigation.Direction.PREVIOUS_FILTER);
            App.getHomeCamera().setAlignment(CameraOptions.Alignment.CENTER);
            App.getHomeCamera().setCameraReady(true);
        });
    }

    @Override public void onCameraClosed() {
        if (cameraScreen == null) {
            return;
        }
        cameraScreen.postToUiThread(() -> App.getHomeCamera().setCameraReady(false));
    }

    @Override public void onCameraError(String error) {
        if (cameraScreen == null) {
            return;
        }
        cameraScreen.postToUiThread(() -> cameraScreen.showCameraError());
    }
}
