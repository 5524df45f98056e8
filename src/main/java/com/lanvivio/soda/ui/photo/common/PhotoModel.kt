/*
 * Serves as a shared event hub for a photo screen. Components register in the public listener
 * lists. Producers either assign params or mode, whose setters push the new value to every
 * listener in that list, or call a notify function to broadcast a one-off event such as a page
 * change, a save or share request, a path change or a save failure. Nothing is queued or replayed,
 * so a listener added after an event misses it and has to read params or mode directly. Delivery
 * is synchronous, on the caller's thread, in the order listeners were added.
 */
package com.lanvivio.soda.ui.photo.common

import com.lanvivio.soda.data.model.Filter
import com.lanvivio.soda.settings.CameraOptions
import com.lanvivio.soda.settings.ViewSettings
import com.lanvivio.soda.ui.filter.menu.navigation.FilterNavigation

class PhotoModel {

    /**
     * Registering and removing means adding to or removing from these lists directly. A listener
     * must not change the list it is being called from, because each notify loop iterates that
     * list in place.
     */
    val pageIndexListeners = mutableListOf<PageIndexListener>()

    val paramsListeners = mutableListOf<ParamsListener>()

    val saveRequestListeners = mutableListOf<SaveRequestListener>()

    val shareRequestListeners = mutableListOf<ShareRequestListener>()

    val modeListeners = mutableListOf<ModeListener>()

    val intensityListeners = mutableListOf<IntensityListener>()

    val filterListeners = mutableListOf<FilterListener>()

    val pathListeners = mutableListOf<PathListener>()

    val savePathListeners = mutableListOf<SavePathListener>()

    val saveErrorListeners = mutableListOf<SaveErrorListener>()

    val supportListeners = mutableListOf<SupportListener>()

    /**
     * A single slot rather than a list, so assigning a handler replaces any earlier one.
     */
    var action: ActionListener? = null

    /**
     * savedPath, isSharePending and isSaving are plain fields with no listeners, so changes to
     * them are not broadcast.
     */
    var savedPath = ""

    /**
     * Starts from the default filter params. Every assignment, even of an equal value, reaches
     * paramsListeners after the field is stored, so a listener that reads params inside its
     * callback sees the new value.
     */
    var params = CameraOptions.FilterParams.createDefault()
        set(value) {
            field = value

            for (listener in paramsListeners) {
                listener.onParamsChanged(value)
            }
        }

    /**
     * The initial mode is read from ViewSettings once, when the model is constructed, so later
     * changes to that setting do not reach this field. Assignment notifies modeListeners the same
     * way params does.
     */
    var mode: CameraOptions.EditMode = ViewSettings.filterListState
        set(value) {
            field = value

            for (listener in modeListeners) {
                listener.onModeChanged(value)
            }
        }

    var isSharePending = false

    var isSaving = false

    /**
     * The index and total are not stored anywhere here; they exist only for the duration of the
     * callbacks.
     */
    fun notifyPageIndexChanged(index: Int, total: Int) {
        for (listener in pageIndexListeners) {
            listener.onPageIndexChanged(index, total)
        }
    }

    /**
     * Only announces the request; isSaving is not changed here.
     */
    fun notifySaveRequested() {
        for (listener in saveRequestListeners) {
            listener.onSaveRequested()
        }
    }

    fun notifyShareRequested() {
        for (listener in shareRequestListeners) {
            listener.onShareRequested()
        }
    }

    fun notifyIntensityChanged(intensity: Int) {
        for (listener in intensityListeners) {
            listener.onIntensityChanged(intensity)
        }
    }

    /**
     * newIndex arrives at each listener as its position parameter, with filter and direction
     * unchanged.
     */
    fun notifyFilterChanged(newIndex: Int, filter: Filter, direction: FilterNavigation.Direction) {
        for (listener in filterListeners) {
            listener.onFilterChanged(newIndex, filter, direction)
        }
    }

    fun notifyPathChanged(filePath: String) {
        for (listener in pathListeners) {
            listener.onPathChanged(filePath)
        }
    }

    fun notifySavePathChanged(filePath: String) {
        for (listener in savePathListeners) {
            listener.onSavePathChanged(filePath)
        }
    }

    /**
     * error is nullable and passed through unchanged, so listeners must handle null.
     */
    fun notifySaveFailed(filePath: String, error: String?) {
        for (listener in saveErrorListeners) {
            listener.onSaveFailed(filePath, error)
        }
    }

    fun notifySupportChanged(supported: Boolean) {
        for (listener in supportListeners) {
            listener.onSupportChanged(supported)
        }
    }

    interface PageIndexListener {
        fun onPageIndexChanged(index: Int, total: Int)
    }

    interface SaveRequestListener {
        fun onSaveRequested()
    }

    interface ShareRequestListener {
        fun onShareRequested()
    }

    interface ActionListener {
        fun onAction()
    }

    interface ParamsListener {
        fun onParamsChanged(params: CameraOptions.FilterParams)
    }

    interface ModeListener {
        fun onModeChanged(mode: CameraOptions.EditMode)
    }

    interface IntensityListener {
        fun onIntensityChanged(intensity: Int)
    }

    interface FilterListener {
        fun onFilterChanged(position: Int, filter: Filter, direction: FilterNavigation.Direction)
    }

    interface PathListener {
        fun onPathChanged(newPath: String)
    }

    interface SavePathListener {
        fun onSavePathChanged(newPath: String)
    }

    interface SaveErrorListener {
        fun onSaveFailed(filePath: String, error: String?)
    }

    interface SupportListener {
        fun onSupportChanged(supported: Boolean)
    }
}
