/*
 * Maps a locale code to one of four supported languages, defaulting to "en", and checks whether
 * the device's default language is Korean.
 */
@file:JvmName("LanguageUtilsKt")

package com.lanvivio.soda.location

import java.util.Locale

fun normalizeLanguage(locale: String): String {
    return when (locale) {

        "en",
        "zh",
        "ko",
        "ja" -> { locale } else -> { "en" }
    }
}

fun isKorean(): Boolean {
    return Locale.getDefault().language == Locale.KOREAN.language
}
