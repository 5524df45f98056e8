/*
 * Turns raw touch events into gesture callbacks. Each event first goes to onActionUp if it is an
 * up action, and then to a GestureDetectorCompat. The detector drives a GestureDispatcher that
 * calls this handler's tap, press and swipe methods. Those methods do nothing here and are meant
 * to be overridden. The stored GestureListener lets subclasses report GestureEvent values onward.
 */
package com.lanvivio.soda.ui.base;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.view.MotionEvent;

import com.lanvivio.soda.ui.common.GestureDispatcher;

public abstract class BaseGestureHandler implements GestureDispatcher.GestureCallback {
    private static final String TAG = "c";
    private GestureDetectorCompat detector;
    protected GestureListener activity;

    public BaseGestureHandler(Context context, GestureListener activity) {
        this.activity = activity;
        detector = new GestureDetectorCompat(context,
                new GestureDispatcher(this));
    }

    @Override public void onTap(MotionEvent event) { }

    @Override public void onPress(MotionEvent event) { }

    @Override public void onSwipeHorizontalRight(MotionEvent downEvent, MotionEvent moveEvent) { }

    @Override public void onSwipeHorizontalLeft(MotionEvent downEvent, MotionEvent moveEvent) { }

    @Override public void onSwipeVerticalUp(MotionEvent downEvent, MotionEvent moveEvent) { }

    @Override public void onSwipeVerticalDown(MotionEvent downEvent, MotionEvent moveEvent) { }

    public boolean onTouch(MotionEvent event) {
        // onActionUp runs before the detector sees the up event.
        if (event.getAction() == MotionEvent.ACTION_UP)
            onActionUp(event);
        // The result tells the caller whether the detector consumed the event.
        return detector.onTouchEvent(event);
    }

    public void onActionUp(MotionEvent event) { }

    /**
     * Event types descriptions
     */
    public enum GestureEvent {
        /**
         * Action up event
         */
        ON_ACTION_UP,
        ON_SHOW_PRESS,
        ON_SINGLE_TAB_UP,
        ON_SWIPE_RIGHT,
        ON_SWIPE_LEFT,
        ON_SWIPE_TOP,
        ON_SWIPE_BOTTOM
    }

    public interface GestureListener {
        boolean onGestureEvent(GestureEvent type, MotionEvent firstEvent, MotionEvent secondEvent);
    }
}
