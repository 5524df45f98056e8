package com.lanvivio.soda.ui.home.camera

import android.content.Context
import android.graphics.Point
import android.view.WindowManager
import com.lanvivio.camera_common.camera1.CameraPair
import com.lanvivio.camera_common.util.ScreenUtils
import com.lanvivio.soda.App
import com.lanvivio.soda.data.model.Filter
import com.lanvivio.soda.settings.CameraOptions
import com.lanvivio.soda.settings.ViewSettings
import com.lanvivio.soda.ui.filter.menu.navigation.FilterNavigation

/**
 * The home camera state hub (App.getHomeCamera()): holds the current camera settings, seeded from
 * ViewSettings at construction, and fans every change out to the registered listeners. Listeners
 * run synchronously, in registration order, on the caller's thread. A listener added twice is
 * called twice. Adding or removing a listener from inside a callback modifies the list during
 * forEach and throws ConcurrentModificationException.
 */
class CameraEventListener {

    val aspectRatioListeners = mutableListOf<AspectRatioListener>()
    val overlayModeListeners = mutableListOf<OverlayModeListener>()
    val flashListeners = mutableListOf<FlashListener>()
    val editModeListeners = mutableListOf<EditModeListener>()
    val onOffStateListeners = mutableListOf<OnOffStateListener>()
    val gridListeners = mutableListOf<GridListener>()
    val backModeListeners = mutableListOf<BackModeListener>()
    val facingListeners = mutableListOf<FacingListener>()
    val moreMenuListeners = mutableListOf<MoreMenuListener>()
    val startPositionListeners = mutableListOf<StartPositionListener>()
    val timerListeners = mutableListOf<TimerListener>()
    val filterParamsListeners = mutableListOf<FilterParamsListener>()
    val filterListeners = mutableListOf<FilterListener>()
    val iconsListeners = mutableListOf<IconsListener>()
    val takePictureListeners = mutableListOf<TakePictureListener>()
    val captureListeners = mutableListOf<CaptureListener>()
    val shutterListeners = mutableListOf<ShutterListener>()
    val photoSavedListeners = mutableListOf<PhotoSavedListener>()
    val captureSavedListeners = mutableListOf<CaptureSavedListener>()
    val paramsListeners = mutableListOf<ParamsListener>()
    val captureFinishedListeners = mutableListOf<CaptureFinishedListener>()
    val modeListeners = mutableListOf<ModeListener>()
    val previewListeners = mutableListOf<PreviewListener>()
    val saveErrorListeners = mutableListOf<SaveErrorListener>()
    val photoErrorListeners = mutableListOf<PhotoErrorListener>()
    val cameraStateListeners = mutableListOf<CameraStateListener>()

    /**
     * Exposure slider value, 0..100 with 50 as no compensation. Assigning this notifies no
     * listener; the camera reads it when getCameraPair builds the CameraPair.
     */
    var exposurePercent: Int = ViewSettings.filterLimit

    /**
     * The sky setting. The field is assigned before listeners run, so a listener reading the
     * property sees the new value. Listeners fire even when the value is unchanged.
     */
    var filterParams: CameraOptions.FilterParams = ViewSettings.buildSkyOptions()
        set(value) {
            field = value
            filterParamsListeners.forEach { it.onFilterParamsChanged(value) }
        }

    var gridMode: CameraOptions.OnOffState = ViewSettings.policy
        set(value) {
            field = value
            onOffStateListeners.forEach { it.onGridStateChanged(value) }
            gridListeners.forEach { it.onGridChanged(value) }
        }

    /**
     * The more menu.
     */
    var closeMode: CameraOptions.CloseMode = ViewSettings.closeMode
        set(value) {
            field = value
            moreMenuListeners.forEach { it.onMoreMenuChanged(value) }
        }

    var timerMode: CameraOptions.StartPosition = ViewSettings.startPosition
        set(value) {
            field = value
            startPositionListeners.forEach { it.onStartPositionChanged(value) }
            timerListeners.forEach { it.onTimerChanged(value) }
        }

    /**
     * Whether the last focus was the automatic centre one. This property has no custom setter, so
     * assigning it neither persists the value nor notifies anyone.
     */
    var alignment: CameraOptions.Alignment = ViewSettings.alignment

    /**
     * The flash (torch).
     */
    var flashMode: CameraOptions.OverlayMode = ViewSettings.overlayMode
        set(value) {
            field = value
            overlayModeListeners.forEach { it.onOverlayModeChanged(value) }
            flashListeners.forEach { it.onFlashChanged(value) }
        }

    /**
     * The filter list.
     */
    var editMode: CameraOptions.EditMode = ViewSettings.filterListState
        set(value) {
            field = value
            // Written back to ViewSettings before listeners run; ViewSettings.save stores it.
            ViewSettings.filterListState = value
            editModeListeners.forEach { it.onEditModeChanged(value) }
        }

    var backMode: CameraOptions.BackMode = ViewSettings.backMode
        set(value) {
            field = value
            backModeListeners.forEach { it.onBackModeChanged(value) }
            facingListeners.forEach { it.onCameraFacingChanged(value) }
        }

    var aspectRatio: CameraOptions.AspectRatio = ViewSettings.aspectRatio
        set(value) {
            field = value
            ViewSettings.aspectRatio = value
            aspectRatioListeners.forEach { it.onAspectRatioChanged(value) }
        }

    /**
     * Path of the picture being saved, or last saved.
     */
    var lastFileName: String? = null
        private set

