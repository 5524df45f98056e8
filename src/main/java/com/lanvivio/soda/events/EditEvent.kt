/*
 * Defines the ED-prefixed editing analytics events and a companion logger that sends each one with
 * a parameter bundle through the border event sink. Each log method sends a fixed full name such
 * as ED01_Save. The two sky events share number 03 but still differ by their suffix.
 */
package com.lanvivio.soda.events

import android.content.Context
import com.lanvivio.soda.App
import com.lanvivio.soda.effect.filters.FilterManager
import com.lanvivio.soda.analytics.EventSink
import com.lanvivio.soda.analytics.param.ParamValue

abstract class EditEvent private constructor(id: String = "ED", override val no: String,
                                             override val event: String) : AnalyticsEvent(id, no, event) {

    private object SaveEvent : EditEvent(no = "01", event = "Save")
    private object ShareEvent : EditEvent(no = "02", event = "Share")
    private object SkyButtonEvent : EditEvent(no = "03", event = "Sky_button")
    private object SkySsEvent : EditEvent(no = "03", event = "Sky_SS")


    companion object EditEventLogger : EventSink.BorderEventSink {

        /**
         * Exposes the companion to Java as a static field.
         */
        @JvmField val logger = this

        fun logSave(context: Context) {
            logEvent(context, SaveEvent.fullName(), ParamValue.IntOneParam.toBundle())
        }

        fun logShare(context: Context) {
            logEvent(context, ShareEvent.fullName(), ParamValue.IntOneParam.toBundle())
        }

        fun logSkyButton(context: Context) {
            logEvent(context, SkyButtonEvent.fullName(), ParamValue.IntOneParam.toBundle())
        }

        fun logSkySs(context: Context) {
            val filterRepository = FilterManager.getOriginal()
            // Nothing is logged while the selected filter's nickname is exactly Original.
            if (filterRepository.selectedFilter.second.nickname == "Original") {
                return
            }
            val sky = App.getPhotoCommon().params
            // The bundle records the isEnabled flag of the shared photo params at the moment of
            // logging, and ToggleOffParam is sent when that flag is true.
            val marker: ParamValue<*> = if (sky.isEnabled) ParamValue.ToggleParam.ToggleOffParam else ParamValue.ToggleParam.ToggleOnParam
            logEvent(context, SkySsEvent.fullName(), marker.toBundle())
        }
    }
}
