/*
 * Shows a swipeable photo pager with an optional filter preview surface laid over it, and acts as
 * the view side of a presenter that it creates in onCreate and detaches in onDestroy. Page changes
 * flow from the pager to the presenter, which calls back into showFilterView, applyFilter,
 * updateFilterName and the other view methods. The preview moves through fixed steps:
 * showFilterView creates it and locks the pager, onSizeChanged adds it to glsContainer, onReady
 * shows it and hides the pager, and removeFilterView releases it and restores the pager. The
 * filterView field is the shared state, and subclasses supply initViews and the presenter.
 */
package com.lanvivio.soda.ui.photo.menu

import android.net.Uri
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.view.ViewPager
import android.util.Size
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.TextView
import com.lanvivio.camera_common.util.LogUtils
import com.lanvivio.soda.Ids
import com.lanvivio.soda.R
import com.lanvivio.soda.dialog.Navigator
import com.lanvivio.soda.dialog.PermissionDialog
import com.lanvivio.soda.dialog.PhotoShareExtra
import com.lanvivio.soda.dialog.RequestCodes
import com.lanvivio.soda.data.model.Filter
import com.lanvivio.soda.data.model.FilterLocalizer
import com.lanvivio.soda.location.AnimationHelper
import com.lanvivio.soda.ui.base.BaseFragment
import com.lanvivio.soda.ui.filter.preview.source.FilterType
import com.lanvivio.soda.ui.filter.menu.navigation.FilterNavigation
import com.lanvivio.soda.ui.filter.preview.FilterPreviewContract
import com.lanvivio.soda.ui.filter.preview.PhotoGLTView
import com.lanvivio.soda.ui.photo.common.PhotoExceptions
import com.lanvivio.soda.ui.photo.common.pager.PhotoPagerAdapter
import com.lanvivio.soda.ui.photo.common.pager.PhotoViewPager
import com.lanvivio.soda.ui.photo.common.zoomlayout.ZoomLayoutWrapper
import java.util.Locale

/**
 * T is the view type the presenter expects, and the fragment casts itself to T, so a subclass must
 * also implement T.
 */
