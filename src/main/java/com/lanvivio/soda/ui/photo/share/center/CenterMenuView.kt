package com.lanvivio.soda.ui.photo.share.center

import com.lanvivio.soda.ui.photo.menu.PhotoMenuView2

/**
 * View contract for the centre share page; it adds nothing to PhotoMenuView2.
 */
interface CenterMenuView : PhotoMenuView2
