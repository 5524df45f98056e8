/*
 * Shows an image passed in through an incoming intent's stream extra, with top, bottom, center and
 * filter menus around it. On creation it checks the storage permission: if granted, the image's
 * path, saved flag and media info are resolved and then the fragments are built; if not, a dialog
 * either opens the app details screen or ends the task. On return from app details the load is
 * tried again, or the screen finishes. A new intent finishes this instance and starts a fresh one
 * with it, and destruction deletes the cached copy of the shared file.
 */
package com.lanvivio.soda.ui.photo.share

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.lanvivio.camera_common.media.MediaContent
import com.lanvivio.camera_common.media.MediaManager
import com.lanvivio.camera_common.util.FileUtils
import com.lanvivio.soda.App
import com.lanvivio.soda.R
import com.lanvivio.soda.dialog.Navigator
import com.lanvivio.soda.dialog.PermissionDialog
import com.lanvivio.soda.dialog.PermissionGroup
import com.lanvivio.soda.dialog.RequestCodes
import com.lanvivio.soda.ui.filter.menu.FilterMenuFragment
import com.lanvivio.soda.ui.photo.menu.BasePhotoActivity
import com.lanvivio.soda.ui.photo.share.bottom.BottomMenuFragment
import com.lanvivio.soda.ui.photo.share.bottom.BottomMenuView
import com.lanvivio.soda.ui.photo.share.center.CenterMenuFragment
import com.lanvivio.soda.ui.photo.share.center.CenterMenuView
import com.lanvivio.soda.ui.photo.share.top.ShareTopMenuFragment
import com.lanvivio.soda.ui.photo.share.top.TopMenuView
import java.io.File

class PhotoShareActivity : BasePhotoActivity<CenterMenuView, TopMenuView, BottomMenuView>() {

    /**
     * Null until loadSharedImage runs with permission; initFragments and deleteSharedFile both
     * read it.
     */
    private var sharedImageInfo: MediaContent? = null
    /**
     * lateinit, so reading it before loadSharedImage assigns it throws.
     */
    private lateinit var sharedImagePath: String
    /**
     * True when a cache file with the shared file's name exists; the bottom menu receives it as
     * its fromCloud argument.
     */
    private var fileSaved = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The action is optional; with none set, this step does nothing.
        App.getPhotoCommon().action?.onAction()
        loadSharedImage()
    }

    override fun onDestroy() {
        // Deletion runs before the base teardown; with no media info loaded, nothing is deleted.
        deleteSharedFile()
        super.onDestroy()
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        startActivity(intent)
    }

    /**
     * Back from the app's details: the image opens once the permission is granted there, and the
     * screen closes while it is still refused.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RequestCodes.AppDetailsDestination.requestCode) {
            if (PermissionGroup.STORAGE.isGranted(this)) loadSharedImage() else finish()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // The current instance ends and a new one loads the incoming image from scratch in its own
        // onCreate.
        finish()
        startActivity(intent)
    }

    override fun initFragments() {
        // Each container reuses a fragment it already holds, such as one restored by the system,
        // and creates a new one only when it is empty.
        addFragment(if (hasFragment(R.id.topMenuContainer))
            getFragment(R.id.topMenuContainer)
        else
            ShareTopMenuFragment.newInstance())

        addFragment(if (hasFragment(R.id.bottomMenuContainer))
            getFragment(R.id.bottomMenuContainer)
        else
            BottomMenuFragment.newInstance(fileSaved))

        addFragment(if (hasFragment(R.id.photoViewContainer))
            getFragment(R.id.photoViewContainer)
        else
            CenterMenuFragment.newInstance(sharedImagePath, sharedImageInfo!!))

        addFragment(if (hasFragment(R.id.filterMenuContainer))
            getFragment(R.id.filterMenuContainer)
        else
            FilterMenuFragment.newInstance(FilterMenuFragment.ViewTarget.ACTIVITY_PHOTO))

        // The base setup runs only after all four fragments are added.
        super.initFragments()
    }

    private fun loadSharedImage() {
        if (PermissionGroup.STORAGE.isGranted(this)) {
            val uri = intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
            sharedImagePath = FileUtils.getPathFromUri(this, uri) ?: ""
            fileSaved = FileUtils.hasCacheFile(this, File(sharedImagePath).name)
            sharedImageInfo = MediaManager.getInstance().getContent(sharedImagePath)
            // Views are built only after the path and media info are set, since initFragments
            // reads both.
            initFragments()
        } else {
            showPermissionDenied()
        }
    }

    /**
     * Settings opens the app's details; cancel leaves the screen, which cannot work without the
     * permission.
     */
    private fun showPermissionDenied() {
        PermissionDialog.DENIAL_PERMISSION
                .setPositiveListener(DialogInterface.OnClickListener { _, _ ->
                    Navigator.launchActivity(this, RequestCodes.AppDetailsDestination)
                })
                .setNegativeListener(DialogInterface.OnClickListener { _, _ -> finishAndRemoveTask() })
                .show(this)
    }

    private fun deleteSharedFile() {
        sharedImageInfo?.let { FileUtils.deleteCacheFile(this, File(it.path).name) }
    }
}
