/*
 * Shows one photo of a media bucket in a pager, with top, bottom and filter menus, and runs a
 * shared-element enter animation. onCreate postpones the enter transition, reads the intent extras
 * into fields, then builds or reuses the four fragments from those fields; so readIntentExtras
 * must run before initFragments. The activity registers with App.getPhotoCommon() as its action
 * and save-path listener, and onDestroy undoes both. The postponed transition starts only when
 * CenterMenuFragment reports that the page at the starting position is ready, through onPageReady.
 */
package com.lanvivio.soda.ui.photo.main

import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.app.ActivityOptionsCompat
import android.support.v4.view.ViewCompat
import android.transition.Transition
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import com.lanvivio.camera_common.media.MediaContent
import com.lanvivio.soda.App
import com.lanvivio.soda.Ids
import com.lanvivio.soda.R
import com.lanvivio.soda.ui.base.BaseActivity
import com.lanvivio.soda.ui.base.BaseFragment
import com.lanvivio.soda.ui.filter.menu.FilterMenuFragment
import com.lanvivio.soda.ui.front.FrontActivity
import com.lanvivio.soda.ui.photo.common.PhotoModel
import com.lanvivio.soda.ui.photo.main.top.BucketFragment
import com.lanvivio.soda.ui.photo.main.top.BucketView
import com.lanvivio.soda.ui.photo.main.center.CenterMenuFragment
import com.lanvivio.soda.ui.photo.main.center.CenterMenuView
import com.lanvivio.soda.ui.photo.main.top.MainView
import com.lanvivio.soda.ui.photo.main.top.BottomMenuFragment
import com.lanvivio.soda.ui.photo.main.transition.TransitionCallback
import com.lanvivio.soda.ui.photo.menu.BasePhotoActivity
import com.lanvivio.soda.ui.photo.menu.PhotoMenuFragment
import com.lanvivio.soda.ui.photo.menu.PhotoPageFragment
import com.lanvivio.soda.ui.photo.menu.PhotoTopMenuFragment
import java.io.File

