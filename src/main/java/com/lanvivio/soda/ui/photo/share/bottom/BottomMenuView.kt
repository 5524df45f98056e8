/*
 * View contract for the share bottom menu, adding a menu-reset callback.
 */
package com.lanvivio.soda.ui.photo.share.bottom

import com.lanvivio.soda.ui.photo.menu.PhotoMenuView

interface BottomMenuView : PhotoMenuView {

    fun onMenuReset()
}
