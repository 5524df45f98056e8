package com.lanvivio.camera_common.sensor;

/**
 * The side of the device that points up; LANDING when the device lies flat.
 */
public enum Orientation {
    /**
     * LifecycleHelper pairs LANDING with degrees -1.
     */
    LANDING,
    TOP,
    BOTTOM,
    LEFT,
    RIGHT
}