class PhotoMainActivity : BasePhotoActivity<CenterMenuView, BucketView, MainView>(),
        PhotoModel.ActionListener,
        PhotoModel.SavePathListener
{
    // The constant names are the intent extra keys, so a caller must put each extra under
    // Arg.X.name.
    enum class Arg {
        FOLDER_BUCKET_ID,
        POSITION,
        IMAGE_PATH,
        CONTENT,
        CALLER_CLASS
    }

    // data
    private var position = 0
    // These four lateinit fields are set only in readIntentExtras, and reading one earlier throws.
    private lateinit var bucketId: String
    private lateinit var firstImagePath: String
    private lateinit var firstContent: MediaContent
    private lateinit var firstFolderPath: String
    // Starts as the first image's folder and then follows each saved file, e.g. "/a/b/c.jpg" gives
    // "/a/b".
    private var folderPath: String? = null
    // Stays null when the extra is absent, and becomes FrontActivity when the extra is not a
    // Class.
    private var callerClass: Class<out BaseActivity>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // shared element transition
        super.onCreate(savedInstanceState)
        val rootView = findViewById<ConstraintLayout>(Ids.ViewIds.rootView)
        rootView.transitionName = "transition_error"
        // This runs before any fragment exists, so the enter animation waits for onPageReady.
        setupSharedElementTransition()

        readIntentExtras()
        initFragments()

        // The shared model keeps only one action, so a later activity replaces this one; onDestroy
        // clears it.
        App.getPhotoCommon().action = this
        App.getPhotoCommon().savePathListeners.add(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        App.getPhotoCommon().action = null
        App.getPhotoCommon().savePathListeners.remove(this)
    }

    // The callback is installed before super finishes the activity, because the enter callback
    // also drives the return transition.
    override fun onBackPressed() {
        setupSharedElementCallback()
        super.onBackPressed()
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        // shared element transition
        val rootView = findViewById<ConstraintLayout>(Ids.ViewIds.rootView)
        // Restarts this activity with its own intent, animating the root view under its transition
        // name.
        val options = ActivityOptionsCompat.makeSceneTransitionAnimation(this, rootView,
                ViewCompat.getTransitionName(rootView)!!)
        try {
            startActivity(intent, options.toBundle())
        } catch (ne: NullPointerException) {
            // the restart is skipped when it fails
        }
    }

    // Each container keeps the fragment it already holds, as after recreation, or gets a new one
    // built from the intent fields. super.initFragments runs only after all four fields are set.
    override fun initFragments() {
        val top: PhotoTopMenuFragment<BucketView> = if (hasFragment(R.id.topMenuContainer)) {
            // The generic type is erased at runtime, so only the raw fragment class is checked
            // here.
            @Suppress("UNCHECKED_CAST")
            getFragment(R.id.topMenuContainer) as PhotoTopMenuFragment<BucketView>
        } else {
            BucketFragment.newInstance(bucketId, position)
        }
        topMenuFragment = top
        val bottom = if (hasFragment(R.id.bottomMenuContainer)) {
            @Suppress("UNCHECKED_CAST")
            getFragment(R.id.bottomMenuContainer) as PhotoMenuFragment<MainView>
        } else {
            BottomMenuFragment.newInstance()
        }
        bottomMenuFragment = bottom
        val photo = if (hasFragment(R.id.photoViewContainer)) {
            @Suppress("UNCHECKED_CAST")
            getFragment(R.id.photoViewContainer) as PhotoPageFragment<CenterMenuView>
        } else {
            CenterMenuFragment.newInstance(position, bucketId, firstImagePath, firstContent)
        }
        photoViewFragment = photo
        val filter = if (hasFragment(R.id.filterMenuContainer)) {
            getFragment(R.id.filterMenuContainer) as FilterMenuFragment
        } else {
            FilterMenuFragment.newInstance(FilterMenuFragment.ViewTarget.ACTIVITY_PHOTO)
        }
        filterMenuFragment = filter
        super.initFragments()
    }

    private fun readIntentExtras() {
        // A missing position extra falls back to page 0, which onPageReady then waits for.
        position = intent.getIntExtra(Arg.POSITION.name, 0)
        bucketId = intent.getStringExtra(Arg.FOLDER_BUCKET_ID.name)
        firstImagePath = intent.getStringExtra(Arg.IMAGE_PATH.name)
        firstContent = intent.getParcelableExtra(Arg.CONTENT.name)
        // The parent directory of the image path, e.g. "/x/y/z.jpg" gives "/x/y".
        firstFolderPath = File(firstImagePath).parent
        folderPath = firstFolderPath
        try {
            @Suppress("UNCHECKED_CAST")
            callerClass = intent.getSerializableExtra(Arg.CALLER_CLASS.name) as Class<out BaseActivity>?
        } catch (ce: ClassCastException) {
            callerClass = FrontActivity::class.java
        }
    }

    // The shared model calls this to close the screen.
    override fun onAction() {
        finish()
    }

    override fun onSavePathChanged(filePath: String) {
        folderPath = File(filePath).parent
    }

    // Every page preparation lands here, but only the starting position starts the transition. For
    // example, with position 3, a ready report for page 2 is ignored.
    fun onPageReady(position: Int) {
        if (this.position == position) {
            startPostponedEnterTransition()
        }
    }

    // shared element transition
    private fun setupSharedElementTransition() {
        postponeEnterTransition()
        val enterTransition = window.sharedElementEnterTransition
        // The shared element moves in 200 ms and slows toward its end.
        enterTransition.duration = 200L
        enterTransition.interpolator = DecelerateInterpolator()
        // The three menu containers are hidden while the shared element moves, then each fades to
        // full opacity over 500 ms.
        enterTransition.addListener(object: Transition.TransitionListener {
            override fun onTransitionStart(transition: Transition) {
                findViewById<FrameLayout>(Ids.ViewIds.topMenuContainer).alpha = 0f
                findViewById<FrameLayout>(Ids.ViewIds.bottomMenuContainer).alpha = 0f
                findViewById<FrameLayout>(Ids.ViewIds.filterMenuContainer).alpha = 0f
            }

            override fun onTransitionEnd(transition: Transition) {
                findViewById<FrameLayout>(Ids.ViewIds.topMenuContainer).animate().alpha(1f)
                        .setDuration(500L).start()
                findViewById<FrameLayout>(Ids.ViewIds.bottomMenuContainer).animate().alpha(1f)
                        .setDuration(500L).start()
                findViewById<FrameLayout>(Ids.ViewIds.filterMenuContainer).animate().alpha(1f)
                        .setDuration(500L).start()
            }

            override fun onTransitionCancel(transition: Transition) {
                // no-op
            }

            override fun onTransitionPause(transition: Transition) {
                // no-op
            }

            override fun onTransitionResume(transition: Transition) {
                // no-op
            }
        })
    }

    private fun setupSharedElementCallback() {
        // Casts photoViewFragment to CenterMenuFragment, which throws if the pager fragment is any
        // other PhotoPageFragment.
        setEnterSharedElementCallback(TransitionCallback(
                this,
                findViewById<FrameLayout>(Ids.ViewIds.topMenuContainer),
                topMenuFragment as BaseFragment,
                photoViewFragment as CenterMenuFragment
        ))
    }
}
