package com.lanvivio.soda.ui.home.camera.control;

import android.widget.SeekBar;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import com.lanvivio.camera_common.camera1.CameraProvider;
import com.lanvivio.soda.App;
import com.lanvivio.soda.ui.home.camera.CameraView;

import java.util.concurrent.TimeUnit;

/**
 * Drives camera exposure from a seek bar and hides the seek bar two seconds after the user stops
 * dragging.
 */
public class ZoomBarListener implements SeekBar.OnSeekBarChangeListener {
    private static final String TAG = "g";
    private CameraView cameraController;
    private Observable<Long> resetTimer;
    private CameraProvider.ProviderListener zoomCallback;
    private Disposable resetSubscription;

    public static ZoomBarListener create(CameraView cameraController, CameraProvider.ProviderListener zoomCallback) {
        ZoomBarListener instance = new ZoomBarListener();
        instance.cameraController = cameraController;
        instance.zoomCallback = zoomCallback;
        instance.resetSubscription = null;
        // The cold timer starts again on every subscribe, so each new subscription waits its own
        // full two seconds, and results arrive on the main thread.
        instance.resetTimer = Observable.timer(2L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread());

        return instance;
    }

    /**
     * Treats the stored zoom percent as a range and applies 40% of it as progress. Example: 100
     * gives progress 40.
     */
    public void restoreDefaultZoom() {
        int maxZoom = App.getHomeCamera().getZoomPercent();
        // Passing true for fromUser, since calls with false are ignored.
        this.onProgressChanged(null, Math.round(40 * maxZoom / 100f), true);
    }

    public void disableAutoReset() {
        cancelRestore();
        cameraController.hideExposureSlider(false);
    }

    /**
     * Disposes any pending timer first, so only one re-enable is ever pending.
     */
    public boolean scheduleRestore() {
        cancelRestore();
        cameraController.showExposureSlider();

        resetSubscription = resetTimer.subscribe((aLong) -> cameraController.hideExposureSlider(true));
        return true;
    }

    @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!fromUser) {
            return;
        }
        // Progress 20 is zero zoom offset. Example: progress 30 gives 1.0 and progress 0 gives
        // -2.0.
        float offset = (progress - 20) * 0.1F;
        // 40 progress steps map to 0..100 percent
        int percentProgress = (int) (Math.round(progress * 2.5 * 10.0) / 10.0);
        App.getHomeCamera().setZoomPercent(percentProgress);
        // The slider shows white only at the neutral position.
        cameraController.setExposureNeutral(-0.1 < offset && offset < 0.1);
        cameraController.setExposureValue(offset);
        cameraController.placeExposureValue();
        zoomCallback.onExposureChanged(percentProgress);
    }

    @Override public void onStartTrackingTouch(SeekBar seekBar) {
        cancelRestore();
        cameraController.showExposureSlider();
    }

    @Override public void onStopTrackingTouch(SeekBar seekBar) {
        // Replaces the field without disposing the old subscription, so an earlier timer can still
        // fire.
        resetSubscription = resetTimer
                .subscribe((aLong) -> cameraController.hideExposureSlider(true));
    }

    private void cancelRestore() {
        if (resetSubscription != null && !resetSubscription.isDisposed()) {
            resetSubscription.dispose();
            resetSubscription = null;
        }
    }
}
