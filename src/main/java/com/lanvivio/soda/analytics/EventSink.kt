package com.lanvivio.soda.analytics

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Receiver of analytics events; by default events are logged to FirebaseAnalytics.
 */
interface EventSink {

    /**
     * The marker interfaces add no members; each only groups a screen's sink under its own type.
     */
    interface CropEventSink : EventSink

    interface ResultEventSink : EventSink

    /**
     * Basic and Extended sinks inherit dispatch from RouteSource, so they must supply
     * getFilterSettings().
     */
    interface BasicEventSink : EventRouter.RouteSource, EventSink

    interface ExtendedEventSink : EventRouter.RouteSource, EventSink

    interface FrameEventSink : EventSink

    interface ClipEventSink : EventSink

    interface BorderEventSink : EventSink

    interface ImageEventSink : EventSink

    interface GroupEventSink : EventSink

    /**
     * Logs the given event with its parameters to FirebaseAnalytics.
     *
     * @param context Android context
     * @param event name of the event to log
     * @param result parameters of the event
     */
    fun onEvent(context: Context, event: String, result: Bundle) {
        // Each call fetches the FirebaseAnalytics instance from the given context, so callers need
        // no stored instance.
        FirebaseAnalytics.getInstance(context).logEvent(event, result)
    }

    fun logEvent(context: Context, event: String, result: Bundle) = onEvent(context, event, result)
}
