/*
 * Ties an ImageView to a ZoomEngine. The view's size and its drawable's intrinsic size go to the
 * engine, touches go to the engine and to a double-tap detector, and each matrix the engine
 * reports becomes the image matrix. All of this takes effect only after setScaleEnabled(true),
 * which switches the view to a matrix scale type.
 */
package com.lanvivio.soda.ui.photo.common.pager;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.lanvivio.soda.ui.photo.common.zoomlayout.ZoomEngine;

/**
 * The photo of a pager page. While scaling is enabled the photo is fitted and centred, and can be
 * zoomed by pinching or double tapping and panned while zoomed; the pager swipes only while the
 * photo is at its fitted size.
 */
public class PhotoImageView extends AppCompatImageView implements ZoomEngine.Listener {

    private static final float MAX_ZOOM = 3f;

    private final ZoomEngine engine;
    private final GestureDetector doubleTapDetector;
    private boolean scaleEnabled;

    public PhotoImageView(Context context) {
        this(context, null);
    }

    public PhotoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Zoom 1 is the fitted photo and 3 is its limit, both relative to the fit. Overscroll is
        // off, so a pan stops at the photo's edges.
        engine = new ZoomEngine(context, this);
        engine.setMinZoom(1f, ZoomEngine.TYPE_ZOOM);
        engine.setMaxZoom(MAX_ZOOM, ZoomEngine.TYPE_ZOOM);
        engine.setOverScrollHorizontal(false);
        engine.setOverScrollVertical(false);
        doubleTapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A zoomed photo goes back to the fit; a fitted one zooms to 3, keeping the tapped
                // point under the finger.
                engine.zoomToPoint(engine.getZoom() > 1f ? 1f : MAX_ZOOM, e.getX(), e.getY(), true);
                return true;
            }
        });
    }

    public void setScaleEnabled(boolean scaleEnabled) {
        this.scaleEnabled = scaleEnabled;
        if (scaleEnabled) {
            setScaleType(ScaleType.MATRIX);
            updateSizes();
            setImageMatrix(engine.getMatrix());
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The super constructor sets the first image before the engine exists.
        if (engine != null) updateSizes();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateSizes();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!scaleEnabled) {
            return super.onTouchEvent(event);
        }
        doubleTapDetector.onTouchEvent(event);
        engine.onTouchEvent(event);
        if (getParent() != null) {
            // While two fingers are down or the photo is zoomed, the pager may not take the
            // gesture. A one-finger drag on the fitted photo is left to it, so the pager can
            // swipe.
            getParent().requestDisallowInterceptTouchEvent(event.getPointerCount() > 1 || engine.getZoom() > 1f);
        }
        return true;
    }

    @Override
    public void onMatrixChanged(ZoomEngine engine, Matrix matrix) {
        if (scaleEnabled) {
            setImageMatrix(matrix);
        }
    }

    @Override
    public void onZoomEnd(ZoomEngine engine) {
    }

    /**
     * A drawable without an intrinsic size reports -1, which the engine treats as no content,
     * keeping its fit scale at 1.
     */
    private void updateSizes() {
        Drawable drawable = getDrawable();
        engine.setContainerSize(getWidth(), getHeight());
        if (drawable != null) {
            engine.setContentSize(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
    }
}
