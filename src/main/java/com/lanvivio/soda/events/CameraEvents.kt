/*
 * Sends camera-screen analytics under category "MA": each private object holds a code and an event
 * name, and each companion track method sends one object's fullName with a ParamValue Bundle
 * through EventSink.GroupEventSink's onEvent. Simple actions send ParamValue.IntOneParam. Focus,
 * exposure and sky read the current state from App.getHomeCamera() or FilterManager at call time
 * and map it to a parameter.
 */
package com.lanvivio.soda.events

import android.content.Context
import android.os.Bundle
import com.lanvivio.soda.App
import com.lanvivio.soda.effect.filters.FilterManager
import com.lanvivio.soda.analytics.EventSink
import com.lanvivio.soda.analytics.param.ParamValue
import com.lanvivio.soda.settings.CameraOptions

/**
 * Hands categoryId, code and name to AnalyticsEvent and returns code and name as categoryNo and
 * eventName; subclasses pass only code and name, so all of them keep the default category.
 */
sealed class CameraEvents(categoryId: String = "MA", private val code: String, private val name: String)
: AnalyticsEvent(categoryId, code, name) {

    override val categoryNo: String
        get() = code

    override val eventName: String
        get() = name

    private object Shoot: CameraEvents(code = "01", name = "Shoot")
    /**
     * Shares code "01" with Shoot, so only the name tells the two apart.
     */
    private object VolumeShoot: CameraEvents(code = "01", name = "Volume_Shoot")
    private object FocusSs: CameraEvents(code = "02", name = "Focus_SS")
    private object ExposureSs: CameraEvents(code = "03", name = "Exposure_SS")
    private object SkyButton: CameraEvents(code = "04", name = "Sky_button")
    private object SkySs: CameraEvents(code = "04", name = "Sky_SS")
    private object CameraView: CameraEvents(code = "05", name = "Camera_View")
    private object CameraExit: CameraEvents(code = "06", name = "Camera_Exit")

    companion object: EventSink.GroupEventSink {
        override fun onEvent(context: Context, event: String, result: Bundle) {
            super.onEvent(context, event, result)
        }

        fun trackShoot(context: Context) {
            this.onEvent(context, event = Shoot.fullName, result = ParamValue.IntOneParam.value)
        }

        fun trackVolumeShoot(context: Context) {
            this.onEvent(context, event = VolumeShoot.fullName, result = ParamValue.IntOneParam.value)
        }

        fun trackFocus(context: Context) {
            // Both Alignment values have a branch, so every call sends a flag: CENTER on,
            // NON_CENTER off.
            val param = when (App.getHomeCamera().alignment) {
                CameraOptions.Alignment.CENTER -> ParamValue.FlagParam.FlagOnParam
                CameraOptions.Alignment.NON_CENTER -> ParamValue.FlagParam.FlagOffParam
            }

            this.onEvent(context, event = FocusSs.fullName, result = param.value)
        }

        fun trackExposure(context: Context) {
            // Centers exposurePercent on 50 and moves 0.04 per point, so 75 gives 25 * 0.04 = 1.0
            // and 0 gives -2.0.
            val exposure = (App.getHomeCamera().exposurePercent - 50) * 0.04f
            // exposure offset rounded to one decimal place
            val adjust: Double = Math.round(exposure * 10.0) / 10.0
            // The bins cover every tenth from -2.0 to 2.0: 0.1 to 1.0 is PlusA, 1.1 to 2.0 PlusB,
            // -1.0 to -0.1 MinusB, -2.0 to -1.1 MinusA; an adjust beyond that range sends no
            // event.
            if (adjust == 0.0) {
                this.onEvent(context, event = ExposureSs.fullName, result = ParamValue.AdjustParam.DefaultAdjustParam.value)
            } else if (adjust >= 1.1 && adjust <= 2.0) {
                this.onEvent(context, event = ExposureSs.fullName, result = ParamValue.AdjustParam.PlusBParam.value)
            } else if (adjust >= 0.1 && adjust <= 1.0) {
                this.onEvent(context, event = ExposureSs.fullName, result = ParamValue.AdjustParam.PlusAParam.value)
            } else if (adjust >= -1.0 && adjust <= -0.1) {
                this.onEvent(context, event = ExposureSs.fullName, result = ParamValue.AdjustParam.MinusBParam.value)
            } else if (adjust >= -2.0 && adjust <= -1.1) {
                this.onEvent(context, event = ExposureSs.fullName, result = ParamValue.AdjustParam.MinusAParam.value)
            }
        }

        fun trackSkyButton(context: Context) {
            this.onEvent(context, event = SkyButton.fullName, result = ParamValue.IntOneParam.value)
        }

        fun trackSky(context: Context) {
            // Returns without sending anything when the selected filter pair's second element has
            // the nickname "Original".
            if (FilterManager.getBlossom().selectedFilter.second.nickname == "Original") return

            val param = if (App.getHomeCamera().filterParams.isEnabled) {
                ParamValue.ToggleParam.ToggleOffParam
            } else {
                ParamValue.ToggleParam.ToggleOnParam
            }
            this.onEvent(context, event = SkySs.fullName, result = param.value)
        }

        fun trackCameraView(context: Context) {
            this.onEvent(context, event = CameraView.fullName, result = ParamValue.IntOneParam.value)
        }

        fun trackCameraExit(context: Context) {
            this.onEvent(context, event = CameraExit.fullName, result = ParamValue.IntOneParam.value)
        }
    }
}
