/*
 * Shows one media item as a photo page. The factory packs an image path and a MediaContent into
 * the arguments. initViews passes the content to a CenterMenuPresenter and binds the pager adapter
 * at position 0, and onResume asks the presenter to start. The presenter's content field is
 * lateinit, so it must be set before presenter.onStart reads it.
 */
package com.lanvivio.soda.ui.photo.share.center

import android.os.Bundle
import com.lanvivio.camera_common.media.MediaContent
import com.lanvivio.soda.ui.photo.menu.PhotoPageFragment
import com.lanvivio.soda.ui.photo.menu.PhotoPageFragment.ArgKey as Arg
import com.lanvivio.soda.ui.photo.menu.PhotoPagePresenter

class CenterMenuFragment : PhotoPageFragment<CenterMenuView>(), CenterMenuView {
    override fun initViews() {
        val bundle = arguments
        // Only CONTENT is read here. If the fragment has no arguments, content is never set, and
        // the presenter throws when it is first read.
        bundle?.let {
            val presenter = presenter as CenterMenuPresenter
            presenter.content = bundle.getParcelable(Arg.CONTENT.name)
            presenter.bindPager(adapter, 0)
        }
    }

    override fun createPresenter(): PhotoPagePresenter<CenterMenuView> {
        return CenterMenuPresenter()
    }

    override fun onResume() {
        super.onResume()
        presenter.onStart()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object Factory {
        /**
         * Both values use the ArgKey enum names as bundle keys, so initViews must read with the
         * same names.
         */
        fun newInstance(imagePath: String, content: MediaContent): CenterMenuFragment {
            val fragment = CenterMenuFragment()
            val args = Bundle()
            args.putString(Arg.IMAGE_PATH.name, imagePath)
            args.putParcelable(Arg.CONTENT.name, content)

            fragment.arguments = args
            return fragment
        }
    }
}
