/*
 * Defines how a filter preview view reports size, readiness and errors to its host, and which
 * operations every preview view must offer.
 */
package com.lanvivio.soda.ui.filter.preview

import android.content.Context
import android.graphics.Bitmap
import android.util.Size
import com.lanvivio.soda.data.model.Filter

interface FilterPreviewContract {

    /**
     * Hosts implement this to learn the final surface size, when a frame has been drawn, and why
     * loading or rendering failed.
     */
    interface PreviewListener {
        fun onSizeChanged(size: Size)
        fun onReady()
        fun onError(msg: String)
    }

    abstract class BaseFilterPreviewView(ctx: Context) : GlTextureView(ctx) {
        abstract fun getWorkingImagePath(): String
        abstract fun getWorkingImageBitmap(): Bitmap?
        abstract fun redraw()
        abstract fun applyFilter(filter: Filter)
        abstract fun release()
        open fun onResume() {}
        open fun onPause() {}
    }
}
