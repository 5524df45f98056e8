/*
 * Declares the calls the presenter and fragment use for the page index, the sky icon and the back
 * and sky controls.
 */
package com.lanvivio.soda.ui.photo.menu

import com.lanvivio.soda.ui.base.BaseView

/**
 * Top bar controls driven by PhotoTopMenuPresenter.
 */
interface PhotoTopMenuView : BaseView {
    fun showPageIndex(position: Int, total: Int)

    fun showCloudIcon(needCloudIcon: Boolean)

    fun setSkyVisible(skyIcon: Boolean)

    fun setControlsVisible(hasParams: Boolean)

    fun showIndexIndicator()

    fun hideIndexIndicator()
}
