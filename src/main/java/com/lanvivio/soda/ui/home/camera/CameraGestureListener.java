/*
 * Passes the tap and three swipe gestures (right, left and down) from the base handler on to the
 * listener given at creation, each tagged with its GestureEvent. A tap sends one event, with null
 * as the second; a swipe sends both the down event and the current one. A NullPointerException
 * from delivery is caught and logged, so the gesture is dropped and nothing is thrown. Instances
 * are made only through create, because the constructor is private.
 */
package com.lanvivio.soda.ui.home.camera;

import android.content.Context;
import android.view.MotionEvent;

import com.lanvivio.camera_common.util.LogUtils;
import com.lanvivio.soda.ui.base.BaseGestureHandler;

/**
 *  View gesture handler. Implements and overrides {@link BaseGestureHandler}
 *
 */
public class CameraGestureListener extends BaseGestureHandler {

    private static final String TAG = "o";

    /**
     * The only way to build this handler, since the constructor is private; the listener is handed
     * to the base class, which keeps it as activity.
     */
    public static CameraGestureListener create(Context context,
                                                 BaseGestureHandler.GestureListener listener){
        return new CameraGestureListener(context, listener);
    }

    private CameraGestureListener(Context context, BaseGestureHandler.GestureListener activity ) {
        super(context, activity);
    }

    @Override
    public void onTap(MotionEvent motionEvent) {
        try {
            // A tap has no second event, so null fills that slot.
            activity.onGestureEvent(BaseGestureHandler.GestureEvent.ON_SINGLE_TAB_UP, motionEvent, null);
        } catch (NullPointerException e) {
            // This catch covers a null activity and any NullPointerException raised inside
            // onGestureEvent; either way the gesture is lost and only logged.
            e.printStackTrace();
            LogUtils.logError(TAG, "onSingleTapUp: Not created View");
        }
    }

    @Override
    public void onSwipeHorizontalRight(MotionEvent downMotionEvent, MotionEvent currentMotionEvent){

        /* Handle right swipe gesture */
        try {
            // Swipes pass the down event where the gesture began and the event that ended it, so
            // the listener gets both points.
            activity.onGestureEvent(BaseGestureHandler.GestureEvent.ON_SWIPE_RIGHT, downMotionEvent, currentMotionEvent);
        } catch (NullPointerException e) {
            e.printStackTrace();
            LogUtils.logError(TAG, "onSingleTapUp: Not created View");
        }

    }

    @Override
    public void onSwipeHorizontalLeft(MotionEvent downMotionEvent, MotionEvent currentMotionEvent){
        /* Handle left swipe gesture */
        try {
            activity.onGestureEvent(BaseGestureHandler.GestureEvent.ON_SWIPE_LEFT, downMotionEvent, currentMotionEvent);
        } catch (NullPointerException e) {
            e.printStackTrace();
            LogUtils.logError(TAG, "onSingleTapUp: Not created View");
        }
    }

    @Override
    public void onSwipeVerticalDown(MotionEvent downMotionEvent, MotionEvent currentMotionEvent){
        /* Handle bottom swipe gesture */
        try {
            activity.onGestureEvent(BaseGestureHandler.GestureEvent.ON_SWIPE_BOTTOM, downMotionEvent, currentMotionEvent);
        } catch (NullPointerException e) {
            e.printStackTrace();
            LogUtils.logError(TAG, "onSingleTapUp: Not created View");
        }
    }

}
