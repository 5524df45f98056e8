package com.lanvivio.soda.ui.photo.menu

import android.content.DialogInterface
import com.lanvivio.soda.App

/**
 * Stateless singleton, so it is shared by every share dialog.
 */
object ShareConfirmListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // The confirmation flag is recorded before the common UI is re-initialised, so that
        // re-initialisation sees it.
        App.getPhotoCommon().setShareEditPhotoConfirmed(true)
        App.getPhotoCommon().initUiCommon()
    }
}
