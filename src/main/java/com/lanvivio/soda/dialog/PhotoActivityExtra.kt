/*
 * An ActivityExtra holding a position, a bucket id, the first image's path and MediaContent, and
 * the class of the calling BaseActivity subclass.
 */
package com.lanvivio.soda.dialog

import com.lanvivio.camera_common.media.MediaContent
import com.lanvivio.soda.ui.base.BaseActivity

data class PhotoActivityExtra (val position: Int,
                           val bucketId: String,
                           val firstImagePath: String,
                           val firstContent: MediaContent,
                           val callerActivity: Class<out BaseActivity>) :
        ActivityExtra
