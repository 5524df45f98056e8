package com.lanvivio.soda.ui.photo.main.center

import android.view.View
import com.lanvivio.camera_common.media.MediaContent
import com.lanvivio.camera_common.media.MediaRepository
import com.lanvivio.soda.ui.photo.menu.PhotoPagePresenter

class CenterMenuPresenter : PhotoPagePresenter<CenterMenuView>()
{
    private var bucketId: String? = null

    /**
     * Sets the bucket that createContents and onSavePathChanged query; it must be called before
     * the pager is bound.
     */
    fun isCurrentPath(bucketId: String?) {
        this.bucketId = bucketId
    }

    override fun createContents(): List<MediaContent> {
        return MediaRepository.getInstance().getContentsAsList(bucketId)
    }

    /**
     * Reloads the bucket after a save. An empty result shows the empty state; otherwise the
     * adapter gets the new list and the function label shows the saved path.
     */
    override fun onSavePathChanged(filePath: String) {
        val contents = MediaRepository.getInstance().getContentsAsList(bucketId)
        setContents(contents)
        if (this.contents.isEmpty()) {
            view.onEmpty()
        } else {
            adapterContract.setContents(this.contents)
            photoFunction.setEnabled(false)
            photoFunction.setText(filePath)
        }
        // The function panel is cleared and hidden in both cases.
        if (photoFunction.visible) {
            photoFunction.notifyClear()
            photoFunction.visible = (false)
        }
    }

    /**
     * Reports every prepared index, whether or not it is ready, and the activity filters them by
     * start position.
     */
    override fun onPhotoHolderPrepared(index: Int, ready: Boolean) {
        view.onPageChanged(index)
    }

    fun applySupportInfo(): View {
        return adapterContract.findCachedView(position)
    }
}
