package com.lanvivio.soda.ui.photo.common.zoomlayout;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A container whose children are zoomed and panned by a {@link ZoomEngine}: the first child is
 * the content, fitted and centred at zoom 1, and every touch given to onTouchEvent drives the
 * engine.
 */
public class ZoomLayout extends FrameLayout implements ZoomEngine.Listener {

    private final ZoomEngine engine;

    public ZoomLayout(Context context) {
        this(context, null);
    }

    public ZoomLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZoomLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        engine = new ZoomEngine(context, this);
    }

    public ZoomEngine getEngine() {
        return engine;
    }

    public float getRealZoom() {
        return engine.getRealZoom();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Read after super.onLayout, so the children's laid-out sizes are known.
        engine.setContainerSize(getWidth(), getHeight());
        View content = getChildAt(0);
        if (content != null) {
            // Only the first child sets the content size; every child gets the same transform.
            engine.setContentSize(content.getWidth(), content.getHeight());
            // Pushed on every layout even without a size change, because the translation is
            // computed from getLeft and getTop, which layout can change.
            onMatrixChanged(engine, engine.getMatrix());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch is consumed, including DOWN, so the rest of the gesture comes here.
        return engine.onTouchEvent(event);
    }

    /**
     * The matrix is applied to each child as scale and translation about its laid-out origin.
     */
    @Override
    public void onMatrixChanged(ZoomEngine engine, Matrix matrix) {
        float zoom = engine.getRealZoom();
        float x = engine.getPanX() * zoom;
        float y = engine.getPanY() * zoom;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setPivotX(0f);
            child.setPivotY(0f);
            child.setScaleX(zoom);
            child.setScaleY(zoom);
            // Subtracting the laid-out offset puts the origin at the matrix translation, e.g. left
            // 50 and translation 200 give translationX 150.
            child.setTranslationX(x - child.getLeft());
            child.setTranslationY(y - child.getTop());
        }
    }

    @Override
    public void onZoomEnd(ZoomEngine engine) {
    }
}
