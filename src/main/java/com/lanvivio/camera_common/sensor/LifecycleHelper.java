package com.lanvivio.camera_common.sensor;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Listens to the accelerometer while a listener is registered and turns each reading into the
 * side of the device that points up and its tilt in degrees (0 upright, 90 with the left side up,
 * -1 when the device lies flat).
 */
public class LifecycleHelper implements SensorEventListener {
    private static LifecycleHelper instance;

    private final SensorManager sensorManager;
    private final Sensor sensor;
    private OrientationSourceListener listener;
    /**
     * Stays LANDING until the first reading, and onAccuracyChanged can report it before then.
     */
    private Orientation orientation = Orientation.LANDING;

    /**
     * The helper shared by the whole app.
     */
    public static LifecycleHelper getInstance(Context context) {
        if (instance == null) {
            // Holds the application context, so the shared instance keeps no activity reachable.
            instance = new LifecycleHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * A helper of the activity's own, registered and released with its resume and pause.
     */
    public static LifecycleHelper create(Activity activity) {
        return new LifecycleHelper(activity);
    }

    private LifecycleHelper(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    public void register(OrientationSourceListener listener) {
        // Unregistering first means a second register call never doubles the registration, and the
        // old listener stops getting readings.
        unregister();
        this.listener = listener;
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void unregister() {
        sensorManager.unregisterListener(this);
        listener = null;
    }

    public void resume(OrientationSourceListener listener) {
        register(listener);
    }

    public void pause() {
        unregister();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (listener == null) return;
        // At rest the values point away from gravity; the negation gives gravity's direction.
        float x = -event.values[0];
        float y = -event.values[1];
        float z = -event.values[2];
        float degrees = -1f;
        orientation = Orientation.LANDING;
        // The side that is up is known only while the device stands at least about 30 degrees
        // off the flat.
        if ((x * x + y * y) * 4 >= z * z) {
            // Upright, y is -9.8 and x is 0, so atan2 gives 90 and degrees is 0. Left side up, x
            // is 9.8, atan2 gives 0 and degrees is 90.
            degrees = 90f - (float) Math.toDegrees(Math.atan2(-y, x));
            // Java's % keeps the sign, so 360 is added before wrapping into 0..359. For example,
            // -30.4 rounds to -30 and becomes 330.
            degrees = ((Math.round(degrees) % 360) + 360) % 360;
            orientation = toOrientation(degrees);
        }
        // Called on every reading, even when the side is unchanged.
        listener.onOrientationChanged(orientation, degrees);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // Reports the last known side, which is LANDING before any reading.
        if (listener != null) listener.onAccuracyChanged(orientation, accuracy);
    }

    private static Orientation toOrientation(float degrees) {
        // Each side spans 90 degrees centred on 0, 90, 180 or 270. From 315 up to 359 wraps to
        // TOP.
        if (degrees >= 315 || degrees < 45) return Orientation.TOP;
        if (degrees < 135) return Orientation.LEFT;
        if (degrees < 225) return Orientation.BOTTOM;
        return Orientation.RIGHT;
    }

    public interface OrientationSourceListener {
        void onAccuracyChanged(Orientation orientation, int accuracy);

        /**
         * @param degrees the tilt from upright, or -1 when the device lies flat
         */
        void onOrientationChanged(Orientation orientation, float degrees);
    }
}