abstract class PhotoPageFragment<T: PhotoPageView> : BaseFragment(),
        FilterPreviewContract.PreviewListener,
        PhotoPageView, ViewPager.OnPageChangeListener {

    /**
     * The enum names serve as argument bundle keys, and only POSITION is read in this class.
     */
    enum class ArgKey {
        FOLDER_BUCKET_ID, POSITION, IMAGE_PATH, CONTENT
    }

    protected lateinit var presenter: PhotoPagePresenter<T>
    protected lateinit var adapter: PhotoPagerAdapter
    private var currentAnimation: Animation? = null
    /**
     * This is null while no preview exists, and showFilterView will not build a second preview
     * while it is set.
     */
    private var filterView: FilterPreviewContract.BaseFilterPreviewView? = null

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // The presenter is attached before the fragment's view exists, which is why the view
        // methods below check isAttached() before touching views.
        presenter = createPresenter().apply { attach(this@PhotoPageFragment as T) }
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        adapter = PhotoPagerAdapter(childFragmentManager)
        requireView().findViewById<PhotoViewPager>(Ids.ViewIds.photoViewPager).run {
            setAdapter(this@PhotoPageFragment.adapter)
            addOnPageChangeListener(this@PhotoPageFragment)
            // ViewPager does not report its first page through onPageSelected, so for a start
            // POSITION of 0 the index is pushed here once view creation has finished; a missing
            // POSITION (-1) or any other value skips this.
            post {
                if (isAttached()) {
                    // Inside run, adapter refers to the pager's own adapter property, the same
                    // object set above; an empty adapter has no page to report.
                    if (adapter!!.count == 0) return@post
                    arguments!!.run {
                        if (getInt(ArgKey.POSITION.name, -1) == 0) {
                            presenter.updatePageIndex(presenter.position,
                                adapter!!.count)
                        }
                    }
                }
            }
        }

        initViews()
    }

    override fun onResume() {
        super.onResume()

        // The preview is redrawn on resume, because its surface may have lost its content while
        // the fragment was paused.
        filterView?.redraw()
    }

    override fun onPause() {
        super.onPause()
        // This releases any postponed enter transition of the host activity, so it is not left
        // waiting when the fragment pauses.
        activity!!.startPostponedEnterTransition()
    }

    override fun onDestroy() {
        super.onDestroy()

        presenter.detach()
    }

    override fun getLayoutResId(): Int {
        return R.layout.photo_menu_center
    }

    override fun onGlobalLayout() {
        super.onGlobalLayout()

        // The presenter decides whether a filter panel was open and, if so, asks for the preview
        // again through showFilterView.
        presenter.showFilterViewIfOpen()
    }

    override fun onRotateAnimated(rotation: Float, duration: Int, animated: Boolean) {
        super.onRotateAnimated(rotation, duration, animated)

        requireView().findViewById<ConstraintLayout>(Ids.ViewIds.filterNameContainer).animate()
            .rotation(rotation).setDuration(duration.toLong()).start()
    }

    override fun showError(e: Throwable) {

        // Only these three exception types show a toast, while every throwable, including the ones
        // not shown, is logged below.
        when (e) {
            is PhotoExceptions.PhotoDataException ->
                showToast(e.message)

            is PhotoExceptions.PhotoCacheException ->
                showToast(getString(R.string.preparing_android_oreo))

            is PhotoExceptions.PhotoFilterException ->
                showToast(getString(R.string.error_photo_share))
        }
        LogUtils.logWarning(javaClass.simpleName, "showErrorMessage: ", e)
    }

    protected abstract fun initViews()

    protected abstract fun createPresenter() : PhotoPagePresenter<T>

    override fun showFilterView(imagePath: String) {
        if (!isAttached() || this.filterView != null) return

        // The preview takes the current width and height of glsContainer but is not yet added to
        // it, because addFilterView does that when the preview calls onSizeChanged.
        filterView = PhotoGLTView(requireContext(), FilterType.PHOTO,
            imagePath, Size(requireView().findViewById<ZoomLayoutWrapper>(Ids.ViewIds.glsContainer).width,
                requireView().findViewById<ZoomLayoutWrapper>(Ids.ViewIds.glsContainer).height), 0, this)
        // A false tag marks a preview that is created but not ready, onReady sets it to true, and
        // saveFilterImage ignores the preview until then.
        filterView?.tag = false

        lockPager()
    }

    override fun removeFilterView() {
        if (!isAttached()) return

        // The zoom is reset first, so the pager does not reappear over a zoomed container.
        requireView().findViewById<ZoomLayoutWrapper>(Ids.ViewIds.glsContainer).zoomToFit(null)
        showPager()

        // The preview is released before the field is cleared and the container emptied, which
        // lets a later showFilterView build a fresh preview.
        filterView?.apply {
            release()
            filterView = null
            requireView().findViewById<ZoomLayoutWrapper>(Ids.ViewIds.glsContainer).removeAllViews()
        }
    }

    open fun addFilterView() {
        if (!isAttached()) return

        filterView?.takeIf { filterView ->
            filterView != null
        }?.apply {
            // 필터 프리뷰가 있으면 glsContainer에 추가
            try {
                // A null view raises NullPointerException, and a preview that already has a parent
                // raises IllegalStateException; both go to onError, which closes the panel through
                // the presenter.
                this@PhotoPageFragment.view!!.findViewById<ZoomLayoutWrapper>(Ids.ViewIds.glsContainer).addView(this)
            } catch (e: NullPointerException) {
                onError(e.message ?: "")
                LogUtils.logDebug(this@PhotoPageFragment.javaClass.simpleName, "When clicked back button with filter button, glsContainer is null.")
                e.printStackTrace()
            } catch (e: IllegalStateException) {
                onError(e.message ?: "")
                LogUtils.logDebug(this@PhotoPageFragment.javaClass.simpleName, "When clicked back button with filter button, Error Msg = The specified child already has a parent.You must call removeView() on the child's parent first.")
            }
        }
    }

    override fun applyFilter(filter: Filter) {
        if (!isAttached()) return
        // 필터 적용
        filterView?.applyFilter(filter)
    }

    override fun renderFilter() {
        if (!isAttached()) return
        filterView?.redraw()
    }

    override fun getWorkingImagePath(): String {
        // The method returns an empty path when the fragment is detached or no preview exists.
        if (!isAttached()) return ""
        // 필터 적용된 workingFilePath 전달
        return filterView?.getWorkingImagePath() ?: ""
    }

    open fun stopFilterRendering() {
        if (!isAttached()) return
        filterView?.onResume()
    }

    open fun saveFilterImage() {
        if (!isAttached()) return
        // The method acts only on a preview that is attached to the window and has been marked
        // ready by onReady.
        filterView.takeIf { surface ->
            surface != null && surface.isAttachedToWindow && surface.tag != false
        }?.apply {
            onPause()
        }
    }

    override fun setCurrentPage(index: Int) {
        if (!isAttached()) return

        // The page changes without animation, and a real change still fires onPageSelected, which
        // reports the new index to the presenter.
        requireView().findViewById<PhotoViewPager>(Ids.ViewIds.photoViewPager)
            .setCurrentItem(index, false)
    }

    override fun openEditor(uri: Uri) {
        if (!isAttached()) return

        Navigator.launchFromFragmentWithExtra(this, RequestCodes.ShareDestination, PhotoShareExtra(uri))
    }

    override fun updateFilterName(filter: Filter) {
        if (!isAttached()) return

        // The cloud icon is hidden for Original and Tint, shown for Sky, and left as it was for
        // every other type.
        when(filter.type) {
            Filter.FilterType.Original, Filter.FilterType.Tint -> {
                requireView().findViewById<ImageView>(Ids.ViewIds.filterCloud).run {
                    visibility = View.INVISIBLE
                }
            }
            Filter.FilterType.Sky -> {
                requireView().findViewById<ImageView>(Ids.ViewIds.filterCloud).run {
                    visibility = View.VISIBLE
                }
            }
            else -> {
            }
        }

        // The container shows two labels: the filter's nickname and its name localized for the
        // device's default locale.
        requireView().findViewById<TextView>(Ids.ViewIds.filterNameE).text = filter.nickname
        requireView().findViewById<TextView>(Ids.ViewIds.filterNameK).text =
            FilterLocalizer.getLocalizedName(filter, Locale.getDefault())
    }

    override fun animateFilterChange(direction: FilterNavigation.Direction) {
        if (!isAttached()) return

        // NEXT_FILTER slides the name container from right to left and PREVIOUS_FILTER slides it
        // from left to right, and AnimationHelper's listener receives the same container.
        val animation = when (direction) {
            FilterNavigation.Direction.NEXT_FILTER ->
                android.view.animation.AnimationUtils.loadAnimation(
                context,
                R.anim.translate_right_to_left
            )
            FilterNavigation.Direction.PREVIOUS_FILTER ->
                android.view.animation.AnimationUtils.loadAnimation(
                context,
                R.anim.translate_left_to_right
            )
        }.apply {
            setAnimationListener(AnimationHelper.visibilityListener(requireView().findViewById<ConstraintLayout>(Ids.ViewIds.filterNameContainer)))
        }

        requireView().findViewById<ConstraintLayout>(Ids.ViewIds.filterNameContainer).startAnimation(animation)
        currentAnimation = animation

    }

    override fun showShareDialog() {
        // The positive button is handled by ShareConfirmListener.
        PermissionDialog.SHARE_EDIT_PHOTO
            .setPositiveListener(ShareConfirmListener)
            .show(hostContext)
    }

    override fun onSizeChanged(size: Size) {
        // The preview reports its size once it is laid out, and that is the point at which it is
        // inserted into glsContainer.
        addFilterView()
    }

    override fun onReady() {
        if (!isAttached()) return

        // Setting the tag to true makes saveFilterImage accept the preview, and the preview then
        // replaces the pager on screen.
        filterView?.run {
            tag = true
            showFilterHidePager()
        }
    }

    override fun onError(msg: String) {
        // Any preview error closes the filter panel through the presenter.
        presenter.closePanel()
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        // An offset of 0 means the pager has settled exactly on a page, so neighbours are
        // preloaded only between swipes and not on every scroll frame.
        if (positionOffset == 0f) presenter.preloadAdjacent(position)
    }

    override fun onPageSelected(position: Int) {
        presenter.updatePageIndex(position, adapter.count)
    }

    override fun onPageScrollStateChanged(state: Int) {}


    /**
     * Both flags set here are undone by showPager.
     */
    private fun lockPager() {
        requireView().findViewById<PhotoViewPager>(Ids.ViewIds.photoViewPager).run {
            setPaging(false)
            setBlockTouchDownFlow(true)
        }
    }

    /**
     * This is the inverse of showFilterHidePager: the pager becomes visible, sits on top and takes
     * touches, while glsContainer becomes fully transparent.
     */
    private fun showPager() {
        if (!isAttached()) return

        requireView().findViewById<PhotoViewPager>(Ids.ViewIds.photoViewPager)
            .run {
                visibility = View.VISIBLE
                bringToFront()
                setPaging(true)
                setBlockTouchDownFlow(false)
            }
        requireView().findViewById<ZoomLayoutWrapper>(Ids.ViewIds.glsContainer)
            .run {
                alpha = 0f
            }
    }

    /**
     * This brings glsContainer to the front first and then the filter name container, so the name
     * stays drawn above the preview.
     */
    private fun showFilterHidePager() {
        if (!isAttached()) return

        requireView().findViewById<ZoomLayoutWrapper>(Ids.ViewIds.glsContainer)
            .run {
                alpha = 1f
                bringToFront()
            }
        requireView().findViewById<ConstraintLayout>(Ids.ViewIds.filterNameContainer)
            .run {
                bringToFront()
            }
        requireView().findViewById<PhotoViewPager>(Ids.ViewIds.photoViewPager).run {
            visibility = View.INVISIBLE
            lockPager()
        }
    }

    /**
     * The method returns false when the fragment has no view; otherwise the touch result comes
     * from glsContainer.
     */
    fun onFilterTouch(event: MotionEvent): Boolean
        = view?.findViewById<ZoomLayoutWrapper>(Ids.ViewIds.glsContainer)?.handleTouch(event) ?: false

    /**
     * The method returns true only when the view exists and glsContainer is not at a horizontal
     * edge.
     */
    fun isFilterAwayFromEdges(): Boolean
        = view?.findViewById<ZoomLayoutWrapper>(Ids.ViewIds.glsContainer)?.let { !it.isAtHorizontalEdge() } ?: false

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
