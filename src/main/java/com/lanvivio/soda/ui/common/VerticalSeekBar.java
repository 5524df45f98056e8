/*
 * A seek bar laid out and drawn on its side. Measuring and sizing give the base class swapped
 * width and height, and drawing rotates the canvas. Touch handling maps the vertical position to
 * progress itself and reports to a listener kept here rather than in the base class.
 */
package com.lanvivio.soda.ui.common;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class VerticalSeekBar extends AppCompatSeekBar {

    private OnSeekBarChangeListener listener;

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        // The listener is not passed to super, so the base class never reports changes. Only
        // onTouchEvent calls it, and that method expects it to be set before the first touch.
        listener = l;
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // Re-runs the swapped size pass after each programmatic change, as the touch path also
        // does after every accepted value.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(Canvas c) {
        // Rotating by -90 and shifting by the height puts the start of the base bar at the bottom
        // edge and its end at the top.
        c.rotate(-90);
        c.translate(-getHeight(), 0);
        super.onDraw(c);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        // The top of the view is max and the bottom is 0. Example: max 100, height 400 and y 100
        // give 100 - 25 = 75. A touch below the view yields a negative value, which both branches
        // skip.
        int progress = getMax() - (int) (getMax() * event.getY() / getHeight());

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                listener.onStartTrackingTouch(this);
                if ((progress >= 0) && progress <= getMax()) {
                    super.setProgress(progress);
                    listener.onProgressChanged(this, progress, true);
                    onSizeChanged(getWidth(), getHeight(), 0, 0);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if ((progress >= 0) && progress <= getMax()) {
                    super.setProgress(progress);
                    listener.onProgressChanged(this, progress, true);
                    onSizeChanged(getWidth(), getHeight(), 0, 0);
                }
                break;
            case MotionEvent.ACTION_UP:
                listener.onStopTrackingTouch(this);
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
        }
        return true;
    }
}
