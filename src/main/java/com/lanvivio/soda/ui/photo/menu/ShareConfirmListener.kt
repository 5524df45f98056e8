package com.lanvivio.soda.ui.photo.menu

import android.content.DialogInterface
import com.lanvivio.soda.App

/**
 * Stateless singleton, so it is shared by every share dialog.
 */
object ShareConfirmListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // The share request is recorded before the save starts, so that the end of the save sees
        // it and shares the saved file.
        App.getPhotoCommon().isSharePending = true
        App.getPhotoCommon().notifySaveRequested()
    }
}