    /**
     * The real screen size, as the preview layout measures it.
     */
    val displaySize: Point
        get() = ScreenUtils.getRealScreenSize(App.getAppContext().getSystemService(Context.WINDOW_SERVICE) as WindowManager)

    /**
     * A fresh hub holding the settings the camera starts with.
     */
    val defaultSettings: CameraEventListener
        get() = CameraEventListener()

    fun setCameraReady(ready: Boolean) {
        iconsListeners.forEach { it.onIconsChanged(ready) }
    }

    /**
     * Turning the flash off when it is no longer allowed; allowing it changes nothing.
     */
    fun setFlashAllowed(allowed: Boolean) {
        if (!allowed && flashMode.isOn) {
            flashMode = CameraOptions.OverlayMode.OFF
        }
    }

    fun toggleTimer() {
        timerMode = timerMode.next()
    }

    /**
     * Starts a shot: the camera presenter counts down and takes it, the menus lock.
     */
    fun capture(byTimer: Boolean) {
        takePictureListeners.forEach { it.onTakePicture(byTimer) }
        captureListeners.forEach { it.onCaptureStarted(byTimer) }
    }

    /**
     * Back during the countdown: the shot is dropped and the screen returns to the live camera.
     */
    fun cancelTimerCapture() {
        captureFinishedListeners.forEach { it.onCaptureFinished() }
        modeListeners.forEach { it.showSlider() }
        previewListeners.forEach { it.onPreviewReady() }
    }

    /**
     * Stores the camera settings that outlive the screen.
     */
    fun onCameraStopped() {
        saveSettings()
    }

    fun notifyFilterChanged(position: Int, filter: Filter, direction: FilterNavigation.Direction) {
        filterListeners.forEach { it.onFilterChanged(position, filter, direction) }
    }

    /**
     * The picture was taken and its filtering started.
     */
    fun notifyFiltering(filePath: String) {
        lastFileName = filePath
        shutterListeners.forEach { it.onShutterFinished(filePath) }
    }

    fun notifyEncoding(filePath: String) {
        lastFileName = filePath
    }

    fun notifySaved() {
        val filePath = lastFileName
        photoSavedListeners.forEach { it.onPhotoSaved(filePath) }
        captureSavedListeners.forEach { it.onCaptureFinished(filePath) }
        paramsListeners.forEach { it.onPhotoUpdated(filePath) }
        captureFinishedListeners.forEach { it.onCaptureFinished() }
        modeListeners.forEach { it.showSlider() }
    }

    fun notifySaveError(message: String?) {
        saveErrorListeners.forEach { it.onSaveError(message) }
        photoErrorListeners.forEach { it.onPhotoFailed(message) }
        cameraStateListeners.forEach { it.onCameraStateChanged(message) }
        modeListeners.forEach { it.showSlider() }
    }

    fun saveSettings() {
        ViewSettings.save()
    }

    /**
     * The camera id comes from the BackMode, and the starting exposure from exposurePercent.
     */
    fun getCameraPair(): CameraPair = CameraPair(backMode.cameraId, exposurePercent)

    interface AspectRatioListener {
        fun onAspectRatioChanged(aspectRatio: CameraOptions.AspectRatio)
    }

    interface OverlayModeListener {
        fun onOverlayModeChanged(overlayMode: CameraOptions.OverlayMode)
    }

    interface FlashListener {
        fun onFlashChanged(mode: CameraOptions.OverlayMode)
    }

    interface EditModeListener {
        fun onEditModeChanged(mode: CameraOptions.EditMode)
    }

    interface OnOffStateListener {
        fun onGridStateChanged(onOffState: CameraOptions.OnOffState)
    }

    interface GridListener {
        fun onGridChanged(state: CameraOptions.OnOffState)
    }

    interface BackModeListener {
        fun onBackModeChanged(backMode: CameraOptions.BackMode)
    }

    interface FacingListener {
        fun onCameraFacingChanged(facing: CameraOptions.BackMode)
    }

    interface MoreMenuListener {
        fun onMoreMenuChanged(mode: CameraOptions.CloseMode)
    }

    interface StartPositionListener {
        fun onStartPositionChanged(startPosition: CameraOptions.StartPosition)
    }

    interface TimerListener {
        fun onTimerChanged(mode: CameraOptions.StartPosition)
    }

    interface FilterParamsListener {
        fun onFilterParamsChanged(filterParams: CameraOptions.FilterParams)
    }

    interface FilterListener {
        fun onFilterChanged(position: Int, filter: Filter, direction: FilterNavigation.Direction)
    }

    interface IconsListener {
        fun onIconsChanged(enabled: Boolean)
    }

    interface TakePictureListener {
        fun onTakePicture(byTimer: Boolean)
    }

    interface CaptureListener {
        fun onCaptureStarted(fromTimer: Boolean)
    }

    interface ShutterListener {
        fun onShutterFinished(fileName: String?)
    }

    interface PhotoSavedListener {
        fun onPhotoSaved(filePath: String?)
    }

    interface CaptureSavedListener {
        fun onCaptureFinished(uri: String?)
    }

    interface ParamsListener {
        fun onPhotoUpdated(path: String?)
    }

    interface CaptureFinishedListener {
        fun onCaptureFinished()
    }

    interface ModeListener {
        fun showSlider()
    }

    interface PreviewListener {
        fun onPreviewReady()
    }

    interface SaveErrorListener {
        fun onSaveError(message: String?)
    }

    interface PhotoErrorListener {
        fun onPhotoFailed(message: String?)
    }

    interface CameraStateListener {
        fun onCameraStateChanged(state: String?)
    }
}
