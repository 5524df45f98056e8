package com.lanvivio.soda.ui.photo.main.top

import com.lanvivio.soda.ui.photo.common.PhotoModel
import com.lanvivio.soda.ui.photo.menu.PhotoTopMenuPresenter

/**
 * Listens for photo size changes only while a view is attached.
 */
class BucketPresenter : PhotoTopMenuPresenter<BucketView>(), PhotoModel.PageIndexListener {

    override fun attach(mvpView: BucketView) {
        super.attach(mvpView)
        // Paired with the removal in detach so the presenter is not left registered after its view
        // goes away.
        photoFunction.pageIndexListeners.add(this)
    }

    override fun detach() {
        super.detach()
        photoFunction.pageIndexListeners.remove(this)
    }

    fun loadBucket(bucketId: String, bucketIndex: Int) {
        // The bucket id and index are not used here; the counter starts at zero of zero until
        // onPageIndexChanged reports real values.
        view.showPageIndex(0, 0)
    }

    override fun onPageIndexChanged(index: Int, total: Int) {
        view.showPageIndex(index, total)
    }
}
