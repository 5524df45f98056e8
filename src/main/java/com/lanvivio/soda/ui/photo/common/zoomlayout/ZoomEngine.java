/*
 * Computes one matrix for a content shown in a container: scale by zoom times the fit scale, then
 * translate. setContainerSize and setContentSize supply the sizes, recompute the fit and
 * re-centre. onTouchEvent takes the touches, feeding the ScaleGestureDetector for pinches and
 * tracking the finger focus for drags. Gestures may go past the limits, and lifting the last
 * finger animates back inside them. Every new state passes through apply, which rebuilds the
 * matrix and tells the listener.
 */
package com.lanvivio.soda.ui.photo.common.zoomlayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.animation.AccelerateDecelerateInterpolator;

/**
 * Keeps the zoom and pan of a content inside a container as a matrix. At zoom 1 the content is
 * fitted inside the container and centred; a pinch scales it around the fingers, a drag pans it
 * within its bounds, and the zoom stays between a minimum and a maximum. Every change is reported
 * through onMatrixChanged; the end of a gesture or of an animation through onZoomEnd.
 */
public final class ZoomEngine implements ScaleGestureDetector.OnScaleGestureListener {

    /** Zoom relative to the fitted content (1 = fitted). */
    public static final int TYPE_ZOOM = 0;
    /** Zoom as the real scale of the content (1 = content pixels). */
    public static final int TYPE_REAL_ZOOM = 1;

    public interface Listener {
        void onMatrixChanged(ZoomEngine engine, Matrix matrix);

        void onZoomEnd(ZoomEngine engine);
    }

    private static final long ANIMATION_DURATION = 280;
    /** How far a pinch or a drag may go past the limits before it springs back. */
    private static final float OVER_PINCH = 0.1f;
    /**
     * Measured as a share of the container side: for example, 0.1 of a 1080-pixel width allows 108
     * pixels.
     */
    private static final float OVER_SCROLL = 0.1f;

    private static final Logger LOG = Logger.forTag(ZoomEngine.class.getSimpleName());

    private final Listener listener;
    private final ScaleGestureDetector scaleDetector;
    private final Matrix matrix = new Matrix();

    private float containerWidth;
    private float containerHeight;
    private float contentWidth;
    private float contentHeight;
    /**
     * Scale that fits the content inside the container; the zoom is relative to it.
     */
    private float baseZoom = 1f;

    /**
     * transX and transY are the matrix translation in container pixels.
     */
    private float zoom = 1f;
    private float transX;
    private float transY;

    private float minZoom = 1f;
    private int minZoomType = TYPE_ZOOM;
    private float maxZoom = 2.5f;
    private int maxZoomType = TYPE_ZOOM;
    private boolean overScrollHorizontal = true;
    private boolean overScrollVertical = true;
    private boolean overPinchable = true;

    private boolean dragging;
    /**
     * Last focus of the fingers. Drags move by the difference from it, and settle zooms around it.
     */
    private float lastX;
    private float lastY;
    private ValueAnimator animator;

    public ZoomEngine(Context context, Listener listener) {
        this.listener = listener;
        scaleDetector = new ScaleGestureDetector(context, this);
        scaleDetector.setQuickScaleEnabled(false);
    }

    public void setContainerSize(float width, float height) {
        // An unchanged size returns early, so a repeated call does not cancel a running animation.
        if (width == containerWidth && height == containerHeight) return;
        containerWidth = width;
        containerHeight = height;
        onSizeChanged();
    }

    public void setContentSize(float width, float height) {
        if (width == contentWidth && height == contentHeight) return;
        contentWidth = width;
        contentHeight = height;
        onSizeChanged();
    }

    public void setMinZoom(float zoom, int type) {
        minZoom = zoom;
        minZoomType = type;
    }

    public void setMaxZoom(float zoom, int type) {
        maxZoom = zoom;
        maxZoomType = type;
    }

    public void setOverScrollHorizontal(boolean overScroll) {
        overScrollHorizontal = overScroll;
    }

    public void setOverScrollVertical(boolean overScroll) {
        overScrollVertical = overScroll;
    }

