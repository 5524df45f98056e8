/*
 * Turns gesture detector callbacks into calls on one GestureCallback: a tap, a shown press, or a
 * fling sorted by its dominant axis into one of four swipe directions. A down near the top edge is
 * reported as unhandled, and flings below the distance and speed thresholds are ignored.
 */
package com.lanvivio.soda.ui.common;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class GestureDispatcher extends GestureDetector.SimpleOnGestureListener {
    private static final String TAG = "b";

    public interface GestureCallback{
        void onTap(MotionEvent event);
        void onPress(MotionEvent event);
        void onSwipeHorizontalRight(MotionEvent e1, MotionEvent e2);
        void onSwipeHorizontalLeft(MotionEvent e1, MotionEvent e2);
        void onSwipeVerticalUp(MotionEvent e1, MotionEvent e2);
        void onSwipeVerticalDown(MotionEvent e1, MotionEvent e2);
    }

    // return statuses
    private static final boolean EVENT_CONSUMED = true;

    private GestureCallback callback;

    public GestureDispatcher(GestureCallback callback){
        this.callback = callback;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returns false for a down whose y lies in 0..100 pixels and true otherwise. For example,
        // y = 60 gives false and y = 250 gives true.
        return !(0f <= e.getY() && e.getY() <= 100f);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean result = false;
        try {
            float diffY = e2.getY() - e1.getY();
            float diffX = e2.getX() - e1.getX();
            // The larger displacement picks the axis, and both that displacement and the velocity
            // along the same axis must exceed 300. Example: diffX = -420, diffY = 90 and velocityX
            // = -1200 give a left swipe.
            if (Math.abs(diffX) > Math.abs(diffY)) {
                if (Math.abs(diffX) > 300 && Math.abs(velocityX) > 300) {
                    if (diffX > 0) {
                        callback.onSwipeHorizontalRight(e1, e2);
                    } else {
                        callback.onSwipeHorizontalLeft(e1, e2);
                    }
                    result = true;
                }
            } else if (Math.abs(diffY) > 300 && Math.abs(velocityY) > 300) {
                // Screen y grows downwards, so a positive difference is a swipe down.
                if (diffY > 0) {
                    callback.onSwipeVerticalDown(e1, e2);
                } else {
                    callback.onSwipeVerticalUp(e1, e2);
                }
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        callback.onPress(e);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        callback.onTap(e);
        return EVENT_CONSUMED;
    }
}
