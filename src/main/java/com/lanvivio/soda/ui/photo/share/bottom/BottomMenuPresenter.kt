/*
 * Keeps the flag set by its fragment, and on each start where it is true, tells the view to reset
 * its menu.
 */
package com.lanvivio.soda.ui.photo.share.bottom

import com.lanvivio.soda.ui.photo.menu.PhotoMenuPresenter

class BottomMenuPresenter : PhotoMenuPresenter<BottomMenuView>() {

    private var fromCloud = false

    fun setFromCloud(fromCloud: Boolean) {
        this.fromCloud = fromCloud
    }

    override fun onStart() {
        super.onStart()
        if (fromCloud) {
            view.onMenuReset()
        }
    }
}
