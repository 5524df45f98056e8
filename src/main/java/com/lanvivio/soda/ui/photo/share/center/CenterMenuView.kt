package com.lanvivio.soda.ui.photo.share.center

import com.lanvivio.soda.ui.photo.menu.PhotoPageView

/**
 * View contract for the centre share page; it adds nothing to PhotoPageView.
 */
interface CenterMenuView : PhotoPageView
