/*
 * Sends synthetic touch sequences to the gesture handler that CameraGestureListener.create builds
 * for the app. It records each gesture type the handler passes to its callback, so the list shows
 * which flings were reported.
 */
package com.lanvivio.soda.ui.base;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.lanvivio.soda.ui.home.camera.CameraGestureListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class GestureTest {
    private final List<BaseGestureHandler.GestureEvent> events = new ArrayList<>();
    private final BaseGestureHandler handler = CameraGestureListener.create(RuntimeEnvironment.getApplication(),
            (type, first, second) -> events.add(type));

    @Test
    public void rightFlingsReachTheScreenAndUpFlingsDoNot() {
        // Down and left flings go through the camera screen in HomeCameraTest.
        fling(100, 600, 900, 650);
        // An 800 px upward fling with no sideways movement is expected to report nothing. The
        // first fling, 800 px right with 50 px of downward drift, is reported as a right swipe.
        fling(500, 1100, 500, 300);
        assertEquals(List.of(BaseGestureHandler.GestureEvent.ON_SWIPE_RIGHT), events);
    }

    /**
     * Each fling is a down event, a move at the midpoint 20 ms later and an up 40 ms after the
     * down, all sharing the same down time.
     */
    private void fling(float fromX, float fromY, float toX, float toY) {
        long down = SystemClock.uptimeMillis();
        handler.onTouch(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        handler.onTouch(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2, 0));
        handler.onTouch(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_UP, toX, toY, 0));
    }
}
