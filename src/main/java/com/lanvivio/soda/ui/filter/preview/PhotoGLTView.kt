/*
 * Shows a photo through an OpenGL texture view with a filter applied. Construction computes the
 * surface size and starts a render thread, which calls back with the loaded bitmap or an error.
 * The main thread then installs a FilterGlRenderer, sizes the view, reports the size, and replays
 * any filter set before this point. Rotation changes recompute the size, push it to the renderer
 * on the GL thread, and update layout params by parent type. All listener calls are moved onto the
 * main thread.
 */
package com.lanvivio.soda.ui.filter.preview

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Point
import android.graphics.SurfaceTexture
import android.os.Handler
import android.os.Looper
import android.support.constraint.ConstraintLayout
import android.util.Size
import android.view.Gravity
import android.widget.FrameLayout
import com.lanvivio.camera_common.util.LogUtils
import com.lanvivio.soda.effect.filters.FilterManager
import com.lanvivio.soda.data.model.Filter
import com.lanvivio.soda.location.BitmapSizes
import com.lanvivio.soda.ui.filter.preview.source.FilterRenderThread
import com.lanvivio.soda.ui.filter.preview.source.FilterType
import com.lanvivio.soda.ui.photo.common.zoomlayout.ZoomLayout

class PhotoGLTView(
    private val ctx: Context,
    private val filterType: FilterType,
    private val imagePath: String,
    private val parentViewSize: Size,
    private var rotation: Int,
    private val stateListener: FilterPreviewContract.PreviewListener
) : FilterPreviewContract.BaseFilterPreviewView(ctx), FilterRenderThread.FilterRenderCallback, FilterGlRenderer.RenderCallback {

    private val tag = PhotoGLTView::class.java.simpleName

    private val handler = Handler(Looper.getMainLooper())

    private var controller: FilterGlRenderer? = null

    /**
     * ready turns true only inside onBitmapReady. Until then pendingFilter keeps just the most
     * recent filter passed to applyFilter.
     */
    private var ready = false
    private var pendingFilter: Filter? = null

    /**
     * Derived from the parent size, the image size and the current rotation. setRotation reassigns
     * it.
     */
    private var surfaceSize = computeSurfaceSize()
    /**
     * The render thread gets double each dimension of the surface, so a 540x960 surface requests
     * 1080x1920.
     */
    private val renderThread: FilterRenderThread = FilterRenderThread(imagePath, Size(surfaceSize.width * 2, surfaceSize.height * 2), this)

    init {
        renderThread.start()
    }

    /**
     * Can be reached from the render thread, so all view and renderer setup is moved to the main
     * thread. ready is set only after the controller exists, so the replayed pending filter
     * reaches it. The final setRotation then pushes the rotation and size to the renderer.
     */
    private fun onBitmapReady(bitmap: Bitmap) {
        dispatchOnMainThread {
            setEGLContextClientVersion(2);
            controller = FilterGlRenderer(bitmap, Point(surfaceSize.width, surfaceSize.height), filterType == FilterType.PHOTO)
            controller?.callback = this@PhotoGLTView
            setRenderer(controller)
            setRenderMode(RENDERMODE_WHEN_DIRTY)

            setLayoutParams(FrameLayout.LayoutParams(surfaceSize.width, surfaceSize.height).apply {
                gravity = Gravity.CENTER
            })

            stateListener.onSizeChanged(surfaceSize)
            ready = true
            pendingFilter?.let { applyFilter(it) }
            setRotation(rotation)
        }
    }

    /**
     * Queued so the renderer's clear and resize run on the GL thread rather than the caller's.
     */
    private fun updateRenderer(rotation: Int, width: Int, height: Int) {
        runGlEvent {
            controller?.apply {
                requestClear()
                setRotationAndSize(rotation, width, height)
            }
        }
    }

    /**
     * Exceptions thrown by queueEvent are logged and dropped instead of propagating to the caller.
     */
    private fun runGlEvent(runnable: Runnable) {
        try {
            queueEvent(runnable)
        } catch (e: Exception) {
            LogUtils.logError(tag, "queueEventRunnable: ", e)
        }
    }


    /**
     * A NullPointerException from the base surface callback is printed and swallowed so the view
     * keeps running.
     */
    override fun surfaceCreated(surfaceHolder: SurfaceTexture?) {
        try {
            super.surfaceCreated(surfaceHolder)
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
    }

    override fun surfaceDestroyed(surfaceHolder: SurfaceTexture?) {
        try {
            super.surfaceDestroyed(surfaceHolder)
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
    }

    override fun surfaceChanged(surfaceHolder: SurfaceTexture?, mode: Int, width: Int, height: Int) {
        try {
            super.surfaceChanged(surfaceHolder, mode, width, height)
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
    }

    override fun getWorkingImagePath(): String {
        return imagePath
    }

    override fun redraw() {
        if (controller != null) requestRender()
    }

    override fun getWorkingImageBitmap(): Bitmap? = null

    /**
     * For PHOTO the filter is applied on top of FilterManager.getOriginal() and the result is
     * handed to the controller. Every branch ends in requestRender.
     */
    override fun applyFilter(filter: Filter) {
        if (!ready) {
            pendingFilter = filter
        } else if (filterType == FilterType.PHOTO) {
            controller?.setFilter(FilterManager.getOriginal().applyFilter(filter))
        } else if (filterType == FilterType.HOME) {
            TODO("PhotoGLTView is not for HOME, Preview is deleted")
        }

        requestRender()
    }

    /**
     * A negative angle gets 360 added once, so -90 becomes 270. The new size is compared with the
     * old one, because an unchanged size triggers no re-layout.
     */
    fun setRotation(rotation: Int) {
        this.rotation = if (rotation < 0) {
            rotation + 360
        } else {
            rotation
        }

        val rotationSize = computeSurfaceSize()
        updateRenderer(this.rotation, rotationSize.width, rotationSize.height)

        if (rotationSize == surfaceSize) {
            //force redraw gl surface view
            requestRender()
        }

        val parent = parent
        if(parent is ZoomLayout) {
            setLayoutParams(FrameLayout.LayoutParams(rotationSize.width, rotationSize.height))
        }
        else if (parent is FrameLayout) {
            setLayoutParams(FrameLayout.LayoutParams(rotationSize.width, rotationSize.height).apply {
                gravity = Gravity.CENTER
            })

            // In a FrameLayout, an odd width at an even x nudges x by one pixel, so width 721 at x
            // 0 moves to x 1. The height and y follow the same rule.
            x = if (rotationSize.width % 2 == 1 && x.toInt() % 2 == 0) {
                x + 1
            } else {
                x
            }

            y = if (rotationSize.height % 2 == 1 && y.toInt() % 2 == 0) {
                y + 1
            } else {
                y
            }

        } else if (parent is ConstraintLayout) {
            // Only the horizontal edges are tied to the parent, which centres the view
            // horizontally.
            val param = ConstraintLayout.LayoutParams(rotationSize.width, rotationSize.height).apply {
                startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            }
            setLayoutParams(param)
        } else {
            LogUtils.logInfo(tag, "rotate : parent is not attached or not implemented")
        }

        // This is assigned last, so the comparison above still sees the previous size.
        surfaceSize = rotationSize
    }

    /**
     * Stops the loading thread and frees the renderer. The controller is null if no bitmap ever
     * arrived.
     */
    override fun release() {
        renderThread.interrupt()
        controller?.release()
    }

    /**
     * Called by the renderer after a frame, then forwarded to the listener on the main thread.
     */
    override fun onFrameRendered() {
        dispatchOnMainThread {
            stateListener.onReady()
        }
    }

    override fun onError() {
        notifyError("Rendering failed")
    }

    /**
     * A null bitmap goes down the same failure path with the default message.
     */
    override fun onLoaded(bitmap: Bitmap?) {
        if (bitmap != null) {
            onBitmapReady(bitmap)
        } else {
            onFailed("bitmap preparing failed")
        }
    }

    override fun onFailed(msg: String?) {
        notifyError(msg ?: "bitmap preparing failed")
    }

    override fun onResume() {
        controller?.apply {
            setFilterBypass(true)
            requestRender()
        }
    }

    override fun onPause() {
        controller?.apply {
            setFilterBypass(false)
            requestRender()
        }
    }

    /**
     * Passes the parent size, the image's stored size and the rotation to BitmapSizes and converts
     * the returned Point to a Size.
     */
    private fun computeSurfaceSize(): Size {
        val imageSize = BitmapSizes.getImageSize(imagePath)
        val result = BitmapSizes.calculateScaledPoint(parentViewSize.width, parentViewSize.height,
                imageSize.width, imageSize.height,
                rotation)
        return Size(result.x, result.y)
    }

    /**
     * Runs inline when already on the main looper, and otherwise posts to it, so listener
     * callbacks always happen on the main thread.
     */
    private fun dispatchOnMainThread(runnable: Runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run()
        } else {
            handler.post(runnable)
        }
    }

    private fun notifyError(msg: String) {
        dispatchOnMainThread {
            stateListener.onError(msg)
        }
    }
}
