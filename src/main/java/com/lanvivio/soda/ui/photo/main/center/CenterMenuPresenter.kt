package com.lanvivio.soda.ui.photo.main.center

import android.view.View
import com.lanvivio.camera_common.media.MediaContent
import com.lanvivio.camera_common.media.MediaManager
import com.lanvivio.soda.ui.photo.menu.PhotoPagePresenter

class CenterMenuPresenter : PhotoPagePresenter<CenterMenuView>()
{
    private var bucketId: String? = null

    /**
     * Sets the bucket that createContents and onSavePathChanged query; it must be called before
     * the pager is bound.
     */
    fun setBucketId(bucketId: String?) {
        this.bucketId = bucketId
    }

    override fun createContents(): List<MediaContent> {
        return MediaManager.getInstance().getContentsAsList(bucketId)
    }

    /**
     * Reloads the bucket after a save. An empty result closes the screen; otherwise the adapter
     * gets the new list and the model keeps the saved path.
     */
    override fun onSavePathChanged(filePath: String) {
        this.contents = MediaManager.getInstance().getContentsAsList(bucketId)
        if (this.contents.isEmpty()) {
            view.finishActivity()
        } else {
            adapterContract.setContents(this.contents)
            photoFunction.isSaving = false
            photoFunction.savedPath = filePath
        }
        // A share asked for before the save now opens the chooser, in both cases.
        if (photoFunction.isSharePending) {
            photoFunction.notifyShareRequested()
            photoFunction.isSharePending = false
        }
    }

    /**
     * Reports every prepared index, whether or not it is ready, and the activity filters them by
     * start position.
     */
    override fun onPhotoHolderPrepared(index: Int, ready: Boolean) {
        view.onPageChanged(index)
    }

    fun getCurrentPhotoView(): View {
        return adapterContract.findCachedView(position)
    }
}
