/*
 * View contract for the share top bar, adding nothing to PhotoTopMenuView.
 */
package com.lanvivio.soda.ui.photo.share.top

import com.lanvivio.soda.ui.photo.menu.PhotoTopMenuView

interface TopMenuView : PhotoTopMenuView
