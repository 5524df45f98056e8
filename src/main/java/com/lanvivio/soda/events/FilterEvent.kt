/*
 * Defines the FR-prefixed filter analytics events and a companion logger backed by the basic event
 * sink. Adjust_SS logs as FR01_Adjust_SS, while the select and nickname events take their suffix
 * at call time through customName.
 */
package com.lanvivio.soda.events

import android.content.Context
import com.lanvivio.soda.effect.filters.FilterManager
import com.lanvivio.soda.analytics.EventSink
import com.lanvivio.soda.analytics.param.ParamValue
import com.lanvivio.soda.data.model.Filter

abstract class FilterEvent private constructor(id: String = "FR", override val no: String,
                                               override val event: String) : AnalyticsEvent(id, no, event) {

    private object FilterAdjustSsEvent : FilterEvent(no = "01", event = "Adjust_SS")
    private object FilterSelectEvent : FilterEvent(no = "02", event = "")
    private object FilterNicknameEvent : FilterEvent(no = "03", event = "")

    companion object FilterEventLogger: EventSink.BasicEventSink  {

        /**
         * Unlike the adjust logger, this reads the selection from FilterManager.getBlossom().
         */
        override fun getFilterSettings(): Filter = FilterManager.getBlossom()
                .selectedFilter.second

        fun logAdjust(context: Context) {
            logFilterEvent(context, FilterAdjustSsEvent.fullName())
        }
        fun logNickname(context: Context, filterNickname: String) {
            logEvent(context, FilterNicknameEvent.customName(filterNickname), ParamValue.IntOneParam.toBundle())
        }
        /**
         * The suffix is the current selection's nickname, giving FR02_ followed by that name,
         * whereas logNickname takes the nickname from its caller and logs it under FR03_.
         */
        fun logSelect(context: Context) {
            logEvent(context, FilterSelectEvent.customName(getFilterSettings().nickname),
                    ParamValue.IntOneParam.toBundle())
        }
    }
}
