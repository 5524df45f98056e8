/*
 * Shows the bottom menu of the photo editor and turns presenter calls into view changes. Each
 * subclass supplies a presenter through createPresenter; it is attached in onCreate and detached
 * in onDestroy. onViewCreated wires the share, save and filter icons to the presenter's
 * shareImage, saveImage and toggleMenu. The presenter then calls back through the PhotoMenuView
 * methods. Each of these looks its view up by id on every call and returns early when isAttached
 * is false, so callbacks that arrive without an attached view change nothing.
 */
package com.lanvivio.soda.ui.photo.menu

import android.content.DialogInterface
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.constraint.Guideline
import android.view.View
import android.widget.ImageView
import com.lanvivio.soda.App
import com.lanvivio.soda.Ids
import com.lanvivio.soda.R
import com.lanvivio.soda.dialog.PermissionDialog
import com.lanvivio.soda.extensions.setEnabledWithAlpha
import com.lanvivio.soda.settings.CameraOptions
import com.lanvivio.soda.ui.base.BaseFragment
import com.lanvivio.soda.ui.photo.common.SaveView

abstract class PhotoMenuFragment<T : PhotoMenuView> : BaseFragment(), PhotoMenuView {

    override fun getLayoutResId() = R.layout.photo_menu_bottom

    protected abstract fun createPresenter(): PhotoMenuPresenter<T>

    protected lateinit var presenter: PhotoMenuPresenter<T>

    /**
     * The cast to T requires the concrete subclass to implement T; the presenter keeps this view
     * until onDestroy calls detach.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The presenter is attached before it is stored
        presenter = createPresenter().also { it.attach(this as T) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<ImageView>(Ids.ViewIds.shareIcon).setOnClickListener { onShareClick() }
        view.findViewById<SaveView>(Ids.ViewIds.saveIcon).setOnClickListener { onSaveClick() }
        view.findViewById<ImageView>(Ids.ViewIds.filterIcon).setOnClickListener { onFilterClick() }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detach()
    }

    /**
     * Re-syncs the menu position and filter icon after each layout pass, without animation, so an
     * opened menu uses the laid-out position of the guideline.
     */
    override fun onGlobalLayout() {
        super.onGlobalLayout()

        presenter.updateFilterUi()
    }

    override fun setMenuOpened(isOpened: Boolean, animated: Boolean) {
        if (!isAttached) return

        // An opened menu moves to the y of openedFilterGuidelineTop and a closed one to 0; for
        // example, a guideline at y 400 puts the container at 400 on the non-animated path.
        val translationY = if (isOpened) {
            requireView().findViewById<Guideline>(Ids.ViewIds.openedFilterGuidelineTop).y
        } else {
            0f
        }

        // The animated path runs for 300 ms on the container's animator.
        if (animated) {
            requireView()
                .findViewById<ConstraintLayout>(Ids.ViewIds.menuContainer)
                .animate()
                .y(0f)
                .translationY(translationY)
                .setDuration(300)
        } else {
            requireView()
                .findViewById<ConstraintLayout>(Ids.ViewIds.menuContainer)
                .apply {
                    y = translationY
                }
        }
    }

    override fun setShareVisible(isVisible: Boolean) {
        if (!isAttached) return

        requireView().findViewById<ImageView>(Ids.ViewIds.shareIcon).apply {
            setEnabledWithAlpha(isVisible)
        }
    }

    override fun setSaveReady() {
        if (!isAttached) return

        requireView()
            .findViewById<SaveView>(Ids.ViewIds.saveIcon)
            .state = SaveView.State.READY
    }

    override fun showSaveSuccess() {
        if (!isAttached) return

        requireView()
            .findViewById<SaveView>(Ids.ViewIds.saveIcon)
            .state = SaveView.State.SUCCESS
    }

    override fun setSaveProhibited() {
        if (!isAttached) return

        requireView()
            .findViewById<SaveView>(Ids.ViewIds.saveIcon)
            .state = SaveView.State.PROHIBIT
    }

    /**
     * Enables or disables all three icons together, not only save; the presenter disables them
     * when a save starts.
     */
    override fun setSaveVisible(isVisible: Boolean) {
        if (!isAttached) return

        requireView().findViewById<SaveView>(Ids.ViewIds.saveIcon).apply {
            setEnabledWithAlpha(isVisible)
        }

        requireView().findViewById<ImageView>(Ids.ViewIds.shareIcon).apply {
            setEnabledWithAlpha(isVisible)
        }

        requireView().findViewById<ImageView>(Ids.ViewIds.filterIcon).apply {
            setEnabledWithAlpha(isVisible)
        }
    }

    override fun setFilterVisible(isVisible: Boolean) {
        if (!isAttached) return

        requireView().findViewById<ImageView>(Ids.ViewIds.filterIcon).apply {
            setEnabledWithAlpha(isVisible)
        }
    }

    /**
     * Opened always gives btn_filter_on, whatever isUnchecked is; when closed, isUnchecked true
     * gives btn_filter_new and false gives btn_filter.
     */
    override fun setFilterState(isUnchecked: Boolean, isOpened: Boolean) {
        if (!isAttached) return

        requireView().findViewById<ImageView>(Ids.ViewIds.filterIcon).setImageResource(
            if (isOpened) {
                R.drawable.btn_filter_on
            } else {
                if (isUnchecked) {
                    R.drawable.btn_filter_new
                } else {
                    R.drawable.btn_filter
                }
            }
        )
    }

    /**
     * Reads readiness straight from the save icon's state, so it is false when detached and for
     * any state other than READY.
     */
    override val isSaveReady: Boolean
        get() {
            if (!isAttached) return false

            return requireView().findViewById<SaveView>(Ids.ViewIds.saveIcon).state == SaveView.State.READY
        }

    override fun startSaveProgress() {
        if (!isAttached) return

        requireView().findViewById<SaveView>(Ids.ViewIds.saveIcon).apply {
            startProgress()
        }
    }

    /**
     * Ends progress through completeSave; the presenter then sets the icon's next state
     * separately.
     */
    override fun stopSaveProgress() {
        if (!isAttached) return

        requireView().findViewById<SaveView>(Ids.ViewIds.saveIcon).apply {
            completeSave()
        }
    }

    /**
     * Confirming marks save prohibited and sets the shared mode to CLOSE; unlike the direct close
     * in toggleMenu, savedPath is left as it is.
     */
    override fun showExitDialog() {
        PermissionDialog.EXIT_EDIT_PHOTO
            .setPositiveListener(DialogInterface.OnClickListener { _, _ ->
                setSaveProhibited()
                App.getPhotoCommon().mode = CameraOptions.EditMode.CLOSE
            })
            .show(hostContext)
    }

    /**
     * Share logs the event and requests a share through the photo model; the presenter does not
     * touch the view state here.
     */
    fun onShareClick() {
        presenter.shareImage()
    }

    fun onSaveClick() {
        presenter.saveImage()
    }

    /**
     * Toggles between open and closed, though closing shows the exit dialog instead when a save is
     * ready.
     */
    fun onFilterClick() {
        presenter.toggleMenu()
    }
}
