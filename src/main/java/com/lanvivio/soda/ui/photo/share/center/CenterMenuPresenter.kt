/*
 * Checks and supplies the single MediaContent for the centre share page. onStart reports an error
 * and finishes the task when no file exists at content.path. createContents turns the content into
 * a list of zero or one items, reporting an error instead of adding the item. onSavePathChanged
 * gives the contents to the adapter, records the saved path on photoFunction and releases any
 * share that was waiting. The content field must be assigned before onStart or createContents
 * runs.
 */
package com.lanvivio.soda.ui.photo.share.center

import com.lanvivio.camera_common.media.MediaContent
import com.lanvivio.camera_common.media.MediaTypes
import com.lanvivio.soda.cache.BitmapLoader
import com.lanvivio.soda.ui.photo.common.PhotoExceptions
import com.lanvivio.soda.ui.photo.menu.PhotoPagePresenter
import java.io.File

class CenterMenuPresenter : PhotoPagePresenter<CenterMenuView>() {

    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var content: MediaContent

    override fun onStart() {
        super.onStart()
        val imageFile = File(content.path)
        if (!imageFile.exists()) {
            view.let {
                it.showError(PhotoExceptions.PhotoFilterException("file is not exist"))
                it.finishTask()
            }
        }
    }

    override fun onSavePathChanged(filePath: String) {
        // With nothing to show, the task ends before the adapter or photoFunction is touched.
        if (contents.isEmpty()) {
            view.finishTask()
            return
        }

        adapterContract.setContents(contents)
        // No longer busy and the saved path is kept; a share asked for before the save now opens
        // the chooser.
        photoFunction.isSaving = false
        photoFunction.savedPath = filePath
        photoFunction.let {
            if (it.isSharePending) {
                it.notifyShareRequested()
                // The flag is cleared after notifying, so one pending request produces exactly one
                // share.
                it.isSharePending = false
            }
        }
    }

    override fun onPhotoHolderPrepared(index: Int, prepared: Boolean) {}

    /**
     * An item tagged ERROR, or a path that BitmapLoader can't load, gives an empty list after
     * showError. Any other item gives a one-item list.
     */
    override fun createContents(): List<MediaContent> {
        val contents = mutableListOf<MediaContent>()

        content.let {
            if (it.tag == MediaTypes.ContentTag.ERROR) {
                view.showError(PhotoExceptions.PhotoFilterException("Error occurred"))
            } else if (!BitmapLoader.isLoadable(it.path)) {
                view.showError(PhotoExceptions.PhotoFilterException("Not supporting this image format"))
            } else {
                contents.add(it)
            }
        }
        return contents
    }
}
