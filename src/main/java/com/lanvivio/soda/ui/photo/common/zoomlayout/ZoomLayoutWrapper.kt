/*
 * Wraps ZoomLayout so a photo can be pinched or double-tapped between 1x and 3x, starting at a fit
 * level of 1x with overscroll off. The view claims every touch in onInterceptTouchEvent and
 * returns false from onTouchEvent, so input reaches the engine through handleTouch. handleTouch
 * feeds the double-tap detector and hands events to the engine only for multi-finger touches or
 * when the photo is already zoomed. onMatrixChanged tracks the current and previous zoom, which
 * drive the double-tap choice and the at-fit checks. onZoomEnd delivers the callback of an
 * animated zoomToFit.
 */
package com.lanvivio.soda.ui.photo.common.zoomlayout

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Matrix
import android.support.v4.view.GestureDetectorCompat
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import kotlin.math.abs

@SuppressLint("ClickableViewAccessibility")
class ZoomLayoutWrapper : ZoomLayout, GestureDetector.OnDoubleTapListener {

    interface ZoomFinishListener {
        fun onZoomFinished()
    }

    private val tag = ZoomLayoutWrapper::class.java.simpleName

    private lateinit var gestureDetector: GestureDetectorCompat

    private var finishListener: ZoomFinishListener? = null
    /**
     * Set only while an animated zoomToFit is in flight, so zoom ends that happen while it is
     * clear do not call the listener.
     */
    private var pendingFinish = false

    private var minZoom = 1f
    private var maxZoom = 3f
    private var fitZoom = 1f

    /**
     * Mirrors engine.zoom and is refreshed in onMatrixChanged. previousZoom holds the value before
     * the latest change, so just after returning to fit it is usually still above fit.
     */
    private var currentZoom = fitZoom
    private var previousZoom = currentZoom

    constructor(context: Context) : super(context) {
        gestureDetector = GestureDetectorCompat(context, GestureDetector.SimpleOnGestureListener()).apply {
            setOnDoubleTapListener(this@ZoomLayoutWrapper)
        }

        Logger.setLevel(0)

        engine.setMinZoom(minZoom, ZoomEngine.TYPE_ZOOM)
        engine.setMaxZoom(maxZoom, ZoomEngine.TYPE_ZOOM)
        // Applied without animation, so the view starts at fit.
        engine.zoomTo(fitZoom, false)
        engine.setOverScrollHorizontal(false)
        engine.setOverScrollVertical(false)
        engine.setOverPinchable(true)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        gestureDetector = GestureDetectorCompat(context, GestureDetector.SimpleOnGestureListener()).apply {
            setOnDoubleTapListener(this@ZoomLayoutWrapper)
        }

        Logger.setLevel(0)

        engine.setMinZoom(minZoom, ZoomEngine.TYPE_ZOOM)
        engine.setMaxZoom(maxZoom, ZoomEngine.TYPE_ZOOM)
        engine.zoomTo(fitZoom, false)
        engine.setOverScrollHorizontal(false)
        engine.setOverScrollVertical(false)
        engine.setOverPinchable(true)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        gestureDetector = GestureDetectorCompat(context, GestureDetector.SimpleOnGestureListener()).apply {
            setOnDoubleTapListener(this@ZoomLayoutWrapper)
        }

        Logger.setLevel(0)

        engine.setMinZoom(minZoom, ZoomEngine.TYPE_ZOOM)
        engine.setMaxZoom(maxZoom, ZoomEngine.TYPE_ZOOM)
        engine.zoomTo(fitZoom, false)
        engine.setOverScrollHorizontal(false)
        engine.setOverScrollVertical(false)
        engine.setOverPinchable(true)
    }

    fun handleTouch(event: MotionEvent?): Boolean {
        gestureDetector.onTouchEvent(event)

        // One-finger events at fit zoom never reach the engine, so they cannot pan the photo,
        // while two fingers start a pinch even at fit.
        if ((event?.pointerCount?:0) > 1 || currentZoom != fitZoom) {
            super.onTouchEvent(event)
        }

        // The result is true exactly when the zoom is away from fit; a pinch starting at fit still
        // returns false.
        return !isAtFitZoom()
    }

    fun zoomToFit(listener: ZoomFinishListener?) {
        // Already at fit zoom, no animation runs and onZoomEnd never fires, so the listener is
        // called right away.
        if (currentZoom == fitZoom) {
            listener?.onZoomFinished()
            return
        }

        pendingFinish = true
        finishListener = listener

        // The zoom is animated, so onZoomEnd fires later and clears pendingFinish. A second call
        // before then replaces the stored listener.
        engine.zoomTo(fitZoom, true)
    }

    fun isAtFitZoom(): Boolean {
        return currentZoom == fitZoom
    }

    fun isAtHorizontalEdge(): Boolean {
        // include a small tolerance of 0.01
        val left = engine.panX
        // Example with width 1000 and realZoom 2: a panX of -250 gives an excess of 500, and 500 +
        // 1000 + 0.01 is not above 2000, so neither edge is reached. A panX of -500 gives 1000,
        // and 2000.01 > 2000, so the right edge is reached. At realZoom 1 with panX 0, both edge
        // checks are true.
        val excess = abs(left * realZoom)
        val isStuckOnLeft = excess < 0.01f
        val isStuckOnRight = excess + width + 0.01f > width * realZoom

        return isStuckOnLeft || isStuckOnRight
    }

    override fun onMatrixChanged(engine: ZoomEngine?, matrix: Matrix?) {
        super.onMatrixChanged(engine, matrix)

        previousZoom = currentZoom
        // A null engine keeps the last known zoom.
        currentZoom = engine?.zoom?:currentZoom
    }

    override fun onZoomEnd(engine: ZoomEngine?) {
        super.onZoomEnd(engine)

        if (pendingFinish) {
            pendingFinish = false
            finishListener?.onZoomFinished()
        }
    }

    override fun onDoubleTap(e: MotionEvent?): Boolean {
        e?:return false

        val next: Float

        // With min 1, fit 1 and max 3, a double tap at fit goes to 3 and any other zoom returns to
        // 1. The inner branches pick minZoom only when fit differs from min, or when fit equals
        // max.
        if (currentZoom == fitZoom) {
            next = when {
                previousZoom > fitZoom ->
                    if (fitZoom == minZoom) maxZoom else minZoom

                fitZoom == maxZoom -> minZoom
                else -> maxZoom
            }
        } else {
            next = fitZoom
        }

        // Zooming in is anchored at the tap position, while reaching fit or below uses zoomTo
        // without a point.
        if ( next <= fitZoom )
            engine.zoomTo(next, true)
        else
            engine.zoomToPoint(next, e.x, e.y, true)

        return false
    }

    override fun onDoubleTapEvent(e: MotionEvent?): Boolean {
        return false
    }

    /**
     * Intercepting every event keeps child views from receiving touches.
     */
    override fun onInterceptTouchEvent(event: MotionEvent?): Boolean {
        return true
    }

    override fun onSingleTapConfirmed(e: MotionEvent?): Boolean {
        return false
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return false
    }
}
