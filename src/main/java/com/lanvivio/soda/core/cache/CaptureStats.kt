package com.lanvivio.soda.core.cache

import com.lanvivio.camera_common.util.PreferenceUtils
import com.lanvivio.soda.App

/**
 * Counts the pictures taken with the camera, kept across runs (prefs "CaptureStats").
 */
object CaptureStats {
    /**
     * Built on first use of CaptureStats, so App's context must exist by then.
     */
    private val prefs = PreferenceUtils.getPreferences(App.getAppContext(), "CaptureStats")

    /**
     * The lock keeps two captures in this process from reading the same count and losing an
     * increment.
     */
    @Synchronized
    fun recordCapture() {
        prefs.edit().putInt("capture_count", prefs.getInt("capture_count", 0) + 1).apply()
    }
}
