/*
 * Top bar for the share page. It creates a TopMenuPresenter, asks it to hide the index indicator
 * once the views are set up, and on back finishes the activity and removes its task.
 */
package com.lanvivio.soda.ui.photo.share.top

import com.lanvivio.soda.ui.photo.menu.PhotoTopMenuFragment
import com.lanvivio.soda.ui.photo.menu.PhotoTopMenuPresenter

class ShareTopMenuFragment : PhotoTopMenuFragment<TopMenuView>(), TopMenuView {

    override fun onInitViews() {
        val presenter = presenter as TopMenuPresenter
        presenter.refreshView()
    }

    override fun createPresenter(): PhotoTopMenuPresenter<TopMenuView> {
        return TopMenuPresenter()
    }

    override fun onBackClicked() {
        // The !! throws if the fragment is not attached to an activity.
        this.activity!!.finishAndRemoveTask()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object Factory {
        fun newInstance() = ShareTopMenuFragment()
    }
}
