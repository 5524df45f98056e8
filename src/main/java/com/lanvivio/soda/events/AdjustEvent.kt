/*
 * Defines the FA-prefixed adjust analytics events and a companion logger that sends them through
 * the extended event sink. Names are built by AnalyticsEvent, so AdjustAssEvent logs as
 * FA01_Adjust_ASS. The events with blank names are used only through customName, which gives FA02_
 * or FA03_ followed by a filter nickname.
 */
package com.lanvivio.soda.events

import android.content.Context
import com.lanvivio.soda.effect.filters.FilterManager
import com.lanvivio.soda.analytics.EventSink
import com.lanvivio.soda.analytics.param.ParamValue
import com.lanvivio.soda.data.model.Filter

abstract class AdjustEvent private constructor(id: String = "FA", override val no:
String, override val event: String) : AnalyticsEvent(id, no, event) {

    private object AdjustAssEvent : AdjustEvent(no = "01", event = "Adjust_ASS")
    private object AdjustBlankEvent : AdjustEvent(no = "02", event = "")
    private object AdjustOtherEvent: AdjustEvent(no = "03", event = "")

    companion object AdjustEventLogger: EventSink.ExtendedEventSink {

        @JvmField val logger = this

        /**
         * Reads the selection from FilterManager.getOriginal(), and logAdjustSelect names its
         * event after this filter's nickname.
         */
        override fun getFilterSettings(): Filter = FilterManager.getOriginal().selectedFilter.second

        fun logAdjustSave(context:Context) {
            logFilterEvent(context, AdjustAssEvent.fullName())
        }

        fun logAdjustSelect(context: Context){
            logEvent(context, AdjustBlankEvent.customName(getFilterSettings().nickname), ParamValue.IntOneParam.toBundle())
        }

        fun logAdjustNickname(context: Context, filterNickname: String){
            logEvent(context, AdjustOtherEvent.customName(filterNickname), ParamValue.IntOneParam.toBundle())
        }

    }
}
