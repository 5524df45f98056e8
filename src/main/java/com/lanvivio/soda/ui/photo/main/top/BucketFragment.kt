/*
 * Top menu fragment that carries a bucket id and index in its arguments and hands them to its
 * presenter when its views are initialised, while the back action goes to the hosting activity.
 */
package com.lanvivio.soda.ui.photo.main.top

import android.os.Bundle
import com.lanvivio.soda.ui.photo.menu.PhotoTopMenuFragment
import com.lanvivio.soda.ui.photo.menu.PhotoTopMenuPresenter

class BucketFragment : PhotoTopMenuFragment<BucketView>(), BucketView {

    companion object {

        /**
         * Keys are the enum constant names, so the keys read in onInitViews always match the ones
         * written here.
         */
        fun newInstance(bucketId: String, bucketIndex: Int): BucketFragment {
            val fragment = BucketFragment()
            val args = Bundle()
            args.putString(BucketArg.BUCKET_ID.name, bucketId)
            args.putInt(BucketArg.BUCKET_INDEX.name, bucketIndex)
            fragment.arguments = args
            return fragment
        }
    }

    private enum class BucketArg {
        BUCKET_ID,
        BUCKET_INDEX
    }

    override fun onInitViews() {
        // The cast holds because createPresenter returns a BucketPresenter; without arguments
        // nothing is loaded.
        arguments?.let {
            (presenter as BucketPresenter).loadBucket(
                    it.getString(BucketArg.BUCKET_ID.name),
                    it.getInt(BucketArg.BUCKET_INDEX.name))
        }
    }

    override fun createPresenter(): PhotoTopMenuPresenter<BucketView> {
        return BucketPresenter()
    }

    override fun onBackClicked() {
        // Requires an attached activity, since the !! throws otherwise.
        activity!!.onBackPressed()
    }
}
