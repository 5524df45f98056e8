/*
 * Sends three gallery events under category "GA" through EventSink.FrameEventSink: opening a
 * picture, the gallery itself and leaving the gallery. None of them reads app state. Each track
 * method passes the event's fullName with ParamValue.IntOneParam, and onEvent only forwards to the
 * sink's default implementation.
 */
package com.lanvivio.soda.events

import android.content.Context
import android.os.Bundle
import com.lanvivio.soda.analytics.EventSink
import com.lanvivio.soda.analytics.param.ParamValue

/**
 * Codes "01" to "03" are unique here, so each event differs by code as well as by name.
 */
sealed class GalleryEvents(categoryId: String = "GA", private val code: String, private val name: String)
: AnalyticsEvent(categoryId, code, name) {

    override val categoryNo: String
        get() = code

    override val eventName: String
        get() = name

    private object OpenPicture: GalleryEvents(code = "01", name = "Open_Picture")
    private object Gallery: GalleryEvents(code = "02", name = "Gallery")
    private object GalleryExit: GalleryEvents(code = "03", name = "Gallery_Exit")

    companion object: EventSink.FrameEventSink {
        override fun onEvent(context: Context, event: String, result: Bundle) {
            super.onEvent(context, event, result)
        }

        fun trackOpenPicture(context: Context) {
            this.onEvent(context, event = OpenPicture.fullName, result = ParamValue.IntOneParam.value)
        }

        fun trackGallery(context: Context) {
            this.onEvent(context, event = Gallery.fullName, result = ParamValue.IntOneParam.value)
        }

        fun trackGalleryExit(context: Context) {
            this.onEvent(context, event = GalleryExit.fullName, result = ParamValue.IntOneParam.value)
        }
    }
}
