/*
 * Shared element callback that paints the placeholder fragment's view white when a transition
 * starts and transparent when it ends. On mapping, it drops whatever names and views the framework
 * proposed and puts in the center fragment's current photo view and the placeholder's view, each
 * keyed by its own transition name. It then raises the placeholder container above its siblings.
 */
package com.lanvivio.soda.ui.photo.main.transition

import android.content.Context
import android.support.v4.app.SharedElementCallback
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewCompat
import android.view.View
import android.widget.FrameLayout
import com.lanvivio.soda.ui.base.BaseFragment
import com.lanvivio.soda.ui.photo.main.center.CenterMenuFragment

/**
 * Swaps the shared elements of a transition for the current photo view and the placeholder
 * fragment's view.
 */
class TransitionCallback(private val context: Context,
                         private val fakeRoleContainer: FrameLayout,
                         private val fakeRoleFragment: BaseFragment,
                         private val transitionRoleFragment: CenterMenuFragment) : SharedElementCallback() {

    override fun onSharedElementStart(sharedElementNames: MutableList<String>?,
                                      sharedElements: MutableList<View>?,
                                      sharedElementSnapshots: MutableList<View>?) {
        // Undone in onSharedElementEnd; if the placeholder has no view yet, nothing is painted.
        fakeRoleFragment.view?.setBackgroundColor(ContextCompat.getColor(context, android.R.color.white))
    }

    override fun onSharedElementEnd(sharedElementNames: MutableList<String>?,
                                    sharedElements: MutableList<View>?,
                                    sharedElementSnapshots: MutableList<View>?) {
        fakeRoleFragment.view?.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent))
    }

    override fun onMapSharedElements(names: MutableList<String>?, sharedElements: MutableMap<String, View>?) {
        // Clearing first means only the two views added below take part, whatever the framework
        // had mapped by name.
        names?.clear()
        sharedElements?.clear()

        transitionRoleFragment.getCurrentPhotoView()?.let {
            // Each view must carry a transition name, because the !! throws when it has none; a
            // missing photo view or placeholder view is simply left out.
            names?.add(ViewCompat.getTransitionName(it)!!)
            sharedElements?.put(ViewCompat.getTransitionName(it)!!, it)
        }

        fakeRoleFragment.view?.let {
            names?.add(ViewCompat.getTransitionName(it)!!)
            sharedElements?.put(ViewCompat.getTransitionName(it)!!, it)
        }

        // Raises the container in its parent's drawing order, so it is drawn over its sibling
        // containers during the transition.
        fakeRoleContainer.bringToFront()
    }
}
