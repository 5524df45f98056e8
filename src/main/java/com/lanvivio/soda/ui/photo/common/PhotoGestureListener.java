/*
 * Maps gestures detected by the base handler to GestureEvent values and forwards each, with its
 * MotionEvent or events, to onGestureEvent on the activity field held by the base class. Instances
 * come only from the static factory. A NullPointerException raised while forwarding, as when no
 * activity is set, is caught in each handler, printed and logged, so the event is dropped instead
 * of escaping into touch dispatch.
 */
package com.lanvivio.soda.ui.photo.common;

import android.content.Context;
import android.view.MotionEvent;

import com.lanvivio.camera_common.util.LogUtils;
import com.lanvivio.soda.ui.base.BaseGestureHandler;

public class PhotoGestureListener extends BaseGestureHandler
{

    private static final String TAG = "g";

    public static PhotoGestureListener create(Context context, GestureListener gestureListener)
    {
        return new PhotoGestureListener(context, gestureListener);
    }

    /**
     * Private, so create is the only way to get an instance.
     */
    private PhotoGestureListener(Context context, GestureListener gestureListener)
    {
        super(context, gestureListener);
    }

    @Override
    public void onActionUp(MotionEvent motionevent)
    {
        try
        {
            // Up and press events carry a single MotionEvent, so the second argument is null.
            activity.onGestureEvent(GestureEvent.ON_ACTION_UP, motionevent, null);
            return;
        }
        catch (NullPointerException nullpointerexception)
        {
            // Reached only after a NullPointerException; control falls through to the error log
            // and the event is lost.
            nullpointerexception.printStackTrace();
        }
        LogUtils.logError(TAG, "onActionUp: Not created View");
        return;
    }

    @Override
    public void onPress(MotionEvent motionevent)
    {
        try
        {
            activity.onGestureEvent(GestureEvent.ON_SHOW_PRESS, motionevent, null);
            return;
        }
        catch (NullPointerException nullpointerexception)
        {
            nullpointerexception.printStackTrace();
        }
        LogUtils.logError(TAG, "onActionUp: Not created View");
        return;
    }

    @Override
    public void onSwipeHorizontalLeft(MotionEvent downEvent, MotionEvent moveEvent)
    {
        try
        {
            // Swipes pass the initial down event first and the current move event second.
            activity.onGestureEvent(GestureEvent.ON_SWIPE_LEFT, downEvent, moveEvent);
            return;
        }
        catch (NullPointerException nullpointerexception)
        {
            nullpointerexception.printStackTrace();
        }
        LogUtils.logError(TAG, "onActionUp: Not created View");
        return;
    }

    @Override
    public void onSwipeHorizontalRight(MotionEvent downEvent, MotionEvent moveEvent)
    {
        try
        {
            activity.onGestureEvent(GestureEvent.ON_SWIPE_RIGHT, downEvent, moveEvent);
            return;
        }
        catch (NullPointerException nullpointerexception)
        {
            nullpointerexception.printStackTrace();
        }
        LogUtils.logError(TAG, "onActionUp: Not created View");
        return;
    }
}
