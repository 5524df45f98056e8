package com.lanvivio.soda.ui.photo.menu

import android.util.SparseBooleanArray
import com.lanvivio.camera_common.media.BucketChangeListener
import com.lanvivio.camera_common.media.MediaConstant
import com.lanvivio.camera_common.media.MediaContent
import com.lanvivio.camera_common.media.MediaManager
import com.lanvivio.camera_common.util.FileUtils
import com.lanvivio.soda.App
import com.lanvivio.soda.cache.ImageSaver
import com.lanvivio.soda.filters.FilterRepository
import com.lanvivio.soda.g.a.Filter
import com.lanvivio.soda.provider.PicnicFileProvider
import com.lanvivio.soda.settings.CameraEvents
import com.lanvivio.soda.ui.base.BasePresenter
import com.lanvivio.soda.ui.filter.menu.navigation.FilterNavigation
import com.lanvivio.soda.ui.photo.common.PhotoExceptions
import com.lanvivio.soda.ui.photo.common.PhotoModel
import com.lanvivio.soda.ui.photo.common.PhotoSaveProcess
import com.lanvivio.soda.ui.photo.common.pager.Pager

/**
 * Presenter for a photo pager screen; it mirrors PhotoModel events onto the view and keeps the
 * current page index in sync with the pager.
 */
