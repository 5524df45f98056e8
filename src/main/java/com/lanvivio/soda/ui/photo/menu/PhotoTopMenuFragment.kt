/*
 * Base fragment for the photo screen's top bar. It owns a PhotoTopMenuPresenter created by the
 * subclass, attaches it in onCreate and detaches it in onDestroy, and wires the back and sky icons
 * once the view exists. View lookups go through a per-fragment id cache that is cleared in
 * onDestroyView, so views from a destroyed layout are not reused. Every view-updating method
 * returns early while the fragment is not attached.
 */
package com.lanvivio.soda.ui.photo.menu

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.lanvivio.soda.Ids
import com.lanvivio.soda.R
import com.lanvivio.soda.extensions.setEnabledWithAlpha
import com.lanvivio.soda.ui.base.BaseFragment
import java.util.HashMap

abstract class PhotoTopMenuFragment<T : PhotoTopMenuView> : BaseFragment(), PhotoTopMenuView {

    protected lateinit var presenter: PhotoTopMenuPresenter<T>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        presenter = createPresenter()
        // The unchecked cast relies on the concrete subclass implementing T.
        presenter.attach(this as T)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Subclass setup runs before the back and sky click listeners are set.
        onInitViews()

        (findViewCached(Ids.ViewIds.backIcon) as ImageView).setOnClickListener { onBackClicked() }
        (findViewCached(Ids.ViewIds.skyIcon) as ImageView).setOnClickListener { onSkyClicked() }
    }

    protected abstract fun onInitViews()

    override fun onDestroy() {
        super.onDestroy()
        presenter.detach()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun onGlobalLayout() {
        super.onGlobalLayout()
        // Each global layout replays the OPEN mode on the presenter, which hides the index
        // indicator.
        presenter.applyOpenMode()
    }

    override fun showCloudIcon(on: Boolean) {
        if (!isAttached)
            return

        val skyIcon = findViewCached(Ids.ViewIds.skyIcon) as ImageView
        skyIcon.setImageResource(if (on) R.drawable.btn_cloud_on else R.drawable.btn_cloud_off)
    }

    override fun setSkyVisible(visible: Boolean) {
        if (!isAttached)
            return

        val skyIcon = findViewCached(Ids.ViewIds.skyIcon) as ImageView
        skyIcon.setEnabledWithAlpha(visible)
    }

    override fun setControlsVisible(visible: Boolean) {
        if (!isAttached)
            return

        var view = findViewCached(Ids.ViewIds.backIcon) as ImageView
        view.setEnabledWithAlpha(visible)
        view = findViewCached(Ids.ViewIds.skyIcon) as ImageView
        view.setEnabledWithAlpha(visible)

    }

    override fun showIndexIndicator() {
        if (!isAttached)
            return

        val indexIndicator = findViewCached(Ids.ViewIds.indexIndicator) as TextView
        indexIndicator.visibility = View.VISIBLE
    }

    override fun hideIndexIndicator() {
        if (!isAttached)
            return

        val indexIndicator = findViewCached(Ids.ViewIds.indexIndicator) as TextView
        indexIndicator.visibility = View.INVISIBLE
    }

    override fun showPageIndex(idx: Int, total: Int) {
        if (!isAttached)
            return

        // Shown one-based: idx 0 with total 5 reads "1 / 5".
        val text = (idx + 1).toString() + " / " + total
        val indexIndicator = findViewCached(Ids.ViewIds.indexIndicator) as TextView
        indexIndicator.text = text

    }

    abstract fun onBackClicked()

    /**
     * Maps view id to its found view; a null lookup result is stored too, but the null check below
     * treats it as a miss and searches again.
     */
    private var viewCache : HashMap<Int, View?>? = null

    open fun findViewCached(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }

        var view = viewCache!![id]

        if (view == null) {
            // Without a root view nothing is cached and null is returned.
            val root = getView() ?: return null
            view = root.findViewById(id)
            viewCache!![id] = view
        }

        return view
    }

    open fun clearViewCache() {
        viewCache?.clear()
    }

    fun onSkyClicked() {
        presenter.toggleSky()
    }

    protected abstract fun createPresenter(): PhotoTopMenuPresenter<T>

    override fun getLayoutResId() = R.layout.photo_menu_top
}
