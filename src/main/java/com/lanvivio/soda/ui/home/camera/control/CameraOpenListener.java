/*
 * Callback through which camera readiness is reported to the creator of the state callback.
 */
package com.lanvivio.soda.ui.home.camera.control;

public interface CameraOpenListener {

    void onCameraOpened();
}
