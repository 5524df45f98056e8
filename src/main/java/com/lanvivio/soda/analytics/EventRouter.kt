/*
 * Turns the filter strength of the current filter settings into an analytics parameter and logs it
 * through EventSink.onEvent. Implementers of RouteSource supply getFilterSettings(), and
 * logFilterEvent simply forwards to dispatch. The filter type picks one of two bucket sets.
 * Original and any other type log nothing, and so does a percentage outside the listed ranges.
 */
package com.lanvivio.soda.analytics

import android.content.Context
import com.lanvivio.soda.analytics.param.ParamValue.FilterStrengthParam
import com.lanvivio.soda.data.model.Filter

interface EventRouter {

    /**
     * Extends EventSink, so dispatch can call the inherited onEvent, which logs to
     * FirebaseAnalytics unless an implementer overrides it.
     */
    interface RouteSource : EventSink {
        fun getFilterSettings(): Filter

        fun logFilterEvent(context: Context, event: String) = dispatch(context, event)

        /**
         * Logs the strength bucket of the first operation's mix for Sky and Tint filters.
         */
        fun dispatch(context: Context, event: String) {
            // getFilterSettings() is called again inside each branch, so an implementer should
            // return consistent settings within one dispatch call.
            when (getFilterSettings().type) {
                Filter.FilterType.Sky -> {
                    // Reads only the first operation, so operation must not be empty. Multiplying
                    // by 100 and calling toInt truncates toward zero. A mix of 0.999 gives 99 and
                    // lands in First70To99, while only exactly 1.0 reaches the Sky default.
                    val mixPercentage = (getFilterSettings().operation[0].mix * 100).toInt()
                    when {
                        // The default check runs before the ranges. Because 100 falls in no range,
                        // a value of 101 or more falls through to else and nothing is logged.
                        mixPercentage == 100 -> onEvent(context, event, FilterStrengthParam.FirstDefaultParam.getValue())
                        mixPercentage in 0..29 -> onEvent(context, event, FilterStrengthParam.First29Param.getValue())
                        mixPercentage in 30..50 -> onEvent(context, event, FilterStrengthParam.First30To50Param.getValue())
                        mixPercentage in 51..69 -> onEvent(context, event, FilterStrengthParam.First51To69Param.getValue())
                        mixPercentage in 70..99 -> onEvent(context, event, FilterStrengthParam.First70To99Param.getValue())
                        else -> return
                    }
                }
                Filter.FilterType.Tint -> {
                    val mixPercentage = (getFilterSettings().operation[0].mix * 100).toInt()
                    when {
                        // The Tint default is 70, so that value is left out of the ranges and the
                        // top bucket runs from 71 to 100. A mix of 0.7 gives 70 and logs
                        // 2nd_Default.
                        mixPercentage == 70 -> onEvent(context, event, FilterStrengthParam.SecondDefaultParam.getValue())
                        mixPercentage in 0..29 -> onEvent(context, event, FilterStrengthParam.Second29Param.getValue())
                        mixPercentage in 30..50 -> onEvent(context, event, FilterStrengthParam.Second30To50Param.getValue())
                        mixPercentage in 51..69 -> onEvent(context, event, FilterStrengthParam.Second51To69Param.getValue())
                        mixPercentage in 71..100 -> onEvent(context, event, FilterStrengthParam.Second71To100Param.getValue())
                        else -> return
                    }
                }
                // The Original type sends no strength event at all.
                Filter.FilterType.Original -> return
                else -> return
            }
        }
    }
}
