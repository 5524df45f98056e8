/*
 * Runs the camera screen between the view and the shared home camera state. attach adds this
 * presenter to twelve listener lists on that state and detach removes it, so setting changes come
 * back as callbacks that update the view or the camera controller. setupCamera builds the
 * controller, layout, capture callback, zoom bar and swipe subject; onStart, onStop, touch
 * handling and the callbacks use these objects and would throw before it runs. A picture is taken
 * through a countdown stream held in countdownDisposable. While that stream is active, filter
 * switches and the swipe-down reset are refused, and onShutterFinished, onCaptureFinished,
 * onSaveError and onStop dispose it.
 */
package com.lanvivio.soda.ui.home.camera;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.lanvivio.camera_common.CameraGlobals;
import com.lanvivio.camera_common.camera1.view.CameraViewEx;
import com.lanvivio.camera_common.util.LogUtils;
import com.lanvivio.camera_common.util.ScreenUtils;
import com.lanvivio.soda.App;
import com.lanvivio.soda.R;
import com.lanvivio.soda.core.cache.CaptureStats;
import com.lanvivio.soda.effect.filters.FilterManager;
import com.lanvivio.soda.effect.pipeline.RenderPipeline;
import com.lanvivio.soda.dialog.PermissionGroup;
import com.lanvivio.soda.events.CameraSettingEvents;
import com.lanvivio.soda.events.FilterEvent;
import com.lanvivio.soda.events.ModeEvents;
import com.lanvivio.soda.events.PreferenceEvents;
import com.lanvivio.soda.data.model.Filter;
import com.lanvivio.soda.settings.CameraOptions;
import com.lanvivio.soda.ui.base.BasePresenter;
import com.lanvivio.soda.ui.common.VerticalSeekBar;
import com.lanvivio.soda.ui.filter.menu.navigation.FilterNavigation;
import com.lanvivio.soda.ui.home.camera.control.CameraOpenListener;
import com.lanvivio.soda.ui.home.camera.control.CameraStateCallback;
import com.lanvivio.soda.ui.home.camera.control.PhotoCaptureCallback;
import com.lanvivio.soda.ui.home.camera.control.PreviewLayout;
import com.lanvivio.soda.ui.home.camera.control.ZoomBarListener;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

/**
 * Presenter of the camera screen.
 */
