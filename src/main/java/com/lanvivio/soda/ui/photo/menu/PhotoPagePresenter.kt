/*
 * Drives a paged photo viewer. It loads media contents into a Pager, tracks the shown page, and
 * reacts to the shared PhotoModel for edit mode, filter, intensity, sky params, saving and
 * sharing. attach registers this presenter with the model's listener lists and with MediaManager,
 * and detach removes it again. bindPager must run after attach and before any call that reads
 * contents or adapterContract, because both are lateinit. Per-page support flags from the pager
 * are kept and pushed to the model whenever the page changes.
 */
package com.lanvivio.soda.ui.photo.menu

import android.util.SparseBooleanArray
import com.lanvivio.camera_common.listener.BucketChangeListener
import com.lanvivio.camera_common.media.MediaTypes
import com.lanvivio.camera_common.media.MediaContent
import com.lanvivio.camera_common.media.MediaManager
import com.lanvivio.camera_common.util.FileUtils
import com.lanvivio.soda.App
import com.lanvivio.soda.cache.ImageSaver
import com.lanvivio.soda.effect.filters.FilterManager
import com.lanvivio.soda.data.model.Filter
import com.lanvivio.soda.provider.PicnicFileProvider
import com.lanvivio.soda.settings.CameraOptions
import com.lanvivio.soda.ui.base.BasePresenter
import com.lanvivio.soda.ui.filter.menu.navigation.FilterNavigation
import com.lanvivio.soda.ui.photo.common.PhotoExceptions
import com.lanvivio.soda.ui.photo.common.PhotoModel
import com.lanvivio.soda.ui.photo.common.PhotoSaveProcess
import com.lanvivio.soda.ui.photo.common.pager.Pager

