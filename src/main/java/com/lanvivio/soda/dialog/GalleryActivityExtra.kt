/*
 * Value holder carrying the calling BaseActivity subclass as an ActivityExtra.
 */
package com.lanvivio.soda.dialog

import com.lanvivio.soda.ui.base.BaseActivity

data class GalleryActivityExtra(val callerClass: Class<out BaseActivity>) : ActivityExtra