    public void setOverPinchable(boolean overPinchable) {
        this.overPinchable = overPinchable;
    }

    /** Zoom relative to the fitted content. */
    public float getZoom() {
        return zoom;
    }

    /** Scale applied to the content. */
    public float getRealZoom() {
        return zoom * baseZoom;
    }

    /** Horizontal pan in content units (the matrix translation divided by the real zoom). */
    public float getPanX() {
        return transX / getRealZoom();
    }

    public float getPanY() {
        return transY / getRealZoom();
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public void zoomTo(float zoom, boolean animate) {
        zoomToPoint(zoom, containerWidth / 2f, containerHeight / 2f, animate);
    }

    /**
     * Zooms keeping the container point (x, y) over the same content point.
     */
    public void zoomToPoint(float zoom, float x, float y, boolean animate) {
        LOG.i("zoomToPoint", zoom, x, y, animate);
        // Example: fitted 1080-pixel-wide content at zoom 1 with transX 0, zoomed to 3 at x 540,
        // gives ratio 3 and endX 540 − 540 × 3 = −1080. That lies inside the allowed range of
        // −2160 to 0 for the 3240-pixel width.
        float endZoom = clamp(zoom, minZoom(), maxZoom());
        float ratio = endZoom / this.zoom;
        float endX = clampTranslation(x - (x - transX) * ratio, containerWidth, contentWidth * endZoom * baseZoom, 0f);
        float endY = clampTranslation(y - (y - transY) * ratio, containerHeight, contentHeight * endZoom * baseZoom, 0f);
        if (animate) {
            animateTo(endZoom, endX, endY);
        } else {
            cancelAnimation();
            apply(endZoom, endX, endY);
        }
    }

    /**
     * Takes every touch of a gesture: pinches zoom, drags pan, and lifting the last finger brings
     * the zoom and the pan back inside their limits. A running zoom animation is let finish;
     * touches meanwhile move nothing.
     */
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        scaleDetector.onTouchEvent(event);

        // Focus of the fingers that stay down.
        int skip = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float sumX = 0f;
        float sumY = 0f;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i == skip) continue;
            sumX += event.getX(i);
            sumY += event.getY(i);
            count++;
        }
        float focusX = count == 0 ? lastX : sumX / count;
        float focusY = count == 0 ? lastY : sumY / count;

        switch (action) {
            case MotionEvent.ACTION_MOVE:
                // A move pans only after an earlier event of the gesture has set lastX and lastY,
                // and not while an animation runs.
                if (dragging && animator == null) {
                    pan(focusX - lastX, focusY - lastY);
                }
                dragging = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // A running animation already ends inside the limits, so settling is only needed
                // without one.
                if (animator == null) settle();
                break;
            default:
                // Down and pointer changes only record the focus, so the next move pans from
                // there.
                dragging = true;
                break;
        }
        lastX = focusX;
        lastY = focusY;
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        if (animator != null) return true;
        float min = minZoom();
        float max = maxZoom();
        // With over-pinch the range widens by a tenth of its span, so 1 to 3 becomes 0.8 to 3.2;
        // settle brings the zoom back afterwards.
        if (overPinchable) {
            float over = (max - min) * OVER_PINCH;
            min -= over;
            max += over;
        }
        float newZoom = clamp(zoom * detector.getScaleFactor(), min, max);
        float ratio = newZoom / zoom;
        float x = detector.getFocusX();
        float y = detector.getFocusY();
        // The translation is not clamped here, so a pinch can move the content past its edges
        // until the gesture ends.
        apply(newZoom, x - (x - transX) * ratio, y - (y - transY) * ratio);
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    private void onSizeChanged() {
        if (containerWidth > 0 && containerHeight > 0 && contentWidth > 0 && contentHeight > 0) {
            // Example: a 4000 by 3000 content in a 1080 by 1920 container gives min(0.27, 0.64) =
            // 0.27. At zoom 1 it shows 1080 by 810 and is centred with transY (1920 − 810) / 2 =
            // 555. Without all four sizes the fit is 1.
            baseZoom = Math.min(containerWidth / contentWidth, containerHeight / contentHeight);
        } else {
            baseZoom = 1f;
        }
        // The zoom is kept, and only the translation is fitted to the new sizes, with no
        // overscroll.
        cancelAnimation();
        float real = getRealZoom();
        apply(zoom, clampTranslation(transX, containerWidth, contentWidth * real, 0f),
                clampTranslation(transY, containerHeight, contentHeight * real, 0f));
    }

    private void pan(float dx, float dy) {
        float real = getRealZoom();
        // Overscroll per axis is a tenth of the container side, or none when it is turned off for
        // that axis.
        float overX = overScrollHorizontal ? containerWidth * OVER_SCROLL : 0f;
        float overY = overScrollVertical ? containerHeight * OVER_SCROLL : 0f;
        apply(zoom, clampTranslation(transX + dx, containerWidth, contentWidth * real, overX),
                clampTranslation(transY + dy, containerHeight, contentHeight * real, overY));
    }

    private void settle() {
        // Zoom and translation are clamped around the last focus with no overscroll. When nothing
        // moves, onZoomEnd is reported at once; otherwise it comes after the animation.
        float endZoom = clamp(zoom, minZoom(), maxZoom());
        float ratio = endZoom / zoom;
        float real = endZoom * baseZoom;
        float endX = clampTranslation(lastX - (lastX - transX) * ratio, containerWidth, contentWidth * real, 0f);
        float endY = clampTranslation(lastY - (lastY - transY) * ratio, containerHeight, contentHeight * real, 0f);
        if (endZoom == zoom && endX == transX && endY == transY) {
            listener.onZoomEnd(this);
        } else {
            animateTo(endZoom, endX, endY);
        }
    }

    private void animateTo(final float endZoom, final float endX, final float endY) {
        cancelAnimation();
        final float startZoom = zoom;
        final float startX = transX;
        final float startY = transY;
        final ValueAnimator animation = ValueAnimator.ofFloat(0f, 1f);
        animation.setDuration(ANIMATION_DURATION);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.addUpdateListener(a -> {
            // The eased fraction from 0 to 1 moves the zoom and both translations together in a
            // straight line from start to end.
            float f = (float) a.getAnimatedValue();
            apply(startZoom + (endZoom - startZoom) * f, startX + (endX - startX) * f, startY + (endY - startY) * f);
        });
        animation.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator a) {
                // A cancelled animator still gets onAnimationEnd afterwards; this flag keeps
                // onZoomEnd from being reported for it.
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator a) {
                // The field is cleared only while it still holds this animation, so a newer one
                // started meanwhile is kept.
                if (animator == animation) animator = null;
                if (!cancelled) listener.onZoomEnd(ZoomEngine.this);
            }
        });
        animator = animation;
        animation.start();
    }

    private void cancelAnimation() {
        if (animator != null) {
            ValueAnimator running = animator;
            // Cleared before cancel(), so the old animation's end callback sees a different
            // animator and leaves the field alone.
            animator = null;
            running.cancel();
        }
    }

    private void apply(float zoom, float x, float y) {
        this.zoom = zoom;
        transX = x;
        transY = y;
        float real = getRealZoom();
        matrix.reset();
        // Scale first and translate second, so a content point p lands at p × real + trans in the
        // container.
        matrix.postScale(real, real);
        matrix.postTranslate(transX, transY);
        listener.onMatrixChanged(this, matrix);
    }

    private float minZoom() {
        // A real-zoom limit is turned into a fit-relative one. Example: with a fit of 0.5, a real
        // maximum of 2 allows zoom 4.
        return minZoomType == TYPE_REAL_ZOOM ? minZoom / baseZoom : minZoom;
    }

    private float maxZoom() {
        return maxZoomType == TYPE_REAL_ZOOM ? maxZoom / baseZoom : maxZoom;
    }

    /**
     * Content smaller than the container is centred; larger content keeps its edges outside the
     * container, give or take the allowed overscroll.
     */
    private static float clampTranslation(float translation, float container, float content, float over) {
        if (content <= container) {
            return (container - content) / 2f;
        }
        // Example: a 1080 container and 2160 content with no overscroll allow translations from
        // −1080 to 0.
        return clamp(translation, container - content - over, over);
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