abstract class PhotoPagePresenter<T : PhotoPageView> : BasePresenter<T>(), BucketChangeListener,
        PhotoModel.IntensityListener, PhotoModel.ModeListener, PhotoModel.FilterListener, PhotoModel.PageIndexListener, PhotoModel.SaveErrorListener,
        PhotoModel.SavePathListener, PhotoModel.PathListener, PhotoModel.SaveRequestListener, PhotoModel.ShareRequestListener,
        PhotoModel.ParamsListener {

    /**
     * Rebuilt by createContents in bindPager and on each bucket change that is not visible; an
     * empty list closes the screen.
     */
    protected lateinit var contents: List<MediaContent>
    protected lateinit var adapterContract: Pager
    protected val photoFunction: PhotoModel = App.getPhotoCommon()

    private lateinit var saveProcess: PhotoSaveProcess

    /**
     * Index into contents of the shown page. It is not clamped when contents shrink, which is why
     * currentContent and isCurrentPath check the size.
     */
    var position: Int = 0
        private set

    /**
     * Maps page index to a supported flag; a page with no entry counts as supported.
     */
    private var supportInfo: SparseBooleanArray? = null


    override fun attach(mvpView: T) {
        super.attach(mvpView)

        photoFunction.pageIndexListeners.add(this)
        photoFunction.saveRequestListeners.add(this)
        photoFunction.paramsListeners.add(this)
        photoFunction.modeListeners.add(this)
        photoFunction.shareRequestListeners.add(this)
        photoFunction.intensityListeners.add(this)
        photoFunction.filterListeners.add(this)
        photoFunction.pathListeners.add(this)
        photoFunction.savePathListeners.add(this)
        photoFunction.saveErrorListeners.add(this)

        MediaManager.getInstance().addListener(this)
        // Starts with no entries, so every page counts as supported until the pager reports its
        // own flags.
        supportInfo = SparseBooleanArray()
    }


    override fun onRegistered() {
    }

    override fun detach() {
        super.detach()

        photoFunction.pageIndexListeners.remove(this)
        photoFunction.saveRequestListeners.remove(this)
        photoFunction.paramsListeners.remove(this)
        photoFunction.modeListeners.remove(this)
        photoFunction.shareRequestListeners.remove(this)
        photoFunction.intensityListeners.remove(this)
        photoFunction.filterListeners.remove(this)
        photoFunction.pathListeners.remove(this)
        photoFunction.pathListeners.remove(this)
        photoFunction.savePathListeners.remove(this)
        photoFunction.saveErrorListeners.remove(this)

        MediaManager.getInstance().removeListener(this)
    }


    protected abstract fun createContents(): List<MediaContent>

    protected abstract fun onPhotoHolderPrepared(index: Int, prepared: Boolean)


    fun bindPager(adapterContract: Pager, position: Int) {
        // The filter is read before the contents are built, and its name is shown only when there
        // is at least one page.
        val filter = FilterManager.getOriginal().selectedFilter.second
        contents = createContents()

        // A fresh save process is made on each bind and is passed to every savePhoto call from
        // onSaveRequested.
        saveProcess = PhotoSaveProcess.create()
        this.position = position
        this.adapterContract = adapterContract

        adapterContract.setHolderPreparedListener { idx, ready -> this.onPhotoHolderPrepared(idx, ready) }
        adapterContract.setSupportInfoListener { this.supportInfoArrived(it) }

        // With no media the pager gets no contents at all and the screen closes.
        if (contents.isEmpty()) {
            view.finishActivity()
        } else {
            adapterContract.setContents(contents)
            view.updateFilterName(filter)
            view.setCurrentPage(position)
        }
    }


    fun showFilterViewIfOpen() {
        if (photoFunction.mode.isOpen) {
            view.showFilterView(currentContent.path)
        }
    }

    private fun supportInfoArrived(info: SparseBooleanArray) {
        supportInfo = info
        applySupportInfo()
    }

    private fun applySupportInfo() {
        val info = supportInfo ?: SparseBooleanArray()
        // A missing entry defaults to true: with info {2: false}, page 2 reports unsupported and
        // page 0 reports supported.
        photoFunction.notifySupportChanged(info.get(position, true))
    }

    override fun onBucketChanged(visible: Boolean) {
        if (visible)
            return

        // position is kept as it was, so after a shrink it can point past the end, and
        // currentContent then yields an EMPTY placeholder.
        contents = createContents()
        if (contents.isEmpty()) {
            view.finishActivity()
        } else {
            adapterContract.setContents(contents)
            updatePageIndex(position, contents.size)
        }

        // currently showing image changed, reset filter view
        if (!isCurrentPath(view.getWorkingImagePath()) && photoFunction.mode.isOpen) {
            view.removeFilterView()
            // Setting the mode to CLOSE and then back to OPEN sends the open path again:
            // onModeChanged below scrolls to position and shows the filter view for the new
            // current path.
            photoFunction.mode = CameraOptions.EditMode.CLOSE
            photoFunction.mode = CameraOptions.EditMode.OPEN
        }
    }

    override fun onPageIndexChanged(index: Int, total: Int) {
        this.position = index
        view.setCurrentPage(index)

        applySupportInfo()
    }

    override fun onSaveRequested() {
        // When position is past the end, this is the EMPTY placeholder and the save is refused
        // below.
        val current = currentContent

        if (current.tag == MediaTypes.ContentTag.EMPTY) {
            view.showError(PhotoExceptions.PhotoDataException("current content is invalid"))
            view.removeFilterView()

            return
        }

        // Each save writes to a newly created image file, taking the current content's path as its
        // source.
        val file = FileUtils.createImageFile()

        ImageSaver.getInstance().savePhoto(current.path, file, saveProcess)
    }

    /**
     * Preloads only neighbours that exist: with 3 contents, idx 0 preloads 1 only, idx 1 preloads
     * 0 and 2, and idx 2 preloads 1 only.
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

    override fun onModeChanged(result: CameraOptions.EditMode) {
        if (result.isOpen) {
            synchronized(this) {
                adapterContract.scrollTo(position, object : Pager.PositionListener {
                    override fun onSettled() {
                        // The path is read when the scroll settles, so it belongs to whatever page
                        // is current at that moment.
                        view.showFilterView(currentContent.path)
                    }

                    // A cancelled scroll shows no filter view.
                    override fun onCancelled() {}
                })
            }
        } else {
            view.removeFilterView()
        }
    }

    override fun onShareRequested() {
        var path: String
        val filter = FilterManager.getOriginal().selectedFilter.second
        // A filter whose type is null counts as not original and so needs a saved file.
        if (filter.type?.isOriginal() == true) {
            path = currentContent.path
        } else {
            // With a filter applied but nothing saved yet, the share dialog is shown and the
            // editor is not opened.
            path = if (photoFunction.savedPath.isEmpty()) {
                view.showShareDialog()
                return
            } else {
                photoFunction.savedPath
            }
        }

        try {
            // Any exception while building the content URI is reported as a cache error instead of
            // opening the editor.
            val pImage = PicnicFileProvider.getUriForFile(view.hostContext, path)
            view.openEditor(pImage)
        } catch (e: Exception) {
            view.showError(PhotoExceptions.PhotoCacheException("Probably cause from oreo"))
        }

    }


    /**
     * The intensity value is not used here; the view is only asked to render again.
     */
    override fun onIntensityChanged(intensity: Int) {
        view.renderFilter()
    }

    override fun onFilterChanged(index: Int, filter: Filter,
                                 direction: FilterNavigation.Direction) {

        view.updateFilterName(filter)
        view.animateFilterChange(direction)
        view.applyFilter(filter)
    }

    override fun onPathChanged(filePath: String) {
        // A path change marks the model as saving; onSaveFailed clears the flag again.
        photoFunction.isSaving = true
    }

    /**
     * A failed save carries the error: it is shown, any pending share is dropped and the model is
     * no longer busy.
     */
    override fun onSaveFailed(filePath: String, error: String?) {
        view.showError(PhotoExceptions.PhotoDataException(error))
        photoFunction.isSharePending = false
        photoFunction.isSaving = false
    }

    override fun onParamsChanged(result: CameraOptions.FilterParams) {
        // The sky mask on the original filter follows isOn before the view renders again.
        FilterManager.getOriginal().setSkyMaskEnabled(result.isOn)
        view.renderFilter()
    }

    fun updatePageIndex(idx: Int, total: Int) {
        photoFunction.notifyPageIndexChanged(idx, total)
    }

    fun closePanel() {
        photoFunction.mode = CameraOptions.EditMode.CLOSE
    }

    /**
     * Yields an EMPTY-tagged placeholder instead of throwing when position is not below
     * contents.size.
     */
    protected val currentContent: MediaContent
        get() = if (contents.size <= position) {
            MediaContent.createForTag(MediaTypes.ContentTag.EMPTY)
        } else {
            contents[position]
        }

    private fun isCurrentPath(path: String): Boolean {
        // The size check keeps the EMPTY placeholder from ever matching a path.
        return contents.size > position && currentContent.path == path
    }
}
