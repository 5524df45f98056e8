/*
 * Contract by which the presenter reports a prepared page index.
 */
package com.lanvivio.soda.ui.photo.main.center

import com.lanvivio.soda.ui.photo.menu.PhotoPageView

interface CenterMenuView : PhotoPageView
{
    fun onPageChanged(position: Int)
}
