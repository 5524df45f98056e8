/*
 * Base activity for photo editing screens that places four menu fragments, shows a coach mark, and
 * routes touches. Subclasses hand their fragments to addFragment and then call initFragments,
 * which replaces the four containers in one transaction and throws if any fragment is missing.
 * onTouchEvent splits raw touches between the filter menu's slider and the photo view, using where
 * ACTION_DOWN landed as recorded in touchOffset, and then passes each event to the gesture
 * handler. onGestureEvent drops gestures while a save runs or when they fall outside photoRect,
 * which is captured each time the window gains focus.
 */
package com.lanvivio.soda.ui.photo.menu

import android.content.DialogInterface
import android.content.res.Configuration
import android.graphics.Point
import android.graphics.Rect
import android.os.Bundle
import android.support.v7.widget.AppCompatTextView
import android.view.MotionEvent
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import com.lanvivio.soda.App
import com.lanvivio.soda.Ids.ViewIds
import com.lanvivio.soda.R
import com.lanvivio.soda.dialog.PermissionDialog
import com.lanvivio.soda.model.UserAgreement
import com.lanvivio.soda.settings.CameraOptions
import com.lanvivio.soda.ui.base.BaseActivity
import com.lanvivio.soda.ui.base.BaseFragment
import com.lanvivio.soda.ui.base.BaseGestureHandler
import com.lanvivio.soda.ui.filter.menu.FilterMenuFragment
import com.lanvivio.soda.ui.photo.common.PhotoGestureListener
import com.lanvivio.soda.ui.photo.main.PhotoMainActivity

/**
 * 사진 화면 액티비티들의 공통 기능 (메뉴 프래그먼트 배치, 코치마크, 터치/제스처 처리).
 */
abstract class BasePhotoActivity<CVT : PhotoPageView, TVT : PhotoTopMenuView, BVT : PhotoMenuView> : BaseActivity(), BaseGestureHandler.GestureListener {

    /**
     * Null until addFragment fills them; showMenuFragments requires all four.
     */
    protected var photoViewFragment: PhotoPageFragment<CVT>? = null
    protected var topMenuFragment: PhotoTopMenuFragment<TVT>? = null
    protected var bottomMenuFragment: PhotoMenuFragment<BVT>? = null
    protected var filterMenuFragment: FilterMenuFragment? = null

    /**
     * Assigned in onCreate; onTouchEvent hands it each touch event after its own routing.
     */
    private lateinit var touchManager: BaseGestureHandler
    /**
     * Set when the exit dialog is confirmed, so later back presses return at once while the
     * activity finishes.
     */
    private var exiting: Boolean = false

    /**
     * Hit rect of the photo container in its parent's coordinates, filled on window focus; until
     * then it is empty, and isInPhotoArea rejects every gesture.
     */
    private val photoRect: Rect = Rect()

    // 슬라이드 바 영역에서 시작된 터치가 진행 중이면 (0, 0)이 아닌 값
    private val touchOffset: Point = Point(0, 0)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        touchManager = PhotoGestureListener.create(this, this)

        // Only on a fresh start; a restored instance finishes in onRestoreInstanceState instead.
        if (savedInstanceState == null) {
            App.getPhotoCommon().mode = CameraOptions.EditMode.OPEN
        }

        if (!App.getUserSettings().photoCoachMark) {
            showCoachMark()
        }

