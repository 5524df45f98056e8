/*
 * Tracks which agreements and one-time prompts the user has passed, with one field per AgreeType,
 * and records each one in the "AgreeInfo" shared preferences as it is set. The constructor
 * supplies the in-memory fields. setAgreement updates one field and writes that type's key.
 */
package com.lanvivio.soda.model

import android.content.SharedPreferences
import com.lanvivio.camera_common.util.PreferenceUtils
import com.lanvivio.soda.App

data class UserAgreement(
    var terms: Boolean,
    var permission: Boolean,
    private var gps: Boolean,
    var homeCoachMark: Boolean,
    var photoCoachMark: Boolean,
    var helpTranslations: Boolean,
    var review: Boolean,
    var specialThanksTo: Boolean
) {

    companion object {
        /**
         * Opened once, when the class is initialised, so the application context from App must
         * already exist by then.
         */
        private val preferences: SharedPreferences = PreferenceUtils.getPreferences(App.getAppContext(), "AgreeInfo")

        fun getPreferences() = preferences

        class AgreeException : Exception()
    }


    /**
     * The when is an expression, so each AgreeType needs a branch. Each branch stores the given
     * value in its field and puts true under that type's own key. apply() changes the preferences
     * in memory at once and writes the file in the background.
     */
    fun setAgreement(type: AgreeType, terms: Boolean) = when (type) {
        AgreeType.Terms -> {
            this.terms = terms
            getPreferences().edit().putBoolean("tos", true).apply()
        }
        AgreeType.Permission -> {
            permission = terms
            getPreferences().edit().putBoolean("auth", true).apply()
        }
        AgreeType.Gps -> {
            gps = terms
            getPreferences().edit().putBoolean("gps", true).apply()
        }
        AgreeType.HomeCoachMark -> {
            homeCoachMark = terms
            getPreferences().edit().putBoolean("home_coach_mark_13", true).apply()
        }
        AgreeType.PhotoCoachMark -> {
            photoCoachMark = terms
            getPreferences().edit().putBoolean("photo_coach_mark_13", true).apply()
        }
        AgreeType.HelpTranslations -> {
            helpTranslations = terms
            getPreferences().edit().putBoolean("help_translations", true).apply()
        }
        AgreeType.Review -> {
            review = terms
            getPreferences().edit().putBoolean("review", true).apply()
        }
        AgreeType.SpecialThanksTo -> {
            specialThanksTo = terms
            getPreferences().edit().putBoolean("special_thanks_to", true).apply()
        }
    }

    enum class AgreeType {
        // 이용 약관
        Terms,
        // 권한
        Permission,
        // GPS
        Gps,
        HomeCoachMark,
        PhotoCoachMark,
        HelpTranslations,
        Review,
        SpecialThanksTo
    }
}