public class CameraPresenter extends BasePresenter<CameraView>
        implements CameraOpenListener, CameraEventListener.AspectRatioListener, CameraEventListener.OverlayModeListener,
        CameraEventListener.EditModeListener, CameraEventListener.OnOffStateListener, CameraEventListener.BackModeListener,
        CameraEventListener.FilterListener, CameraEventListener.StartPositionListener, CameraEventListener.FilterParamsListener,
        CameraEventListener.ShutterListener, CameraEventListener.TakePictureListener, CameraEventListener.SaveErrorListener,
        CameraEventListener.CaptureFinishedListener {

    private static final String TAG = "e";

    /**
     * The camera_common controller; it shares this class's simple name, so it is always written
     * fully qualified.
     */
    private com.lanvivio.camera_common.camera1.CameraPresenter cameraController;
    private CameraStateCallback stateCallback;
    private PreviewLayout previewLayout;
    private PhotoCaptureCallback captureCallback;
    /**
     * Swipe-downs are pushed in by onSwipeDown and read by the subscription made in
     * onCameraOpened.
     */
    private PublishSubject<Integer> swipeDownSubject;
    /**
     * Non-null and not disposed while a capture countdown is active; the filter, swipe and cancel
     * methods test exactly this.
     */
    private Disposable countdownDisposable;
    private Disposable swipeDisposable;
    private ZoomBarListener seekBarController;

    @Override
    public void attach(CameraView view) {
        super.attach(view);
        // Each registration must be undone by detach, or the shared camera state keeps calling
        // this presenter after its view is gone.
        App.getHomeCamera().getAspectRatioListeners().add(this);
        App.getHomeCamera().getOverlayModeListeners().add(this);
        App.getHomeCamera().getEditModeListeners().add(this);
        App.getHomeCamera().getOnOffStateListeners().add(this);
        App.getHomeCamera().getBackModeListeners().add(this);
        App.getHomeCamera().getFilterListeners().add(this);
        App.getHomeCamera().getStartPositionListeners().add(this);
        App.getHomeCamera().getFilterParamsListeners().add(this);
        App.getHomeCamera().getShutterListeners().add(this);
        App.getHomeCamera().getTakePictureListeners().add(this);
        App.getHomeCamera().getSaveErrorListeners().add(this);
        App.getHomeCamera().getCaptureFinishedListeners().add(this);
    }

    @Override
    public void detach() {
        super.detach();
        // Removes this presenter from the same twelve lists that attach filled.
        App.getHomeCamera().getAspectRatioListeners().remove(this);
        App.getHomeCamera().getOverlayModeListeners().remove(this);
        App.getHomeCamera().getEditModeListeners().remove(this);
        App.getHomeCamera().getOnOffStateListeners().remove(this);
        App.getHomeCamera().getBackModeListeners().remove(this);
        App.getHomeCamera().getFilterListeners().remove(this);
        App.getHomeCamera().getStartPositionListeners().remove(this);
        App.getHomeCamera().getFilterParamsListeners().remove(this);
        App.getHomeCamera().getShutterListeners().remove(this);
        App.getHomeCamera().getTakePictureListeners().remove(this);
        App.getHomeCamera().getSaveErrorListeners().remove(this);
        App.getHomeCamera().getCaptureFinishedListeners().remove(this);
    }

    public void setupCamera(CameraViewEx cameraView,
                            FocusImageView focusView,
                            VerticalSeekBar exposureSlider,
                            WindowManager windowManager) {
        FilterManager filterManager = FilterManager.getBlossom();
        // The selected filter is the second member of the pair; it becomes the render pipeline the
        // controller starts with.
        Filter initialFilter = filterManager.getSelectedFilter().second;
        RenderPipeline renderer = filterManager.applyFilter(initialFilter);
        cameraController = com.lanvivio.camera_common.camera1.CameraPresenter.create(cameraView, windowManager);
        stateCallback = CameraStateCallback.create(getView(), this);
        previewLayout = PreviewLayout.create(getView());
        captureCallback = PhotoCaptureCallback.create(cameraController);
        seekBarController = ZoomBarListener.create(getView(), cameraController);
        swipeDownSubject = PublishSubject.create();
        // previewLayout and seekBarController must exist before this call, since updateFocusArea
        // uses both; keep it after their creation.
        updateFocusArea(App.getHomeCamera().getDisplaySize());
        // The controller starts with the state callback, the shared camera pair and the initial
        // pipeline; the focus view is wired in just after.
        cameraController.start(stateCallback, App.getHomeCamera().getCameraPair(), renderer);
        // focusView is a FrameListener, so focus start, touch position and focus result from the
        // controller drive its pointer animations.
        cameraController.setFrameCallback(focusView);
        // Fills the camera library's globals (context, cache and temp paths, main handler, screen
        // ratio) from the app.
        CameraGlobals.setContext(App.getAppContext());
        CameraGlobals.setCachePath(App.getAppName());
        CameraGlobals.setTempPath(App.getAppFolder());
        CameraGlobals.setHandler(App.getMainHandler());
        CameraGlobals.setScreenSize(ScreenUtils.getScreenRatio(windowManager));
        exposureSlider.setOnSeekBarChangeListener(seekBarController);
        // Exposure percent maps onto the bar range, e.g. max 200 at 25% gives progress 50. Integer
        // math multiplies first so small percents are not truncated to 0.
        exposureSlider.setProgress(exposureSlider.getMax() * App.getHomeCamera().getExposurePercent() / 100);
        // Turns touch back on and disposes any countdown left from a previous session.
        onShutterFinished(App.getHomeCamera().getLastFileName());
        getView().setCurrentFilter(initialFilter);
        // The filter list starts open or closed as it was left.
        onEditModeChanged(App.getHomeCamera().getEditMode());
    }

    /**
     * Only detaches the focus frame callback; the null check lets this run even if setupCamera
     * never did.
     */
    public void stopCamera() {
        if (cameraController != null) {
            cameraController.clearFrameCallback();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-enables touch and ends any countdown left over; the resume is posted so it runs on
        // the main handler after the current message.
        onShutterFinished(null);
        App.getMainHandler().post(() -> cameraController.onResume());
        getView().hidePreview();
        getView().showCountdown(App.getHomeCamera().getTimerMode().getDelay(), false);
        showGuide();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pause is posted the same way; cancelCountdown then drops any running countdown so no
        // capture fires after stop.
        App.getMainHandler().post(() -> cameraController.onPause());
        getView().hidePreview();
        cancelCountdown();
        App.getHomeCamera().onCameraStopped();
    }

    /**
     * Uses previewLayout and seekBarController, which exist only after setupCamera.
     */
    public void updateFocusArea(Point displaySize) {
        /* Update Focus Area */
        previewLayout.updateLayout(displaySize);

        /* Set Preview Ratio */
        previewLayout.setRatio(App.getHomeCamera().getAspectRatio());
        /* Restore Default Exposure */
        seekBarController.restoreDefaultExposure();
    }

    /**
     * Returns false when no countdown is active. Otherwise the shared state is asked to cancel and
     * true is returned; this method does not dispose the countdown itself.
     */
    public boolean cancelTimerCapture() {
        if (countdownDisposable == null || countdownDisposable.isDisposed()) {
            return false;
        }
        App.getHomeCamera().cancelTimerCapture();
        return true;
    }

    /**
     * Returns true when the touch was used. A touch while something is open only closes it.
     * Otherwise the && means the zoom restore is scheduled only if focusAt returned true, and the
     * result is true only when both return true.
     */
    public boolean handleTouch(MotionEvent motionEvent) {
        /* If something is open, close it instead of focusing */
        if (App.getHomeCamera().getCloseMode().isOpen()) {
            App.getHomeCamera().setCloseMode(CameraOptions.CloseMode.CLOSE);
            return true;
        }

        /* Reset the alignment */
        App.getHomeCamera().setAlignment(CameraOptions.Alignment.NON_CENTER);

        /* Focus, then prepare the zoom auto reset */
        return cameraController.focusAt(motionEvent.getX(), motionEvent.getY()) &&
                seekBarController.scheduleRestore();
    }

    public boolean onPreviousFilter() {
        // Filter switches and the swipe-down reset are refused during a countdown, so the filter
        // cannot change mid-capture.
        if (countdownDisposable != null && !countdownDisposable.isDisposed()) {
            return false;
        }
        getView().onFilterSwitch(FilterNavigation.Direction.PREVIOUS_FILTER);
        return true;
    }

    /**
     * Same countdown guard as onPreviousFilter.
     */
    public boolean onNextFilter() {
        if (countdownDisposable != null && !countdownDisposable.isDisposed()) {
            return false;
        }
        getView().onFilterSwitch(FilterNavigation.Direction.NEXT_FILTER);
        return true;
    }

    public boolean onSwipeDown() {
        if (countdownDisposable != null && !countdownDisposable.isDisposed()) {
            return false;
        }
        // The value is ignored; only the emission matters to the subscriber.
        swipeDownSubject.onNext(0);
        return true;
    }

    @Override
    public void onCameraOpened() {
        // Any earlier subscription is disposed so reopening the camera does not react twice to one
        // swipe down.
        if (swipeDisposable != null && !swipeDisposable.isDisposed())
            swipeDisposable.dispose();
        // Takes only the first value from the subject, so the menu reset runs at most once per
        // camera open; later swipes need another onCameraOpened.
        swipeDisposable = swipeDownSubject
                .first(0)
                .subscribe(integer -> {
                    // The reset closes open menus, sets the overlay mode to OFF and puts the
                    // filter params back to the default settings.
                    App.getHomeCamera().setCloseMode(CameraOptions.CloseMode.CLOSE);
                    App.getHomeCamera().setFlashMode(CameraOptions.OverlayMode.OFF);
                    App.getHomeCamera().setFilterParams(App.getHomeCamera().getDefaultSettings().getFilterParams());
                }, throwable -> LogUtils.logError(TAG, "registerSubscribeSwipeBottom: Error."));
    }

    @Override
    public void onGridStateChanged(CameraOptions.OnOffState onOffState) {
        // Only ON and OFF are handled; any other value leaves the grid as it is.
        switch (onOffState) {
            case ON:
                getView().showGrid();
                break;
            case OFF:
                getView().hideGrid();
                break;
        }
    }

    @Override
    public void onFilterParamsChanged(CameraOptions.FilterParams filterParams) {
        // Neither branch runs when the params are neither on nor off (disabled), so sky detection
        // is left unchanged.
        if (filterParams.isOn()) {
            FilterManager.getBlossom().setSkyDetection(true);
        } else if (filterParams.isOff()) {
            FilterManager.getBlossom().setSkyDetection(false);
        }
    }

    @Override
    public void onStartPositionChanged(CameraOptions.StartPosition startPosition) {
        // Shows the delay with its unit, while onStart shows it without one.
        getView().showCountdown(startPosition.getDelay(), true);
    }

    @Override
    public void onOverlayModeChanged(CameraOptions.OverlayMode overlayMode) {
        // The torch follows the overlay mode: on exactly when the mode reports isOn.
        cameraController.setTorchEnabled(overlayMode.isOn());
    }

    @Override
    public void onEditModeChanged(CameraOptions.EditMode editMode) {
        getView().setFilterMenuVisible(editMode.isOpen(), true);
    }

    @Override
    public void onBackModeChanged(CameraOptions.BackMode backMode) {
        // Switching between front and back is done by reopening with the camera id held by the
        // mode.
        cameraController.changeCamera(backMode.getCameraId());
    }

    @Override
    public void onAspectRatioChanged(CameraOptions.AspectRatio aspectRatio) {
        // Non-full ratios hide the preview first; in both cases the new ratio is applied to the
        // layout.
        if (!aspectRatio.isFull()) {
            getView().hidePreview();
        }
        previewLayout.setRatio(aspectRatio);
    }

    @Override
    public void onFilterChanged(int newPos, Filter filter, FilterNavigation.Direction direction) {
        // The view is updated and animated first, then the controller gets a new pipeline built
        // for this filter.
        getView().setCurrentFilter(filter);
        getView().onFilterSwitch(direction);
        cameraController.setFilter(FilterManager.getBlossom().applyFilter(filter));
    }

    @Override
    public void onTakePicture(final boolean byTimer) {
        // The countdown length in seconds comes from the timer mode; 0 means an immediate capture.
        final int defaultTimer = App.getHomeCamera().getTimerMode().getDelay();
        final boolean sound = !App.getCameraSettings().getSilentTakePicture();

        // Keeps the screen awake for the countdown; onShutterFinished clears this.
        getView().keepScreenOn();

        // intervalRange emits 0..d once per second, starting at once, and the mapping turns each l
        // into d-l. For d=3 that gives 3, 2, 1, 0 over three seconds; for d=0 only 0 is emitted.
        // Only 0 passes the filter, and the capture work then runs on the io scheduler.
        countdownDisposable = Observable
                .intervalRange(0, defaultTimer + 1, 0, 1, TimeUnit.SECONDS)
                .concatMap(l -> Observable.just((long) defaultTimer - l))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(l -> {
                    // Nonzero values update the on-screen countdown on the UI scheduler; 0 stops
                    // touch handling and blinks the screen.
                    if (l != 0)
                        getView().showCountdown(l.intValue(), false);
                    else {
                        getView().disableTouch();
                        getView().showShutterEffect();
                    }
                })
                .filter(l -> l == 0)
                .observeOn(Schedulers.io())
                .subscribe(l -> {
                    // Counts the capture and logs the analytics events before the shot, all on the
                    // io thread.
                    CaptureStats.INSTANCE.recordCapture();

                    // byTimer only picks which shoot event is logged; every other event is logged
                    // for each capture.
                    if (byTimer) {
                        com.lanvivio.soda.events.CameraEvents.Companion.trackVolumeShoot(getView().getHostContext());
                    } else {
                        com.lanvivio.soda.events.CameraEvents.Companion.trackShoot(getView().getHostContext());
                    }

                    com.lanvivio.soda.events.CameraEvents.Companion.trackFocus(getView().getHostContext());
                    com.lanvivio.soda.events.CameraEvents.Companion.trackExposure(getView().getHostContext());
                    com.lanvivio.soda.events.CameraEvents.Companion.trackSky(getView().getHostContext());
                    ModeEvents.Companion.trackScreenMode(getView().getHostContext());
                    ModeEvents.Companion.trackCameraMode(getView().getHostContext());
                    CameraSettingEvents.Companion.trackTimer(getView().getHostContext());
                    CameraSettingEvents.Companion.trackGrid(getView().getHostContext());
                    CameraSettingEvents.Companion.trackScreenRate(getView().getHostContext());
                    CameraSettingEvents.Companion.trackFlash(getView().getHostContext());
                    PreferenceEvents.Companion.trackSilent(getView().getHostContext());
                    PreferenceEvents.Companion.trackWatermark(getView().getHostContext());
                    PreferenceEvents.Companion.trackLocation(getView().getHostContext());
                    FilterEvent.FilterEventLogger.logSelect(getView().getHostContext());
                    FilterEvent.FilterEventLogger.logAdjust(getView().getHostContext());

                    // Sky settings are synced before takePicture, so the capture uses the current
                    // values.
                    com.lanvivio.soda.cache.SkyConfig.instance.syncValues();
                    // The shutter sound plays unless the silent setting is on.
                    cameraController.takePicture(captureCallback, sound);

                }, throwable -> LogUtils.logError(TAG, "onTakePicture: Error."));
    }

    @Override
    public void onShutterFinished(String fileName) {
        // Touch handling comes back on and the screen may turn off again.
        getView().enableTouch();
        getView().clearKeepScreenOn();

        // Disposing before 0 is reached stops the capture. Nulling the field makes the countdown
        // guards see no countdown.
        if (countdownDisposable != null && !countdownDisposable.isDisposed()) {
            countdownDisposable.dispose();
            countdownDisposable = null;
        }
    }

    @Override
    public void onCaptureFinished() {
        // A finished capture gets the same cleanup as a finished shutter.
        onShutterFinished(null);
    }

    @Override
    public void onSaveError(String message) {
        // Cleanup runs first so touch works again, then the fixed save-error text is shown.
        onShutterFinished(null);
        getView().showToast(getView().getHostResources().getString(R.string.error_photo_save));
    }

    /**
     * Unlike onShutterFinished, this leaves touch and the keep-screen-on flag alone and also turns
     * off the zoom bar's auto reset.
     */
    private void cancelCountdown() {
        if (countdownDisposable != null && !countdownDisposable.isDisposed()) {
            countdownDisposable.dispose();
            countdownDisposable = null;
        }

        /* Reset Zoom bar reset state */
        seekBarController.disableAutoReset();
    }

    private void showGuide() {
        // Logs the camera-view event only when the essential permission group is granted.
        if (PermissionGroup.ESSENTIAL.isGranted(getView().getHostContext()))
            com.lanvivio.soda.events.CameraEvents.Companion.trackCameraView(getView().getHostContext());
    }
}