        // A tap on the wall dismisses the coach mark only while the wall is still shown.
        findViewById<View>(ViewIds.coachMarkWall).setOnClickListener { dismissCoachMark() }
    }

    override fun onBackPressed() {

        if (exiting) {
            return
        }

        // Back is swallowed while a save is in progress, keeping the user on the screen.
        if (App.getPhotoCommon().isSaving) {
            return
        }

        val bottomPhotoMenu = bottomMenuFragment
        // When the bottom menu reports isSaveReady, leaving is deferred to the dialog's positive
        // button; cancelling keeps the screen.
        if (bottomPhotoMenu != null && bottomPhotoMenu.isSaveReady) {
            PermissionDialog.EXIT_EDIT_PHOTO
                    .setPositiveListener(DialogInterface.OnClickListener { dialog, which ->
                        exiting = true
                        photoViewFragment?.removeFilterView()

                        // PhotoMainActivity takes the normal back path; other subclasses remove
                        // their whole task.
                        if (this is PhotoMainActivity) {
                            super.onBackPressed()
                        } else {
                            finishAndRemoveTask()
                        }
                    })
                    .show(this)

        } else {
            photoViewFragment?.removeFilterView()
            // The shared saved path is reset only on this path; the confirmed-dialog path leaves
            // it as it was.
            App.getPhotoCommon().savedPath = ""
            if (this is PhotoMainActivity) {
                super.onBackPressed()
            } else {
                finishAndRemoveTask() // 한번에 스택을 제거
            }
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            // isInPhotoArea compares this rect with event x and y; it is refreshed each time focus
            // returns, for example after a dialog closes.
            findViewById<View>(ViewIds.photoViewContainer).getHitRect(photoRect)
            findViewById<View>(ViewIds.coachMark).requestLayout()
            findViewById<View>(ViewIds.coachMark).invalidate()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // This callback runs only for changes the activity handles itself, so the coach mark text
        // is reloaded here for the new configuration.
        findViewById<AppCompatTextView>(ViewIds.coachMark).text = resources.getString(R.string.coach_mark_sky_button)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        // Any restore closes the recreated screen right away instead of rebuilding its state.
        finish()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Uses action rather than actionMasked, so secondary-pointer events match no branch and go
        // straight to the touch manager.
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                val filterMenu = filterMenuFragment
                if (filterMenu != null) {
                    if (filterMenu.isSliderVisible && filterMenu.isTouchInSlider(event)) {
                        // Marks the touch as the slider's until ACTION_UP; for example, a down at
                        // (120, 840) stores (120, 840), and later moves go to the slider. The
                        // marker test needs both x and y nonzero, so a down at x or y exactly 0
                        // counts as a photo touch.
                        touchOffset.set(event.x.toInt(), event.y.toInt())
                        filterMenu.onTouchSliderContainerArea(null, event)
                    } else {
                        photoViewFragment?.onFilterTouch(event)
                    }
                }
            }

            MotionEvent.ACTION_UP -> {
                if (filterMenuFragment != null) {

                    // 1. 슬라이드 바에서 시작된 터치는 여기서 끝낸다
                    if (touchOffset.x != 0 && touchOffset.y != 0) {
                        touchOffset.set(0, 0)
                        // Returns before the touch manager, so gesture handling never sees the end
                        // of a slider drag.
                        return false
                    }

                    // 2. 그 외의 터치는 사진 뷰로 전달
                    touchOffset.set(0, 0)
                    // Any other up reaches the photo view and then the touch manager as well.
                    photoViewFragment?.onFilterTouch(event)
                }
            }

            MotionEvent.ACTION_MOVE -> {
                val filterMenu = filterMenuFragment
                if (filterMenu != null) {

                    // 1. 필터 설정 변경중에는 무조건 슬라이드 영역으로 터치이벤트 전달
                    if (touchOffset.x != 0 && touchOffset.y != 0) {
                        // Moves follow the down: a slider drag keeps going to the slider even
                        // after the finger leaves it.
                        filterMenu.onTouchSliderContainerArea(null, event)
                    } else {
                        photoViewFragment?.onFilterTouch(event)
                    }
                }
            }
        }
        // 나머지 제스처는 터치 매니저가 처리
        return touchManager.onTouch(event)
    }

    override fun onGestureEvent(eventType: BaseGestureHandler.GestureEvent, firstEvent: MotionEvent, secondEvent: MotionEvent?): Boolean {

        // While saving, every gesture is refused before the area check.
        if (App.getPhotoCommon().isSaving) {
            return false
        }

        // A gesture with any point outside photoRect commits the filter image and is refused.
        if (!isInPhotoArea(firstEvent, secondEvent)) {
            photoViewFragment?.saveFilterImage()
            return false
        }

        var result = true

        when (eventType) {
            BaseGestureHandler.GestureEvent.ON_SHOW_PRESS -> {
                // A press pauses filter rendering, and the matching ACTION_UP gesture saves the
                // filter image.
                photoViewFragment?.stopFilterRendering()
            }

            BaseGestureHandler.GestureEvent.ON_ACTION_UP -> {
                photoViewFragment?.saveFilterImage()
            }

            BaseGestureHandler.GestureEvent.ON_SWIPE_RIGHT, BaseGestureHandler.GestureEvent.ON_SWIPE_LEFT -> {
                // Swipes report false even when forwarded. They reach the filter menu only when
                // the filter preview is panned to a horizontal edge.
                result = false
                val photoView = photoViewFragment
                if (photoView != null && !photoView.isFilterAwayFromEdges()) {
                    filterMenuFragment?.onSwipe(eventType, firstEvent, secondEvent);
                }
            }

            else -> {
            }
        }
        // True for press, up and unlisted event types; false only for swipes.
        return result
    }

    protected open fun showMenuFragments() {

        val topMenuFragment = this.topMenuFragment
        val bottomMenuFragment = this.bottomMenuFragment
        val photoViewFragment = this.photoViewFragment
        val filterMenuFragment = this.filterMenuFragment

        // All four fields must be set before this runs; otherwise it throws before any transaction
        // starts.
        if (topMenuFragment == null || bottomMenuFragment == null || photoViewFragment == null || filterMenuFragment == null) {
            throw NullPointerException("fragments were not found. ")
        }

        // replace drops whatever each container held. commit is asynchronous, so the fragments
        // attach after the containers have already been made visible.
        val ft = supportFragmentManager.beginTransaction()
        ft.replace(R.id.topMenuContainer, topMenuFragment)
        ft.replace(R.id.bottomMenuContainer, bottomMenuFragment)
        ft.replace(R.id.photoViewContainer, photoViewFragment)
        ft.replace(R.id.filterMenuContainer, filterMenuFragment)
        ft.commit()

        findViewById<View>(ViewIds.topMenuContainer).visibility = View.VISIBLE
        findViewById<View>(ViewIds.bottomMenuContainer).visibility = View.VISIBLE
        findViewById<View>(ViewIds.filterMenuContainer).visibility = View.VISIBLE
    }

    private fun showCoachMark() {
        // Does nothing once the activity is destroyed, as in hideCoachMark.
        if (isDestroyed) {
            return
        }
        findViewById<View>(ViewIds.coachMark).visibility = View.VISIBLE
        findViewById<View>(ViewIds.coachMarkWall).visibility = View.VISIBLE
    }

    private fun hideCoachMark() {
        if (isDestroyed) {
            return
        }
        // The coach mark is set INVISIBLE at once, but its view animation keeps drawing the fade
        // until it ends; the wall disappears without a fade.
        val animation = AnimationUtils.loadAnimation(this, R.anim.alpha_fade_out_coach_mark)
        findViewById<View>(ViewIds.coachMark).startAnimation(animation)
        findViewById<View>(ViewIds.coachMark).visibility = View.INVISIBLE
        findViewById<View>(ViewIds.coachMarkWall).visibility = View.INVISIBLE
    }

    private fun isInPhotoArea(firstEvent: MotionEvent, secondEvent: MotionEvent?): Boolean {
        // With one event, only its point is tested; with two, both must fall in photoRect.
        // Example: for a rect of (0, 200)-(1080, 1600), a swipe from y 300 to y 1700 fails because
        // the bottom edge is exclusive.
        return if (secondEvent == null) {
            photoRect.contains(firstEvent.x.toInt(), firstEvent.y.toInt())
        } else {
            photoRect.contains(firstEvent.x.toInt(), firstEvent.y.toInt()) && photoRect.contains(secondEvent.x.toInt(), secondEvent.y.toInt())
        }
    }

    private fun dismissCoachMark() {
        val darkBackground = findViewById<FrameLayout>(ViewIds.coachMarkWall)
        // isShown is false once the wall is hidden, so further taps store nothing again.
        if (!darkBackground.isShown) {
            return
        }

        hideCoachMark()
        // Stores the PhotoCoachMark agreement as accepted in user settings.
        App.getUserSettings().setAgreement(UserAgreement.AgreeType.PhotoCoachMark, true)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_photo
    }

    /**
     * Subclasses set the four menu fragments first, then call this to place them.
     */
    protected open fun initFragments() {
        showMenuFragments()
    }

    /**
     * Takes a menu fragment into the slot its type belongs to.
     */
    @Suppress("UNCHECKED_CAST")
    protected fun addFragment(fragment: BaseFragment) {
        // Slots are chosen by runtime type. Type arguments are erased, so the casts to TVT, BVT
        // and CVT go unchecked, a repeated type replaces its slot, and any other fragment is
        // ignored.
        when (fragment) {
            is PhotoTopMenuFragment<*> -> topMenuFragment = fragment as PhotoTopMenuFragment<TVT>
            is PhotoMenuFragment<*> -> bottomMenuFragment = fragment as PhotoMenuFragment<BVT>
            is PhotoPageFragment<*> -> photoViewFragment = fragment as PhotoPageFragment<CVT>
            is FilterMenuFragment -> filterMenuFragment = fragment
        }
    }
}
