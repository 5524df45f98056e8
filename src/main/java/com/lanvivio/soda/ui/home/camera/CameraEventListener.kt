package com.lanvivio.soda.ui.home.camera

import com.lanvivio.camera_common.camera1.CameraPair
import com.lanvivio.soda.g.a.Filter
import com.lanvivio.soda.settings.CameraEvents
import com.lanvivio.soda.settings.ViewSettings
import com.lanvivio.soda.ui.filter.menu.navigation.FilterNavigation

/**
 * Holds the current camera settings, seeded from ViewSettings at construction, and fans every
 * change out to the registered listeners. Listeners run synchronously, in registration order, on
 * the caller's thread. A listener added twice is called twice. Adding or removing a listener from
 * inside a callback modifies the list during forEach and throws ConcurrentModificationException.
 */
class CameraEventListener {

    val boolListeners = mutableListOf<BoolListener>()
    val modeListeners = mutableListOf<ModeListener>()
    val meteringListeners = mutableListOf<MeteringListener>()
    val sizeListeners = mutableListOf<SizeListener>()
    val shutterListeners = mutableListOf<ShutterListener>()
    val flashListeners = mutableListOf<FlashListener>()
    val formatListeners = mutableListOf<FormatListener>()
    val whiteBalanceListeners = mutableListOf<WhiteBalanceListener>()
    val timerListeners = mutableListOf<TimerListener>()
    val filterListeners = mutableListOf<FilterListener>()
    val gridListeners = mutableListOf<GridListener>()
    val pathListeners = mutableListOf<PathListener>()
    val savePathListeners = mutableListOf<SavePathListener>()
    private val releaseListeners = mutableListOf<ReleaseListener>()
    val resetListeners = mutableListOf<ResetListener>()
    val fileListeners = mutableListOf<FileListener>()

    /**
     * Assigning this notifies no listener; it is read only when createCameraParams builds the
     * CameraPair.
     */
    var resolution: Int = ViewSettings.getFilterLimit()
        set(value) {
            field = value
        }

    var mode: CameraEvents.FilterParams = ViewSettings.buildSkyOptions()
        set(value) {
            field = value
            // The field is assigned before listeners run, so a listener reading the property sees
            // the new value. Listeners fire even when the value is unchanged.
            modeListeners.forEach { it.onChanged(value) }
        }

    var metering: CameraEvents.OnOffState = ViewSettings.getPolicy()
        set(value) {
            field = value
            meteringListeners.forEach { it.onChanged(value) }
        }

    var size: CameraEvents.CloseMode = ViewSettings.getCloseMode()
        set(value) {
            field = value
            sizeListeners.forEach { it.onChanged(value) }
        }

    var shutter: CameraEvents.StartPosition = ViewSettings.getStartPosition()
        set(value) {
            field = value
            shutterListeners.forEach { it.onChanged(value) }
        }

    /**
     * This property has no custom setter, so assigning it neither persists the value nor notifies
     * anyone.
     */
    var flash: CameraEvents.Alignment = ViewSettings.getAlignment()

    /**
     * Listener lists are matched by value type, not by name: OverlayMode reaches flashListeners,
     * EditMode formatListeners, BackMode whiteBalanceListeners and AspectRatio timerListeners.
     */
    var format: CameraEvents.OverlayMode = ViewSettings.getOverlayMode()
        set(value) {
            field = value
            flashListeners.forEach { it.onChanged(value) }
        }

    var whiteBalance: CameraEvents.EditMode = ViewSettings.getFilterListState()
        set(value) {
            field = value
            // Persisted before listeners run. Only this setter and the filter setter write back to
            // ViewSettings.
            ViewSettings.setFilterListState(value)
            formatListeners.forEach { it.onChanged(value) }
        }

    var timer: CameraEvents.BackMode = ViewSettings.getBackMode()
        set(value) {
            field = value
            whiteBalanceListeners.forEach { it.onChanged(value) }
        }

    var filter: CameraEvents.AspectRatio = ViewSettings.getAspectRatio()
        set(value) {
            field = value
            ViewSettings.setAspectRatio(value)
            timerListeners.forEach { it.onChanged(value) }
        }

    fun notifyBool(bool: Boolean) {
        boolListeners.forEach { it.onChanged(bool) }
    }

    fun notifyFilter(position: Int, filter: Filter, direction: FilterNavigation.Direction) {
        filterListeners.forEach { it.onChanged(position, filter, direction) }
    }

    fun notifyGrid(zoom: Boolean) {
        gridListeners.forEach { it.onChanged(zoom) }
    }

    fun notifyPath(filePath: String) {
        pathListeners.forEach { it.onPathChanged(filePath) }
    }

    fun notifySavePath(filePath: String) {
        savePathListeners.forEach { it.onSavePathChanged(filePath) }
    }

    fun notifyRelease() {
        releaseListeners.forEach { it.onRelease() }
    }

    fun notifyReset() {
        resetListeners.forEach { it.onReset() }
    }

    fun notifyFile(filePath: String) {
        fileListeners.forEach { it.onFileChanged(filePath) }
    }

    fun resetSettings() {
        ViewSettings.save()
    }

    /**
     * The camera id comes from the BackMode held in timer, and the size from resolution.
     */
    fun createCameraParams(): CameraPair = CameraPair(timer.cameraId, resolution)

    interface BoolListener {
        fun onChanged(show: Boolean)
    }

    interface ModeListener {
        fun onChanged(mode: CameraEvents.FilterParams)
    }

    interface MeteringListener {
        fun onChanged(metering: CameraEvents.OnOffState)
    }

    interface SizeListener {
        fun onChanged(size: CameraEvents.CloseMode)
    }

    interface ShutterListener {
        fun onChanged(shutter: CameraEvents.StartPosition)
    }

    interface FlashListener {
        fun onChanged(flash: CameraEvents.OverlayMode)
    }

    interface FormatListener {
        fun onChanged(format: CameraEvents.EditMode)
    }

    interface WhiteBalanceListener {
        fun onChanged(whiteBalance: CameraEvents.BackMode)
    }

    interface TimerListener {
        fun onChanged(timer: CameraEvents.AspectRatio)
    }

    interface FilterListener {
        fun onChanged(position: Int, filter: Filter, direction: FilterNavigation.Direction)
    }

    interface GridListener {
        fun onChanged(zoom: Boolean)
    }

    interface PathListener {
        fun onPathChanged(filePath: String)
    }

    interface SavePathListener {
        fun onSavePathChanged(filePath: String)
    }

    interface ReleaseListener {
        fun onRelease()
    }

    interface ResetListener {
        fun onReset()
    }

    interface FileListener {
        fun onFileChanged(filePath: String)
    }
}
