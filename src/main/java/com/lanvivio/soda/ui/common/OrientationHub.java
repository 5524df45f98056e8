/*
 * A single shared hub that debounces orientation readings and sends the settled orientation to
 * listeners registered by integer id. Only a change in the accepted orientation triggers a
 * notification. It also watches the system auto-rotate setting and notifies every listener again
 * whenever that setting changes. getInstance creates the hub and registers the observer on first
 * use, and destroy unregisters the observer.
 */
package com.lanvivio.soda.ui.common;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.provider.Settings;

import com.lanvivio.camera_common.sensor.LifecycleHelper;
import com.lanvivio.camera_common.sensor.Orientation;
import com.lanvivio.camera_common.util.LogUtils;
import com.lanvivio.soda.App;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("ALL")
public class OrientationHub implements LifecycleHelper.OrientationSourceListener {

    private static final String TAG = "a";

    private static OrientationHub instance;
    /**
     * Keyed by an id the caller chooses. HashMap iteration gives no fixed notification order.
     */
    private Map<Integer, OrientationHub.OrientationListener> listeners = new HashMap<>();
    /**
     * The last raw reading, used only to count repeats. pendingOrientation is the accepted value
     * that listeners receive.
     */
    private Orientation currentOrientation = Orientation.LANDING;
    private Orientation pendingOrientation = Orientation.LANDING;
    private float degrees = 0f;
    private int stableCount = 0;
    private ContentObserver observer;
    private boolean rotationLocked;

    public static OrientationHub getInstance() {
        if (instance == null) {
            instance = new OrientationHub();
            instance.initRotationObserver();
        }
        return instance;
    }

    public void addListener(OrientationHub.OrientationListener listener, int id) {
        if (listener == null) {
            return;
        }
        // An id that is already present keeps its first listener. The listener passed in is still
        // called at once with the current state, so a new subscriber does not wait for the next
        // change.
        if (!hasListener(id)) {
            listeners.put(id, listener);
        }
        listener.onOrientationUpdate(pendingOrientation, degrees, rotationLocked);
    }

    public boolean removeListener(int id) {
        return listeners.remove(id) != null;
    }

    private boolean hasListener(Integer id) {
        return listeners.get(id) != null;
    }

    private void notifyListeners(Orientation orientation, float degrees) {
        for (Map.Entry<Integer, OrientationHub.OrientationListener> entry : listeners.entrySet()) {
            entry.getValue().onOrientationUpdate(orientation, degrees, rotationLocked);
        }
    }

    @Override
    public void onAccuracyChanged(Orientation orientation, int accuracy) {
    }

    @Override
    public void onOrientationChanged(Orientation orientation, float degrees) {
        // A degrees value of -1 is dropped before it can affect the repeat counter.
        if (degrees == -1.0f) {
            return;
        }

        // A new reading resets the count to 0 and each repeat adds one, so the third identical
        // reading in a row (count 2) is the first one accepted. Example: LEFT, LEFT, LEFT notifies
        // on the third call if LEFT was not already accepted, while LEFT, RIGHT, LEFT never does.
        if (currentOrientation != orientation) {
            currentOrientation = orientation;
            stableCount = 0;
        } else {
            stableCount++;
        }

        if (stableCount >= 2) {
            if (pendingOrientation != orientation) {
                pendingOrientation = orientation;
                // The angle is stored only together with an accepted change, so listeners see the
                // angle of the reading that completed it.
                this.degrees = degrees;
                notifyListeners(pendingOrientation, this.degrees);
            }
        }
    }

    private void initRotationObserver() {
        rotationLocked = isRotationLocked();
        LogUtils.logError(TAG, "initRotationObserver: " + rotationLocked);
        // The observer is built on the app's main handler, so onChange and the listener calls it
        // makes run on that handler's thread.
        observer = new ContentObserver(App.getMainHandler()) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                rotationLocked = isRotationLocked();
                notifyListeners(pendingOrientation, degrees);
                LogUtils.logError(TAG, "onChange: " + rotationLocked);
            }
        };
        App.getAppContext().getContentResolver()
                .registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), true, observer);
    }

    private boolean isRotationLocked() {
        // A setting value of 0 means auto-rotate is off and counts as locked. A missing setting
        // defaults to 0, so it also reads as locked.
        return 0 == Settings.System.getInt(App.getAppContext().getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 0);
    }

    public static void destroy() {
        if(instance != null){
            instance.unregisterObserver(App.getAppContext());
        } else {
            LogUtils.logInfo(TAG, "destroyListener: Failed to unregister RotationObserver !!!");
        }
    }

    /**
     * Unregister our listener to avoid leaks
     *
     * @param context The context
     */
    private void unregisterObserver(Context context) {
        LogUtils.logWarning(TAG, "unregisterMediaObserver: Thread is " + Thread.currentThread().getName());
        if (observer == null) {
            return;
        }
        context.getContentResolver().unregisterContentObserver(observer);
    }

    /**
     * Requires that a subscriber implements this interface to receive rotation
     * changes
     */
    public interface OrientationListener {

        /**
         * Called when the device's orientation changes.
         *
         * @param orientation The new {@link Orientation}.
         */
        void onOrientationUpdate(Orientation orientation, float degrees, boolean rotationLocked);
    }
}
