package com.lanvivio.soda.ui.photo.main.top

import com.lanvivio.soda.ui.photo.common.PhotoModel
import com.lanvivio.soda.ui.photo.menu.PhotoTopMenuPresenter

/**
 * Listens for photo size changes only while a view is attached.
 */
class BucketPresenter : PhotoTopMenuPresenter<BucketView>(), PhotoModel.SizeListener {

    override fun attach(mvpView: BucketView) {
        super.attach(mvpView)
        // Paired with the removal in detach so the presenter is not left registered after its view
        // goes away.
        photoFunction.sizeListeners.add(this)
    }

    override fun detach() {
        super.detach()
        photoFunction.sizeListeners.remove(this)
    }

    fun loadBucket(bucketId: String, bucketIndex: Int) {
        // The bucket id and index are not used here; the counter starts at zero of zero until
        // onSizeChanged reports real values.
        view.showPageIndex(0, 0)
    }

    override fun onSizeChanged(image: Int, total: Int) {
        view.showPageIndex(image, total)
    }
}
