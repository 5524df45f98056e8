/*
 * Reports camera-setting choices under category "MO". Each track method reads one option from
 * App.getHomeCamera(), maps it through a when to a ParamValue, and sends the matching event's
 * fullName with that value's Bundle through the companion's onEvent. The companion's onEvent
 * forwards to EventSink.CropEventSink's default. The private objects carry codes "01" to "04", one
 * per setting. The value sent is whatever is set at the moment of the call.
 */
package com.lanvivio.soda.events

import android.content.Context
import android.os.Bundle
import com.lanvivio.soda.App
import com.lanvivio.soda.analytics.EventSink
import com.lanvivio.soda.analytics.param.ParamValue
import com.lanvivio.soda.settings.CameraOptions

/**
 * Works like the other event classes: code and name become categoryNo and eventName, and every
 * subclass keeps the default category "MO".
 */
sealed class CameraSettingEvents(categoryId: String = "MO", private val code: String, private val name: String)
: AnalyticsEvent(categoryId, code, name) {

    override val categoryNo: String
        get() = code

    override val eventName: String
        get() = name

    private object ScreenRateSs: CameraSettingEvents(code = "01", name = "Screen_Rate_SS")
    private object FlashSs: CameraSettingEvents(code = "02", name = "Flash_SS")
    private object TimerSs: CameraSettingEvents(code = "03", name = "Timer_SS")
    private object GridSs: CameraSettingEvents(code = "04", name = "Grid_SS")

    companion object: EventSink.CropEventSink {
        override fun onEvent(context: Context, event: String, result: Bundle) {
            super.onEvent(context, event, result)
        }

        fun trackScreenRate(context: Context) {
            // The when is used as an expression without else, so it must stay exhaustive; a new
            // AspectRatio value needs its own branch here or the file stops compiling.
            val param = when (App.getHomeCamera().aspectRatio) {
                CameraOptions.AspectRatio.RATIO_FULL -> ParamValue.AspectParam.FullAspectParam
                CameraOptions.AspectRatio.RATIO_3_4 -> ParamValue.AspectParam.FourThreeAspectParam
                CameraOptions.AspectRatio.RATIO_1_1 -> ParamValue.AspectParam.SquareAspectParam
            }

            this.onEvent(context, event = ScreenRateSs.fullName, result = param.value)
        }

        fun trackFlash(context: Context) {
            val param = when (App.getHomeCamera().flashMode) {
                CameraOptions.OverlayMode.ON -> ParamValue.SwitchParam.SwitchOnParam
                CameraOptions.OverlayMode.OFF -> ParamValue.SwitchParam.SwitchOffParam
            }

            this.onEvent(context, event = FlashSs.fullName, result = param.value)
        }

        fun trackTimer(context: Context) {
            // Each of the four timer positions maps to one TimerParam, so every call sends a
            // value.
            val param = when (App.getHomeCamera().timerMode) {
                CameraOptions.StartPosition.ZERO -> ParamValue.TimerParam.TimerOffParam
                CameraOptions.StartPosition.THREE -> ParamValue.TimerParam.Timer3Param
                CameraOptions.StartPosition.SEVEN -> ParamValue.TimerParam.Timer7Param
                CameraOptions.StartPosition.TEN -> ParamValue.TimerParam.Timer15Param
            }

            this.onEvent(context, event = TimerSs.fullName, result = param.value)
        }

        fun trackGrid(context: Context) {
            val param = when (App.getHomeCamera().gridMode) {
                CameraOptions.OnOffState.ON -> ParamValue.GridParam.GridOnParam
                CameraOptions.OnOffState.OFF -> ParamValue.GridParam.GridOffParam
            }

            this.onEvent(context, event = GridSs.fullName, result = param.value)
        }
    }
}
