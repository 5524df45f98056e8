/*
 * A ConstraintLayout that inflates the filter-select shadow overlay and lets its owner show or
 * hide the overlay and, separately, its icon.
 */
package com.lanvivio.soda.ui.filter.menu

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import com.lanvivio.soda.Ids
import com.lanvivio.soda.R

class FilterSelectShadowView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0)
    : ConstraintLayout(context, attrs, defStyle) {

    init {
        inflate(context, R.layout.view_filter_select_shadow, this)
    }

    /**
     * The first flag sets the whole view's visibility and the second sets only the icon's.
     * INVISIBLE keeps the space in the layout, and a dark background hides the icon.
     */
    fun updateVisibility(shouldShownOverImage: Boolean, useDarkBackground: Boolean) {
        visibility = if (shouldShownOverImage) {
            View.VISIBLE
        } else {
            View.INVISIBLE
        }

        findViewById<ImageView>(Ids.ViewIds.overIcon).apply {
            visibility = if (useDarkBackground) {
                View.INVISIBLE
            } else {
                View.VISIBLE
            }
        }
    }
}
