/*
 * Four user settings written to the "SettingInfo" preferences. That store is fetched once, when
 * the companion is first used, so App's context must exist by then.
 */
package com.lanvivio.soda.model

import android.content.SharedPreferences
import com.lanvivio.camera_common.util.PreferenceUtils
import com.lanvivio.soda.App

data class SettingConfig(
    var positionInfoSave: Boolean,
    var waterMarkSave: Boolean,
    var silentTakePicture: Boolean,
    var lastNoticeCheckDate: Long
) {
    companion object {
        private val preferences: SharedPreferences = PreferenceUtils.getPreferences(App.getAppContext(), "SettingInfo")

        fun getPreferences() = preferences
    }

    fun save() {
        // Kotlin's apply runs the puts on one editor and returns it. The trailing Editor.apply
        // then stores all four together, asynchronously.
        getPreferences().edit().apply {
            putBoolean("position", positionInfoSave)
            putBoolean("watermark_15", waterMarkSave)
            putBoolean("silentTakePicture", silentTakePicture)
            putLong("lastNoticeCheckDate", lastNoticeCheckDate)
        }.apply()
    }
}
