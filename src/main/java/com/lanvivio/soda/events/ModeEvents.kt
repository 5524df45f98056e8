/*
 * Reports two mode settings under category "TO" through EventSink.ClipEventSink: which camera is
 * in use and the screen orientation. trackCameraMode reads App.getHomeCamera() and trackScreenMode
 * reads SkyConfig.angle. Both send the event's fullName with the chosen ParamValue's Bundle.
 */
package com.lanvivio.soda.events

import android.content.Context
import android.os.Bundle
import com.lanvivio.soda.App
import com.lanvivio.soda.cache.SkyConfig
import com.lanvivio.soda.analytics.EventSink
import com.lanvivio.soda.analytics.param.ParamValue
import com.lanvivio.soda.settings.CameraOptions

sealed class ModeEvents(categoryId: String = "TO", private val code: String, private val name: String)
: AnalyticsEvent(categoryId, code, name) {

    override val categoryNo: String
        get() = code

    override val eventName: String
        get() = name

    private object CameraModeSs: ModeEvents(code = "01", name = "Camera_Mode_SS")
    private object ScreenModeSs: ModeEvents(code = "02", name = "Screen_Mode_SS")


    companion object: EventSink.ClipEventSink {
        override fun onEvent(context: Context, event: String, result: Bundle) {
            super.onEvent(context, event, result)
        }

        fun trackCameraMode(context: Context) {
            // BACK sends ModeZeroParam and FRONT sends ModeOneParam; the exhaustive when means
            // every call sends one of them.
            val param = when (App.getHomeCamera().backMode) {
                CameraOptions.BackMode.BACK -> ParamValue.ModeParam.ModeZeroParam
                CameraOptions.BackMode.FRONT -> ParamValue.ModeParam.ModeOneParam
            }

            this.onEvent(context = context, event = CameraModeSs.fullName, result = param.value)
        }

        fun trackScreenMode(context: Context) {
            // Only an angle of exactly 0 counts as portrait; any other value, such as 90 or 270,
            // reports landscape.
            val param = if (SkyConfig.angle == 0) {
                ParamValue.OrientationParam.PortraitParam
            } else {
                ParamValue.OrientationParam.LandscapeParam
            }

            this.onEvent(context = context, event = ScreenModeSs.fullName, result = param.value)
        }
    }
}
