/*
 * Sends preference-screen events under category "PR" through EventSink.ImageEventSink. Three track
 * methods read a boolean from App.getCameraSettings(), and one asks NotificationChannelId.GENERAL
 * whether it is enabled for the given context; each turns the answer into an on or off ParamValue.
 * The remaining methods send ParamValue.IntOneParam. Every method passes the event's fullName and
 * the value's Bundle to onEvent, which forwards to the sink's default.
 */
package com.lanvivio.soda.events

import android.content.Context
import android.os.Bundle
import com.lanvivio.soda.App
import com.lanvivio.soda.dialog.NotificationChannelId
import com.lanvivio.soda.analytics.EventSink
import com.lanvivio.soda.analytics.param.ParamValue

/**
 * Like the other event classes, hands code and name to AnalyticsEvent and returns them as
 * categoryNo and eventName under the default category "PR".
 */
sealed class PreferenceEvents(categoryId: String = "PR", private val code: String, private val name: String)
: AnalyticsEvent(categoryId, code, name) {

    override val categoryNo: String
        get() = code

    override val eventName: String
        get() = name

    private object LocationSs: PreferenceEvents(code = "01", name = "Location_SS")
    private object WatermarkSs: PreferenceEvents(code = "02", name = "Watermark_SS")
    private object SilentSs: PreferenceEvents(code = "03", name = "Silent_SS")
    /**
     * Code "04" is unused. Notice, Help, Message, Review and Thanks all share code "05" and differ
     * only by name, so categoryNo alone cannot tell them apart.
     */
    private object Notice: PreferenceEvents(code = "05", name = "Notice")
    private object Help: PreferenceEvents(code = "05", name = "Help")
    private object Message: PreferenceEvents(code = "05", name = "Message")
    private object Review: PreferenceEvents(code = "05", name = "Review")
    private object Thanks: PreferenceEvents(code = "05", name = "Thanks")


    companion object: EventSink.ImageEventSink {
        override fun onEvent(context: Context, event: String, result: Bundle) {
            super.onEvent(context, event, result)
        }

        fun trackLocation(context: Context) {
            // LocationSs reports the location-tagging setting, sending the flash on or off parameter.
            val param = if (App.getCameraSettings().positionInfoSave) ParamValue.FlashParam.FlashOnParam else ParamValue.FlashParam.FlashOffParam
            this.onEvent(context = context, event = LocationSs.fullName, result = param.value)
        }

        fun trackWatermark(context: Context) {
            // WatermarkSs reports the watermark setting through the level parameters.
            val param = if (App.getCameraSettings().waterMarkSave) ParamValue.LevelParam.LevelOnParam else ParamValue.LevelParam.LevelOffParam
            this.onEvent(context = context, event = WatermarkSs.fullName, result = param.value)
        }

        fun trackSilent(context: Context) {
            // SilentSs reports the silent-shutter setting through the mirror parameters.
            val param = if (App.getCameraSettings().silentTakePicture) ParamValue.MirrorParam.MirrorOnParam else ParamValue.MirrorParam.MirrorOffParam
            this.onEvent(context = context, event = SilentSs.fullName, result = param.value)
        }

        fun trackMessage(context: Context) {
            // Sends LockOnParam when the GENERAL notification channel is enabled for this context
            // and LockOffParam otherwise; the check runs again on each call.
            val param = if (NotificationChannelId.GENERAL.isEnabled(context)) ParamValue.LockParam.LockOnParam else ParamValue.LockParam.LockOffParam
            this.onEvent(context = context, event = Message.fullName, result = param.value)
        }

        fun trackNotice(context: Context) {
            // Notice, Help, Review and Thanks read no setting and always send IntOneParam.
            this.onEvent(context = context, event = Notice.fullName, result = ParamValue.IntOneParam.value)
        }

        fun trackHelp(context: Context) {
            this.onEvent(context = context, event = Help.fullName, result = ParamValue.IntOneParam.value)
        }

        fun trackReview(context: Context) {
            this.onEvent(context = context, event = Review.fullName, result = ParamValue.IntOneParam.value)
        }

        fun trackThanks(context: Context) {
            this.onEvent(context = context, event = Thanks.fullName, result = ParamValue.IntOneParam.value)
        }
    }
}
