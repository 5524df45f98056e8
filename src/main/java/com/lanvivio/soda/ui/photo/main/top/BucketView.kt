/*
 * Bucket top menu view; it adds no members to PhotoTopMenuView.
 */
package com.lanvivio.soda.ui.photo.main.top

import com.lanvivio.soda.ui.photo.menu.PhotoTopMenuView

interface BucketView : PhotoTopMenuView
