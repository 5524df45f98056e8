/*
 * A FrameLayout whose flag blockTouchDownFlow decides whether it takes touch events from its
 * children. For events other than moves, it also runs its own onTouchEvent whenever FrameLayout
 * would have intercepted them.
 */
package com.lanvivio.soda.ui.photo.single

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout

class TouchControlFrameLayout @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    var blockTouchDownFlow = true

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        if (ev == null || ev.action != MotionEvent.ACTION_MOVE) {
            if (super.onInterceptTouchEvent(ev)) {
                super.onTouchEvent(ev)
            }
        }
        // Defaults to true, which keeps every event from the children.
        return blockTouchDownFlow
    }
}
