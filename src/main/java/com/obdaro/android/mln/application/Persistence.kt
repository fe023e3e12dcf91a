/*
 * Reads and writes the app's flags in the SharedPreferences it is given, each under its own key,
 * with each getter supplying its own default. The sampling value is the one entry a getter writes:
 * it is drawn on the first read and kept after that.
 */
package com.obdaro.android.mln.application

import android.content.SharedPreferences
import kotlin.random.Random

/**
 * The app's preferences, by key.
 */
object Persistence {
    private const val KEY_WEATHER_BANNER = "debug_weather_banner_override"
    private const val KEY_HOME_SCREEN_SCROLLER = "show_home_screen_scroller"
    private const val KEY_HIDDEN_CONTENT = "show_hidden_content"
    private const val KEY_USER_SAMPLING = "user_sampling_value"

    @JvmStatic
    fun setDebugWeatherBannerOverride(prefs: SharedPreferences, value: Boolean) =
        prefs.edit().putBoolean(KEY_WEATHER_BANNER, value).apply()

    @JvmStatic
    fun getShouldShowHomeScreenScroller(prefs: SharedPreferences): Boolean =
        prefs.getBoolean(KEY_HOME_SCREEN_SCROLLER, true)

    @JvmStatic
    fun shouldShowHiddenContent(prefs: SharedPreferences): Boolean = prefs.getBoolean(KEY_HIDDEN_CONTENT, false)

    /**
     * A number from 0 to 99 drawn once per install, which decides the trackers this user samples.
     */
    @JvmStatic
    fun getUserSamplingValue(prefs: SharedPreferences): Int {
        // Random.nextInt(100) draws 0 to 99, only when no value is stored yet. apply updates the
        // in-memory preferences at once, so the read below sees the new value.
        if (!prefs.contains(KEY_USER_SAMPLING)) {
            prefs.edit().putInt(KEY_USER_SAMPLING, Random.nextInt(100)).apply()
        }
        // After the write above, the default 0 is never what comes back.
        return prefs.getInt(KEY_USER_SAMPLING, 0)
    }
}
