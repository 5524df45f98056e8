/*
 * Defines the FM-prefixed menu analytics events and a companion logger backed by the result event
 * sink. Each method sends one fixed name with the IntOneParam bundle.
 */
package com.lanvivio.soda.events

import android.content.Context
import com.lanvivio.soda.analytics.EventSink
import com.lanvivio.soda.analytics.param.ParamValue

abstract class MenuEvent private constructor(id: String = "FM", override val no: String,
                                             override val event: String) : AnalyticsEvent(id, no, event) {

    /**
     * Gallery and Camera share number 01 and are told apart only by their suffix, as FM01_Gallery
     * versus FM01_Camera.
     */
    private object GalleryEvent : MenuEvent(no = "01", event = "Gallery")
    private object CameraEvent : MenuEvent(no = "01", event = "Camera")
    private object FrontPreferencesEvent : MenuEvent(no = "03", event = "Front_Preferences")

    companion object MenuEventLogger: EventSink.ResultEventSink {

        fun logGallery(context: Context) {
            logEvent(context, GalleryEvent.fullName(), ParamValue.IntOneParam.toBundle())
        }

        fun logCamera(context: Context) {
            logEvent(context, CameraEvent.fullName(), ParamValue.IntOneParam.toBundle())
        }

        fun logFrontPreferences(context: Context) {
            logEvent(context, FrontPreferencesEvent.fullName(), ParamValue.IntOneParam.toBundle())
        }
    }
}
