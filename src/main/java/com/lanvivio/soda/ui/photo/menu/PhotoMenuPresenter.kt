package com.lanvivio.soda.ui.photo.menu

import com.lanvivio.soda.App
import com.lanvivio.soda.events.EditEvent
import com.lanvivio.soda.filter.FilterInfo
import com.lanvivio.soda.g.a.Filter
import com.lanvivio.soda.settings.CameraEvents
import com.lanvivio.soda.ui.base.BasePresenter
import com.lanvivio.soda.ui.filter.menu.navigation.FilterNavigation
import com.lanvivio.soda.ui.photo.common.PhotoModel

abstract class PhotoMenuPresenter<T : PhotoMenuView> : BasePresenter<T>(), PhotoModel.IndexListener,
    PhotoModel.ModeListener, PhotoModel.FilterListener, PhotoModel.FlagListener, PhotoModel.NameListener,
    PhotoModel.SavePathListener, PhotoModel.PathListener, PhotoModel.ParamsListener {

    /**
     * Shared across presenters; every listener added here must be removed in detach.
     */
    private val photoFunction = App.getPhotoFunction()

    override fun attach(mvpView: T) {
        super.attach(mvpView)

        // Registration and removal lists must stay in step, one entry per listener list.
        photoFunction.transformListeners.add(this)
        photoFunction.modeListeners.add(this)
        photoFunction.indexListeners.add(this)
        photoFunction.filterListeners.add(this)
        photoFunction.pathListeners.add(this)
        photoFunction.savePathListeners.add(this)
        photoFunction.nameListeners.add(this)
        photoFunction.flagListeners.add(this)
    }

    override fun detach() {
        super.detach()

        photoFunction.transformListeners.remove(this)
        photoFunction.modeListeners.remove(this)
        photoFunction.indexListeners.remove(this)
        photoFunction.filterListeners.remove(this)
        photoFunction.pathListeners.remove(this)
        photoFunction.savePathListeners.remove(this)
        photoFunction.nameListeners.remove(this)
        photoFunction.flagListeners.remove(this)
    }

    /**
     * Applies the current mode without animation, for use after layout.
     */
    fun updateFilterUi() {
        mvpView.setMenuOpened(photoFunction.mode.isOpened(), false)
        val filterManager = FilterInfo.getInstance()
        mvpView.setFilterState(filterManager.hasUnchecked(), photoFunction.mode.isOpened())
    }

    override fun onParamsChanged(result: CameraEvents.FilterParams) {
        // Save becomes ready only when text is non-empty; with empty text the save state stays as
        // it was.
        if (photoFunction.text.isNotEmpty()) {
            mvpView.setSaveReady()
        }
    }

    override fun onModeChanged(result: CameraEvents.EditMode) {
        // A locked mode prohibits saving before the menu moves; an unlocked mode does not restore
        // READY.
        if (result.isLocked()) {
            mvpView.setSaveProhibited()
        }
        mvpView.setMenuOpened(result.isOpened(), true)
        val filterManager = FilterInfo.getInstance()
        mvpView.setFilterState(filterManager.hasUnchecked(), result.isOpened())
    }

    override fun onIndexChanged(index: Int) {
        if (photoFunction.text.isNotEmpty()) {
            mvpView.setSaveReady()
        }
    }

    override fun onFilterChanged(
        type: Int,
        filter: Filter,
        direction: FilterNavigation.Direction
    ) {
        // The filter's type decides save availability, overriding any earlier state.
        if (filter.type.isSaveProhibited()) {
            mvpView.setSaveProhibited()
        } else {
            mvpView.setSaveReady()
        }

        val filterManager = FilterInfo.getInstance()
        mvpView.setFilterState(filterManager.hasUnchecked(), photoFunction.mode.isOpened())
    }

    /**
     * A new path hides the menu actions and starts save progress until a save path or name
     * arrives.
     */
    override fun onPathChanged(filePath: String) {
        mvpView.setSaveVisible(false)
        mvpView.startSaveProgress()
    }

    /**
     * A completed save re-enables share and filter but leaves save itself disabled, showing
     * success.
     */
    override fun onSavePathChanged(filePath: String) {
        mvpView.stopSaveProgress()
        mvpView.setShareVisible(true)
        mvpView.setFilterVisible(true)
        mvpView.showSaveSuccess()
    }

    /**
     * A name change ends progress and makes saving possible again.
     */
    override fun onNameChanged(filePath: String, prefixPath: String?) {
        mvpView.stopSaveProgress()
        mvpView.setSaveVisible(true)
        mvpView.setSaveReady()
    }

    override fun onFlagChanged(hasCamera: Boolean) {
        mvpView.setFilterVisible(hasCamera)
    }

    fun cancelCalls() {
        EditEvent.logger.logShare(mvpView.actContext)
        photoFunction.notifyClear()
    }

    fun saveImage() {
        photoFunction.notifyReset()
    }

    /**
     * Only OPEN and CLOSE toggle; any other mode, such as a locked one, ignores the tap.
     */
    fun toggleMenu() {
        val mode = photoFunction.mode
        when (mode) {
            CameraEvents.EditMode.OPEN -> {
                // Closing with a pending save asks the user first
                if (mvpView.isSaveReady) {
                    mvpView.showExitDialog()
                } else {
                    // Text is cleared before closing so later index or params changes do not mark
                    // save ready.
                    photoFunction.text = ""
                    photoFunction.mode = CameraEvents.EditMode.CLOSE
                }
            }

            CameraEvents.EditMode.CLOSE -> {
                photoFunction.mode = CameraEvents.EditMode.OPEN
            }

            else -> {
            }
        }
    }
}
