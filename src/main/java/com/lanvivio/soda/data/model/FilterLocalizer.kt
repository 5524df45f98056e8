/*
 * Maps a Locale to one of a filter's Name translations, returning null instead of falling back to
 * another language when that translation is absent.
 */
package com.lanvivio.soda.data.model

import java.util.Locale

object FilterLocalizer {
@JvmStatic
fun getLocalizedName(filter: Filter, locale: Locale?): String? {
    val lang = locale?.language
    return when {
        lang == Locale.KOREAN.language -> filter.name.getKo()
        lang == Locale.JAPANESE.language -> filter.name.getJa()
        // zh-TW gives tw, and any other Chinese country, such as zh-CN, gives ch.
        lang == Locale.CHINESE.language -> if (locale?.country == Locale.TAIWAN.country) filter.name.getTw() else filter.name.getCh()
        lang == "th" -> filter.name.getTh()
        lang == "vi" -> filter.name.getVi()
        else -> filter.name.getEn() // default = English
    }
}
}
