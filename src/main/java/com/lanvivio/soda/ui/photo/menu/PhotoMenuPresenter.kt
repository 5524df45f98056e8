/*
 * Keeps the photo edit menu in step with the shared PhotoModel from App.getPhotoCommon(). attach
 * registers the presenter on eight listener lists and detach removes it from the same lists, so
 * model events reach the view only between those calls. Model callbacks set the save icon's state
 * and the filter icon, while shareImage, saveImage and toggleMenu, called from the fragment's
 * clicks, write back to the model. A save starts with onPathChanged, which disables the icons and
 * starts progress, and is followed by either onSavePathChanged or onSaveFailed.
 */
package com.lanvivio.soda.ui.photo.menu

import com.lanvivio.soda.App
import com.lanvivio.soda.events.EditEvent
import com.lanvivio.soda.model.FilterInfo
import com.lanvivio.soda.data.model.Filter
import com.lanvivio.soda.settings.CameraOptions
import com.lanvivio.soda.ui.base.BasePresenter
import com.lanvivio.soda.ui.filter.menu.navigation.FilterNavigation
import com.lanvivio.soda.ui.photo.common.PhotoModel

abstract class PhotoMenuPresenter<T : PhotoMenuView> : BasePresenter<T>(), PhotoModel.IntensityListener,
    PhotoModel.ModeListener, PhotoModel.FilterListener, PhotoModel.SupportListener, PhotoModel.SaveErrorListener,
    PhotoModel.SavePathListener, PhotoModel.PathListener, PhotoModel.ParamsListener {

    /**
     * Taken once at construction, so every registration and mode change goes to the object
     * App.getPhotoCommon() returned then.
     */
    private val photoFunction = App.getPhotoCommon()

    override fun attach(mvpView: T) {
        super.attach(mvpView)

        photoFunction.paramsListeners.add(this)
        photoFunction.modeListeners.add(this)
        photoFunction.intensityListeners.add(this)
        photoFunction.filterListeners.add(this)
        photoFunction.pathListeners.add(this)
        photoFunction.savePathListeners.add(this)
        photoFunction.saveErrorListeners.add(this)
        photoFunction.supportListeners.add(this)
    }

    override fun detach() {
        super.detach()

        photoFunction.paramsListeners.remove(this)
        photoFunction.modeListeners.remove(this)
        photoFunction.intensityListeners.remove(this)
        photoFunction.filterListeners.remove(this)
        photoFunction.pathListeners.remove(this)
        photoFunction.savePathListeners.remove(this)
        photoFunction.saveErrorListeners.remove(this)
        photoFunction.supportListeners.remove(this)
    }

    /**
     * Sets the position without animation and takes the filter icon from the model's current mode;
     * onModeChanged animates instead.
     */
    fun updateFilterUi() {
        view.setMenuOpened(photoFunction.mode.isOpen, false)
        val filterManager = FilterInfo.getInstance()
        view.setFilterState(filterManager.hasUnchecked(), photoFunction.mode.isOpen)
    }

    override fun onParamsChanged(result: CameraOptions.FilterParams) {
        // Save becomes ready only when a saved path is set; without one the save state stays as
        // it was.
        if (photoFunction.savedPath.isNotEmpty()) {
            view.setSaveReady()
        }
    }

    override fun onModeChanged(result: CameraOptions.EditMode) {
        // Closing prohibits saving before the menu moves; opening does not restore READY.
        if (result.isClosed()) {
            view.setSaveProhibited()
        }
        // Animated here because this follows a mode change rather than a layout pass.
        view.setMenuOpened(result.isOpen, true)
        val filterManager = FilterInfo.getInstance()
        view.setFilterState(filterManager.hasUnchecked(), result.isOpen)
    }

    /**
     * Same rule as onParamsChanged: an empty savedPath leaves the save state unchanged.
     */
    override fun onIntensityChanged(intensity: Int) {
        if (photoFunction.savedPath.isNotEmpty()) {
            view.setSaveReady()
        }
    }

    override fun onFilterChanged(
        type: Int,
        filter: Filter,
        direction: FilterNavigation.Direction
    ) {
        // Choosing the original filter prohibits saving, and any other filter makes it ready.
        if (filter.type.isOriginal()) {
            view.setSaveProhibited()
        } else {
            view.setSaveReady()
        }

        val filterManager = FilterInfo.getInstance()
        view.setFilterState(filterManager.hasUnchecked(), photoFunction.mode.isOpen)
    }

    override fun onPathChanged(filePath: String) {
        view.setSaveVisible(false)
        view.startSaveProgress()
    }

    /**
     * The save icon stays disabled from onPathChanged while share and filter come back, and the
     * save icon shows success.
     */
    override fun onSavePathChanged(filePath: String) {
        view.stopSaveProgress()
        view.setShareVisible(true)
        view.setFilterVisible(true)
        view.showSaveSuccess()
    }

    /**
     * A failed save ends progress and makes saving possible again.
     */
    override fun onSaveFailed(filePath: String, error: String?) {
        view.stopSaveProgress()
        view.setSaveVisible(true)
        view.setSaveReady()
    }

    /**
     * Unsupported filtering disables only the filter icon.
     */
    override fun onSupportChanged(supported: Boolean) {
        view.setFilterVisible(supported)
    }

    fun shareImage() {
        // Logs the share with the view's host context before notifying the model.
        EditEvent.logger.logShare(view.hostContext)
        photoFunction.notifyShareRequested()
    }

    fun saveImage() {
        photoFunction.notifySaveRequested()
    }

    fun toggleMenu() {
        // In OPEN with the save icon READY, the exit dialog shows and the mode stays until
        // confirmed. In OPEN otherwise, savedPath becomes empty and the mode becomes CLOSE. In
        // CLOSE, the mode becomes OPEN, and any other mode does nothing.
        val mode = photoFunction.mode
        when (mode) {
            CameraOptions.EditMode.OPEN -> {
                // Closing with a pending save asks the user first
                if (view.isSaveReady) {
                    view.showExitDialog()
                } else {
                    // The saved path is cleared before closing so later intensity or params changes
                    // do not mark save ready.
                    photoFunction.savedPath = ""
                    photoFunction.mode = CameraOptions.EditMode.CLOSE
                }
            }

            CameraOptions.EditMode.CLOSE -> {
                photoFunction.mode = CameraOptions.EditMode.OPEN
            }

            else -> {
            }
        }
    }
}
