/*
 * Contract the presenter uses to drive the photo edit menu: the menu's position, the enabled state
 * of the share, save and filter icons, the filter image, save state and progress, and the exit
 * dialog.
 */
package com.lanvivio.soda.ui.photo.menu

import com.lanvivio.soda.ui.base.BaseView

interface PhotoMenuView : BaseView {

    fun setMenuOpened(isOpened: Boolean, animated: Boolean)

    fun setShareVisible(isVisible: Boolean)

    fun setSaveVisible(isVisible: Boolean)

    fun setFilterVisible(isVisible: Boolean)

    fun setFilterState(isUnchecked: Boolean, isOpened: Boolean)

    fun setSaveReady()

    fun showSaveSuccess()

    fun setSaveProhibited()

    val isSaveReady: Boolean

    fun startSaveProgress()

    fun stopSaveProgress()

    fun showExitDialog()
}
