package com.obdaro.android.mln.app.ui.homescreen

import java.util.Locale

/**
 * The home stream styles that the test menu offers. Every one is built as [FeaturedStyle], the
 * only style there is.
 */
enum class SelectorStyleType {
    FEATURED_STORIES,
    THE_HIGHLIGHTER,
    POWER_STRIP,
    TILES;

    companion object {
        /**
         * A null or unknown name gives FEATURED_STORIES.
         */
        @JvmStatic
        fun parseStyle(name: String?): SelectorStyleType =
            values().firstOrNull { it.name == name?.uppercase(Locale.US) } ?: FEATURED_STORIES

        @JvmStatic
        @Suppress("UNUSED_PARAMETER")
        fun createStyleForType(type: SelectorStyleType, useWideScreenLayout: Boolean): SelectorStyle =
            FeaturedStyle(useWideScreenLayout)
    }
}
