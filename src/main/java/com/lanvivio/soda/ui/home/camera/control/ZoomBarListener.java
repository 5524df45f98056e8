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
    /**
     * Each seek bar change becomes an exposure offset and a percentage; the percentage is stored
     * on the shared home camera and sent to the camera provider, and the camera view's readout is
     * updated.
     */
    private static final String TAG = "g";
    private CameraView cameraView;
    private Observable<Long> resetTimer;
    private CameraProvider.ProviderListener exposureCallback;
    private Disposable resetSubscription;

    public static ZoomBarListener create(CameraView cameraView, CameraProvider.ProviderListener exposureCallback) {
        ZoomBarListener instance = new ZoomBarListener();
        instance.cameraView = cameraView;
        instance.exposureCallback = exposureCallback;
        instance.resetSubscription = null;
        // Observable.timer is cold, so each subscribe starts its own countdown, and observeOn
        // makes the hide run on the main thread.
        instance.resetTimer = Observable.timer(2L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread());

        return instance;
    }

    /**
     * Treats the stored exposure percent as a range and applies 40% of it as progress. Example: 100
     * gives progress 40.
     */
    public void restoreDefaultExposure() {
        int maxExposure = App.getHomeCamera().getExposurePercent();
        // The null seek bar is never read, and passing true keeps the change from being ignored.
        this.onProgressChanged(null, Math.round(40 * maxExposure / 100f), true);
    }

    public void disableAutoReset() {
        cancelRestore();
        cameraView.hideExposureSlider(false);
    }

    /**
     * Cancels any pending hide before showing the slider and starting a new countdown; always
     * returns true.
     */
    public boolean scheduleRestore() {
        cancelRestore();
        cameraView.showExposureSlider();

        resetSubscription = resetTimer.subscribe((aLong) -> cameraView.hideExposureSlider(true));
        return true;
    }

    @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic progress changes are ignored; only user drags and restoreDefaultExposure
        // pass true.
        if (!fromUser) {
            return;
        }
        // Progress 20 is neutral: 0 gives -2.0, 40 gives +2.0, and each step moves the offset by
        // 0.1.
        float offset = (progress - 20) * 0.1F;
        // 40 progress steps map to 0..100 percent
        int percentProgress = (int) (Math.round(progress * 2.5 * 10.0) / 10.0);
        App.getHomeCamera().setExposurePercent(percentProgress);
        // The slider shows white only at the neutral position.
        cameraView.setExposureNeutral(-0.1 < offset && offset < 0.1);
        cameraView.setExposureValue(offset);
        cameraView.placeExposureValue();
        exposureCallback.onExposureChanged(percentProgress);
    }

    @Override public void onStartTrackingTouch(SeekBar seekBar) {
        cancelRestore();
        cameraView.showExposureSlider();
    }

    @Override public void onStopTrackingTouch(SeekBar seekBar) {
        // Starts a fresh countdown; any earlier one was cancelled in onStartTrackingTouch.
        resetSubscription = resetTimer
                .subscribe((aLong) -> cameraView.hideExposureSlider(true));
    }

    private void cancelRestore() {
        // Only a subscription that is still live is disposed and cleared.
        if (resetSubscription != null && !resetSubscription.isDisposed()) {
            resetSubscription.dispose();
            resetSubscription = null;
        }
    }
}