abstract class PhotoPagePresenter<T : PhotoMenuView2> : BasePresenter<T>(), BucketChangeListener,
        PhotoModel.IndexListener, PhotoModel.ModeListener, PhotoModel.FilterListener, PhotoModel.SizeListener, PhotoModel.NameListener,
        PhotoModel.SavePathListener, PhotoModel.PathListener, PhotoModel.ResetListener, PhotoModel.ClearListener,
        PhotoModel.ParamsListener {

    protected lateinit var contents: List<MediaContent>
    protected lateinit var adapterContract: Pager
    protected val photoFunction: PhotoModel = App.getPhotoFunction()

    private lateinit var saveProcess: PhotoSaveProcess

    var position: Int = 0
        private set

    private var supportInfo: SparseBooleanArray? = null


    /**
     * Registers with the shared PhotoModel and MediaManager; detach removes the same listeners, so
     * every attach must be paired with a detach or this presenter stays referenced.
     */
    override fun attach(mvpView: T) {
        super.attach(mvpView)

        photoFunction.sizeListeners.add(this)
        photoFunction.resetListeners.add(this)
        photoFunction.transformListeners.add(this)
        photoFunction.modeListeners.add(this)
        photoFunction.clearListeners.add(this)
        photoFunction.indexListeners.add(this)
        photoFunction.filterListeners.add(this)
        photoFunction.pathListeners.add(this)
        photoFunction.savePathListeners.add(this)
        photoFunction.nameListeners.add(this)

        MediaManager.getInstance().addListener(this)
        // Starts with an empty map so applySupportInfo treats every page as supported until the
        // pager reports otherwise.
        supportInfo = SparseBooleanArray()
    }


    override fun onStart2() {
    }

    override fun detach() {
        super.detach()

        photoFunction.sizeListeners.remove(this)
        photoFunction.resetListeners.remove(this)
        photoFunction.transformListeners.remove(this)
        photoFunction.modeListeners.remove(this)
        photoFunction.clearListeners.remove(this)
        photoFunction.indexListeners.remove(this)
        photoFunction.filterListeners.remove(this)
        photoFunction.pathListeners.remove(this)
        photoFunction.pathListeners.remove(this)
        photoFunction.savePathListeners.remove(this)
        photoFunction.nameListeners.remove(this)

        MediaManager.getInstance().removeListener(this)
    }


    protected abstract fun createContents(): List<MediaContent>

    protected abstract fun photoHolderPrepared(index: Int, prepared: Boolean)


    /**
     * Must run before any callback that reads contents or adapterContract, since both are lateinit
     * and throw if read before this.
     */
    fun bindPager(adapterContract: Pager, position: Int) {
        // The filter is read before contents are rebuilt; it is only used to label the first shown
        // page.
        val filter = FilterRepository.getInstanceFromPhoto().selectedFilter.second
        contents = createContents()

        saveProcess = PhotoSaveProcess.newInstance()
        this.position = position
        val uris = contents
        this.adapterContract = adapterContract

        adapterContract.setHolderPreparedListener { idx, ready -> this.photoHolderPrepared(idx, ready) }
        adapterContract.setSupportInfoListener { this.supportInfoArrived(it) }

        // With no media the pager gets no contents at all and only the empty state is shown.
        if (uris.isEmpty()) {
            mvpView.showEmptyState()
        } else {
            adapterContract.setContents(uris)
            mvpView.updateFilterName(filter)
            mvpView.setCurrentPage(position)
        }
    }


    fun refreshTitle() {
        if (photoFunction.mode.isOpen) {
            mvpView.showFilterView(currentContent.path)
        }
    }

    private fun supportInfoArrived(info: SparseBooleanArray) {
        supportInfo = info
        applySupportInfo()
    }

    /**
     * A page missing from the map counts as supported (default true), e.g. before the pager has
     * sent any info.
     */
    private fun applySupportInfo() {
        val info = supportInfo ?: SparseBooleanArray()
        photoFunction.notifyFlagChanged(info.get(position, true))
    }

    /**
     * Only reacts when the bucket is no longer visible; a visible change returns early.
     */
    override fun onChanged(visible: Boolean) {
        if (visible)
            return

        // Contents are rebuilt but position is kept, so it can point past the end; currentContent
        // then yields an EMPTY template.
        contents = createContents()
        if (contents.isEmpty()) {
            mvpView.showEmptyState()
        } else {
            adapterContract.setContents(contents)
            updatePageIndex(position, contents.size)
        }

        // currently showing image changed, reset filter view
        if (!isCurrentPath(mvpView.workingImagePath) && photoFunction.mode.isOpen) {
            mvpView.resetView()
            photoFunction.setMode(CameraEvents.EditMode.CLOSE)
            photoFunction.setMode(CameraEvents.EditMode.OPEN)
        }
    }

    /**
     * The first argument is used as the page index; the total is ignored here.
     */
    override fun onSizeChanged(mode: Int, size: Int) {
        this.position = mode
        mvpView.setCurrentPage(mode)

        applySupportInfo()
    }

    /**
     * An EMPTY tag means position is past the end of contents, so nothing is saved and the filter
     * view is dropped.
     */
    override fun onReset() {
        val current = currentContent

        if (current.tag == MediaConstant.ContentTag.EMPTY) {
            mvpView.showError(PhotoExceptions.PhotoDataException("current content is invalid"))
            mvpView.removeFilterView()

            return
        }

        val file = FileUtils.createImageFile()

        ImageSaver.getInstance().savePhoto(current.path, file, saveProcess)
    }

    /**
     * Preloads the neighbours of idx, skipping them at either end; for idx 0 of 3 only page 1 is
     * preloaded.
     */
    fun preloadAdjacent(idx: Int) {
        val previousIdx = idx - 1
        val nextIdx = idx + 1

        if (previousIdx > -1) {
            adapterContract.preload(previousIdx)
        }
        if (nextIdx < contents.size) {
            adapterContract.preload(nextIdx)
        }
    }

    /**
     * Opening waits for the pager to settle on position before showing the filter view, so it
     * binds to the page actually on screen; a cancelled scroll shows nothing.
     */
    override fun onModeChanged(result: CameraEvents.EditMode) {
        if (result.isOpen) {
            synchronized(this) {
                adapterContract.scrollTo(position, object : Pager.PositionListener {
                    override fun onSettled() {
                        mvpView.showFilterView(currentContent.path)
                    }

                    override fun onCancelled() {}
                })
            }
        } else {
            mvpView.removeFilterView()
        }
    }

    /**
     * The original filter opens the current photo directly; any other filter needs a rendered
     * path, and without one the share dialog is shown instead.
     */
    override fun onClear() {
        var path: String
        val filter = FilterRepository.getInstanceFromPhoto().selectedFilter.second
        if (filter.type?.isOriginal == true) {
            path = currentContent.path
        } else {
            path = if (photoFunction.path.isEmpty()) {
                mvpView.showShareDialog()
                return
            } else {
                photoFunction.path
            }
        }

        // Any failure to build a provider URI for the path is reported as a cache error rather
        // than thrown.
        try {
            val pImage = PicnicFileProvider.getUriForFile(mvpView.hostContext, path)
            mvpView.openEditor(pImage)
        } catch (e: Exception) {
            mvpView.showError(PhotoExceptions.PhotoCacheException("Probably cause from oreo"))
        }

    }


    override fun onIndexChanged(index: Int) {
        mvpView.renderFilter()
    }

    override fun onFilterChanged(index: Int, filter: Filter,
                                 direction: FilterNavigation.Direction) {

        mvpView.updateFilterName(filter)
        mvpView.animateFilterChange(direction)
        mvpView.applyFilter(filter)
    }

    override fun onPathChanged(filePath: String) {
        photoFunction.setEnabled(true)
    }

    /**
     * A name change disables and hides the edit controls and reports the working path as an error.
     */
    override fun onNameChanged(filePath: String, workingImagePath: String) {
        mvpView.showError(PhotoExceptions.PhotoDataException(workingImagePath))
        photoFunction.setVisible(false)
        photoFunction.setEnabled(false)
    }

    override fun onParamsChanged(result: CameraEvents.FilterParams) {
        FilterRepository.getInstanceFromPhoto().selectFilter(result.filterName)
        mvpView.renderFilter()
    }

    fun updatePageIndex(idx: Int, total: Int) {
        photoFunction.notifySizeChanged(idx, total)
    }

    fun closePanel() {
        photoFunction.setMode(CameraEvents.EditMode.CLOSE)
    }

    /**
     * Returns an EMPTY template instead of throwing when position is outside contents.
     */
    protected val currentContent: MediaContent
        get() = if (contents.size <= position) {
            MediaContent.template(MediaConstant.ContentTag.EMPTY)
        } else {
            contents[position]
        }

    /**
     * The bounds check keeps an EMPTY template's path from ever matching.
     */
    private fun isCurrentPath(path: String): Boolean {
        return contents.size > position && currentContent.path == path
    }
}
