/*
 * One page of the main photo pager. newInstance stores the start position, bucket, image and
 * content as arguments. initViews hands the bucket to CenterMenuPresenter and binds the pager at
 * that position. Page-ready reports go to PhotoMainActivity to start its enter transition.
 */
package com.lanvivio.soda.ui.photo.main.center

import android.os.Bundle
import android.view.View
import com.lanvivio.camera_common.media.MediaContent
import com.lanvivio.soda.ui.photo.main.PhotoMainActivity
import com.lanvivio.soda.ui.photo.menu.PhotoPageFragment
import com.lanvivio.soda.ui.photo.menu.PhotoPagePresenter

class CenterMenuFragment : PhotoPageFragment<CenterMenuView>(), CenterMenuView
{
    companion object Factory {
        /**
         * The keys are PhotoPageFragment.ArgKey names, and initViews reads the same keys back.
         */
        fun newInstance(position: Int, bucketId: String, imagePath: String, content: MediaContent): CenterMenuFragment {
            val fragment = CenterMenuFragment()
            val bundle = Bundle()
            bundle.putInt(PhotoPageFragment.ArgKey.POSITION.name, position)
            bundle.putString(PhotoPageFragment.ArgKey.FOLDER_BUCKET_ID.name, bucketId)
            bundle.putString(PhotoPageFragment.ArgKey.IMAGE_PATH.name, imagePath)
            bundle.putParcelable(PhotoPageFragment.ArgKey.CONTENT.name, content)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun initViews() {
        val bundle = arguments
        // Without arguments nothing is bound and the pager stays empty.
        if (bundle != null) {
            (presenter as CenterMenuPresenter).setBucketId(bundle.getString(PhotoPageFragment.ArgKey.FOLDER_BUCKET_ID.name))
            presenter.bindPager(adapter, bundle.getInt(PhotoPageFragment.ArgKey.POSITION.name))
        }
    }

    // The casts in initViews and getCurrentPhotoView rely on this being CenterMenuPresenter.
    override fun createPresenter(): PhotoPagePresenter<CenterMenuView> {
        return CenterMenuPresenter()
    }

    // Throws ClassCastException unless the host is PhotoMainActivity.
    override fun onPageChanged(position: Int) {
        (activity as PhotoMainActivity).onPageReady(position)
    }

    // Returns the cached view of the presenter's current position.
    fun getCurrentPhotoView(): View {
        return (presenter as CenterMenuPresenter).getCurrentPhotoView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
