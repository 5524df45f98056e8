/*
 * Keeps the photo top bar in step with the shared PhotoModel. Mode changes toggle the page index
 * indicator. A path change disables the controls until a save path or a failed save enables them
 * again, and sky params set the cloud icon and the sky button. attach and detach add this
 * presenter to, and remove it from, the same five listener lists.
 */
package com.lanvivio.soda.ui.photo.menu

import com.lanvivio.soda.App
import com.lanvivio.soda.events.EditEvent
import com.lanvivio.soda.settings.CameraOptions
import com.lanvivio.soda.ui.base.BasePresenter
import com.lanvivio.soda.ui.photo.common.PhotoModel

abstract class PhotoTopMenuPresenter<T : PhotoTopMenuView> : BasePresenter<T>(),
        PhotoModel.ModeListener, PhotoModel.SaveErrorListener, PhotoModel.SavePathListener, PhotoModel.PathListener,
        PhotoModel.ParamsListener {

    protected val photoFunction: PhotoModel = App.getPhotoCommon()

    override fun attach(mvpView: T) {
        super.attach(mvpView)

        photoFunction.paramsListeners.add(this)
        photoFunction.modeListeners.add(this)
        photoFunction.pathListeners.add(this)
        photoFunction.savePathListeners.add(this)
        photoFunction.saveErrorListeners.add(this)
    }

    override fun detach() {
        super.detach()

        photoFunction.paramsListeners.remove(this)
        photoFunction.modeListeners.remove(this)
        photoFunction.pathListeners.remove(this)
        photoFunction.savePathListeners.remove(this)
        photoFunction.saveErrorListeners.remove(this)
    }

    fun applyOpenMode() {
        // Called from the fragment's global layout; it only updates this view and does not change
        // the model's mode.
        onModeChanged(CameraOptions.EditMode.OPEN)
    }

    override fun onModeChanged(result: CameraOptions.EditMode) {
        if (result.isOpen)
            view.hideIndexIndicator()
        else
            view.showIndexIndicator()
    }

    override fun onPathChanged(workingImagePath: String) {
        view.setControlsVisible(false)
    }

    /**
     * A failed save is handled exactly like a save path change and re-enables the controls.
     */
    override fun onSaveFailed(filePath: String, error: String?) {
        onSavePathChanged(filePath)
    }

    override fun onSavePathChanged(path: String) {
        view.setControlsVisible(true)
    }

    override fun onParamsChanged(result: CameraOptions.FilterParams) {
        view.showCloudIcon(result.isOn)
        // isOn picks the cloud image, while isEnabled decides whether the sky button can be used.
        view.setSkyVisible(result.isEnabled)
    }

    /**
     * Turns the sky on or off and commits the params, so every listener sees the change.
     */
    fun toggleSky() {
        val p = photoFunction.params
        // The new params come from toggleMode on the current ones, and the sky button press is
        // logged after the change.
        photoFunction.params = p.toggleMode()

        EditEvent.logger.logSkyButton(App.getAppContext())
    }

}
