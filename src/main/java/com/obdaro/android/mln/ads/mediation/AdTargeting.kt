/*
 * Holds the category, subcategory, location, size, content and key-value advice that target an ad
 * request, plus a switch that turns ads off. Instances come from a Subcategory or from the fixed
 * app-open and front-page presets. withAdvice returns a copy whose advice map also carries the
 * context and placement names, which toLoggable then prints.
 */
package com.obdaro.android.mln.ads.mediation

import android.location.Location
import com.obdaro.ads.config.constants.ContextId
import com.obdaro.ads.config.constants.PlacementId
import com.obdaro.mlndata.content.Subcategory
import com.google.common.base.CharMatcher

data class AdTargeting(val categoryId: String,
                                       val categoryName: String,
                                       val subcategoryId: String,
                                       val subcategoryName: String,
                                       val location: Location? = null,
                                       val size: AdTargeting.Size? = null,
                                       val contentUrl: String? = null,
                                       val contentId: String? = null,
                                       val advice: Map<String, String> = emptyMap(),
                                       val enableAds: Boolean = true) {

    data class Size(val width: Int, val height: Int)

    fun withAdvice(
            contextId: ContextId,
            placementId: PlacementId,
            placementTargeting: Map<String, String>) = HashMap<String, String>(advice)
            .also {
                it.putAll(placementTargeting)
                /**
                 * These two keys are written after putAll, so they replace any same-named entries
                 * from the old advice or from placementTargeting.
                 */
                it[AD_CONTEXT] = contextId.name
                it[AD_TYPE] = placementId.name
            }
            .let {
                // The map is a fresh HashMap, so the receiver's advice stays untouched and the
                // copy keeps every other field.
                copy(advice = it)
            }

    /**
     * Before withAdvice has run, both advice lookups are null and print as "null", for example
     * "Targeting(null.null @ News/Local/null)".
     */
    fun toLoggable() =
            "${if (!enableAds) "[DISABLED]-" else ""}Targeting(" +
            "${advice[AD_CONTEXT]}.${advice[AD_TYPE]} @ " +
            "$categoryName/$subcategoryName/$contentUrl)"

    companion object {

        const val AD_CONTEXT = "AdContext"

        const val AD_TYPE = "AdType"

        @JvmStatic
        fun fromSubcategory(subcategory: Subcategory, location: Location?): AdTargeting = subcategory.parent.run {
            AdTargeting(
                    categoryId = id,
                    categoryName = name,
                    subcategoryId = subcategory.id,
                    subcategoryName = subcategory.name,
                    enableAds = subcategory.isAdEnabled,
                    location = location
            )
        }

        /**
         * The presets use "0" ids and no location, and appOpen and frontpage return copies, so the
         * shared instances never gain a location.
         */
        @JvmField
        val APP_OPEN = AdTargeting(
                categoryId = "0",
                categoryName = "App Open",
                subcategoryId = "0",
                subcategoryName = "App Open"
        )

        @JvmStatic
        fun appOpen(location: Location): AdTargeting = APP_OPEN.copy(location = location)


        @JvmField
        val FRONTPAGE = AdTargeting(
                categoryId = "0",
                categoryName = "Front Page",
                subcategoryId = "0",
                subcategoryName = "Front Page"
        )

        @JvmStatic
        fun frontpage(location: Location): AdTargeting = FRONTPAGE.copy(location = location)

        // Keeps ASCII letters, digits and whitespace, then turns each whitespace char into '_'
        @JvmStatic
        fun sanitize(source: String) = CharMatcher.inRange('a', 'z')
                .or(CharMatcher.inRange('A', 'Z'))
                .or(CharMatcher.inRange('0', '9'))
                .or(CharMatcher.whitespace())
                .retainFrom(source)
                .run {
                    // For example, "Top 10: news" keeps "Top 10 news" and becomes "Top_10_news".
                    CharMatcher
                            .whitespace()
                            .replaceFrom(this, '_')
                }
    }
}
