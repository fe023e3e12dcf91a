/*
 * Holds news-list widget settings; Data receives the raw JSON fields, and parseConfig builds the
 * public config from them.
 */
package com.obdaro.mlndata.content.homescreen

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import kotlin.math.max

class NewsListConfig internal constructor(
    val hasHero: Boolean,
    val articleCount: Int
) : WidgetConfig {

    override fun toString(): String = "NewsListConfig(hero:$hasHero, articles:$articleCount)"

    internal class Data(
        @Expose
        @SerializedName("hero")
        val hasHero: Boolean,

        @Expose
        @SerializedName("article_count")
        val articleCount: Int,

        @Expose
        val name: String?
    ) {
        fun parseConfig() =
            NewsListConfig(
                hasHero,
                max(1, articleCount)
            )

        override fun toString(): String =
            """NewsListConfigData("$name", hero:$hasHero, articles:$articleCount)"""
    }

}
