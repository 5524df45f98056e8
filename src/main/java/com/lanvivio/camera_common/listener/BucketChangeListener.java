package com.lanvivio.camera_common.listener;

/**
 * Receives a one-off trigger and a toggle carrying the new checked state.
 */
public interface BucketChangeListener {
    void onTriggered();
    void onToggled(boolean isChecked);
}
