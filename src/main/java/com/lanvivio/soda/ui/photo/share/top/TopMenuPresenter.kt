package com.lanvivio.soda.ui.photo.share.top

import com.lanvivio.soda.settings.CameraOptions
import com.lanvivio.soda.ui.photo.menu.PhotoTopMenuPresenter

class TopMenuPresenter : PhotoTopMenuPresenter<TopMenuView>() {

    /**
     * A single shared item has no index to show, so the indicator stays hidden.
     */
    fun refreshView() {
        view.hideIndexIndicator()
    }

    override fun onModeChanged(result: CameraOptions.EditMode) {
        super.onModeChanged(result)

        // A closed mode would otherwise let the parent show the indicator again.
        if (result.isClosed()) {
            view.hideIndexIndicator()
        }
    }
}
