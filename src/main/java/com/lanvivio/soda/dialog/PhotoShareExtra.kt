/*
 * An ActivityExtra carrying a single Uri, compared by value as a data class.
 */
package com.lanvivio.soda.dialog

import android.net.Uri

data class PhotoShareExtra(val uri: Uri) : ActivityExtra
