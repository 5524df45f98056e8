/*
 * Listens for orientation callbacks and keeps one rotation angle in 90-degree steps. Each new
 * angle is chosen from the previous one, so a turn continues without jumping back where the
 * branches allow it. After every callback, whatever orientation arrived, the angle is cast to int
 * and written to the shared SkyConfig instance, and the second callback value is written as tilt.
 */
package com.lanvivio.soda.ui.common;

import com.lanvivio.camera_common.sensor.LifecycleHelper;
import com.lanvivio.camera_common.sensor.Orientation;
import com.lanvivio.soda.cache.SkyConfig;

/**
 * Follows the orientation with an angle that moves in 90-degree steps within -360..360. It pushes
 * the angle, a negative one turned by a full turn, and the second callback value as tilt to
 * SkyConfig.
 */
public class AppState implements LifecycleHelper.OrientationSourceListener {
    private static final String TAG = "c";

    /**
     * Last chosen angle. It stays within -360..360 because every branch assigns one of the listed
     * values.
     */
    private float degrees;

    public static AppState create(){
        AppState state = new AppState();
        state.degrees = 0f;
        return state;
    }

    @Override
    public void onAccuracyChanged(Orientation orientation, int accuracy) {
    }

    @Override
    public void onOrientationChanged(Orientation orientation, float scale) {
        // Orientations outside these four cases keep the previous angle, but it is still pushed
        // below. Example: RIGHT gives 90, BOTTOM then gives 180, LEFT from 180 gives 270 and TOP
        // from 270 gives 360, one sweep with no jump back.
        switch (orientation){
            case RIGHT:
                if(degrees == 0f){
                    degrees = 90f;
                } else if(degrees == -180f){
                    degrees = -270f;
                } else if(degrees == 180f){
                    degrees = 90;
                } else {
                    degrees = 90f;
                }
                break;
            case LEFT:
                if(degrees == 0f){
                    degrees = -90f;
                } else if(degrees == -180f){
                    degrees = -90f;
                } else if(degrees == 180f){
                    degrees = 270f;
                } else {
                    degrees = -90f;
                }
                break;
            case BOTTOM:
                if(degrees == 90f){
                    degrees = 180f;
                } else if(degrees == -90f){
                    degrees = -180f;
                } else if(degrees == 270f){
                    degrees = 180f;
                } else if(degrees == -270f){
                    degrees = -180f;
                } else {
                    degrees = 180f;
                }
                break;
            case TOP:
                // Only the angles next to a full turn move on to plus or minus 360, and any other
                // angle returns to 0. A later RIGHT from 360 falls to the else branch and gives
                // 90.
                if(degrees == 270f){
                    degrees = 360f;
                } else if(degrees == -270f){
                    degrees = -360f;
                } else {
                    degrees = 0f;
                }
                break;
        }
        SkyConfig.instance.setNormalizedAngle((int)degrees);
        SkyConfig.instance.setTilt(scale);
    }
}
