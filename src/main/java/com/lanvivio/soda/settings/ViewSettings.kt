/*
 * Keeps view settings in a singleton: fixed UI constants, plus an aspect ratio and filter-list
 * state read from the default_policy preferences. Those two values are loaded once, when the
 * object is initialized, and are written back only when save is called.
 */
package com.lanvivio.soda.settings

import com.lanvivio.camera_common.util.PreferenceUtils
import com.lanvivio.soda.App
import com.lanvivio.soda.effect.filters.FilterManager
import com.lanvivio.soda.settings.CameraOptions as UIConstant

object ViewSettings {
    val filterLimit = 50

    private val TAG = ViewSettings::class.java.simpleName
    private val prefs = PreferenceUtils.getPreferences(App.getAppContext(), "default_policy")

    val policy: UIConstant.OnOffState = UIConstant.OnOffState.OFF
    val closeMode: UIConstant.CloseMode = UIConstant.CloseMode.CLOSE
    val startPosition: UIConstant.StartPosition = UIConstant.StartPosition.ZERO
    val alignment: UIConstant.Alignment = UIConstant.Alignment.CENTER
    val overlayMode: UIConstant.OverlayMode = UIConstant.OverlayMode.OFF
    val backMode: UIConstant.BackMode = UIConstant.BackMode.BACK

    /**
     * Falls back to RATIO_FULL whenever loadAspectRatio finds no usable stored value.
     */
    var aspectRatio: UIConstant.AspectRatio = loadAspectRatio() ?: UIConstant.AspectRatio.RATIO_FULL
    var filterListState: UIConstant.EditMode = loadFilterListState()

    fun buildSkyOptions(): UIConstant.FilterParams {
        return when {
            // Both branches build an ON sky; only the Original filter adds disable().
            FilterManager.getBlossom().selectedFilter.second.type.isOriginal() -> UIConstant.FilterParams.createDefault().disable()

            else -> UIConstant.FilterParams.createDefault()
        }
    }

    fun save() {
        // The ordinal is what gets stored, so reordering AspectRatio changes what saved numbers
        // mean.
        prefs.edit().putInt("aspect_ratio", aspectRatio.ordinal).apply()
        prefs.edit().putBoolean("filter_list_open", filterListState.isOpen).apply()
    }

    private fun loadAspectRatio(): UIConstant.AspectRatio? {
        val ordinal = prefs.getInt("aspect_ratio", -1)

        return when {
            // -1 is the default for a missing key; for example, a stored 3 gives null and the
            // RATIO_FULL fallback, while a stored 1 gives values()[1].
            ordinal < 0 || 2 < ordinal -> null

            else -> UIConstant.AspectRatio.values()[ordinal]
        }
    }

    private fun loadFilterListState(): UIConstant.EditMode {
        return when {
            // The default is true, so a list state that was never saved starts as OPEN.
            prefs.getBoolean("filter_list_open", true) -> UIConstant.EditMode.OPEN

            else -> UIConstant.EditMode.CLOSE
        }
    }
}
