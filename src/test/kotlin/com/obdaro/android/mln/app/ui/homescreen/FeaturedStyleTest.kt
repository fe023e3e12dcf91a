/*
 * Checks the order in which FeaturedStyle places feature page widgets, the ad, weather and the
 * topic scroller in the home screen stream. Before each test, content and a feature page are
 * loaded from the stub server. Each case then builds the list through getStreamList with a chosen
 * width, ad, weather flag and scroller. Every item is reduced to a short label, so a whole layout
 * compares as one list of strings. Midway the homescreen module is swapped for an empty
 * configuration, so the last case sees no feature page widgets.
 */
package com.obdaro.android.mln.app.ui.homescreen

import com.google.common.base.Optional
import com.google.android.gms.ads.doubleclick.PublisherAdView
import com.ixrotor.android.mln.streams.adapter.StreamData
import com.obdaro.android.mln.ads.mediation.AdResponse
import com.obdaro.android.mln.app.ui.stream.pushtopic.PushTopicData
import com.obdaro.android.mln.app.ui.stream.pushtopic.ScrollableData
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.homescreen.HomescreenModule
import com.obdaro.android.mln.testing.AppLauncher
import com.obdaro.android.mln.testing.StubServerRule
import com.obdaro.mlndata.content.homescreen.HomescreenConfiguration
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FeaturedStyleTest {

    /**
     * The rule sits in the companion object, so one stub server serves every test in the class.
     */
    companion object {
        @get:ClassRule
        @JvmStatic
        val server = StubServerRule()
    }

    private val app = RuntimeEnvironment.getApplication()
    private val prefs = MobileLocalNews.getSharedPreferences(app)
    /**
     * A stream ad wrapping a PublisherAdView; the label helper reads its isWide flag to tell the
     * wide placement from the narrow one.
     */
    private val ad = Optional.of(AdResponse.Stream(PublisherAdView(app).apply { adUnitId = "front" }))
    /**
     * A scroller with one topic; the second case passes an empty scroller instead and expects no
     * ScrollableData item.
     */
    private val topics = ScrollableData(listOf(PushTopicData("storms", "Storms")))

    /**
     * Content must be loaded before the module is set, so getStreamList has both the categories
     * and the feature page widgets.
     */
    @Before
    fun loadContentAndFeaturePage() {
        AppLauncher.loadContent()
        MobileLocalNews.setHomescreenModule(HomescreenModule(HomescreenConfiguration.createFromFile(
            StubServerRule.ROOT.resolve("stubs/server/data/featurepage/v1/prod/mln.json").toFile())))
    }

    /**
     * Builds the stream for one case from the loaded categories and maps each item through label;
     * the last two arguments are always null and an empty callback here.
     */
    private fun layout(wide: Boolean, ad: Optional<AdResponse.Stream>, weather: Boolean, scroll: ScrollableData?) =
        FeaturedStyle(wide).getStreamList(prefs, MobileLocalNews.getContentRetriever().categories, scroll, ad, weather, null) {}
            .map(::label)

    /**
     * The match is on the class's simple name, so a class not named here falls into the else
     * branch and appears in a failure under its own name.
     */
    private fun label(data: StreamData) = when (data.javaClass.simpleName) {
        "NewsListData", "CategoryTileData" -> data.id
        "DfpAdStreamDisplayData" -> if ((data as StreamData.Spannable).isWide) "wide ad" else "narrow ad"
        else -> data.javaClass.simpleName
    }

    @Test
    fun adWeatherScrollerAndWidgetsTakeTheirPlaces() {
        // A narrow ad follows the first tile, weather and the scroller follow the ad, and the
        // widgets go after the featured list (position 1) and, shifted by that one, at 4 (position 2).
        assertEquals(listOf("news-top", "news-local/local-headlines", "sports", "narrow ad", "sports-scores/sports-scores",
            "WeatherStreamData", "ScrollableData", "video", "photos", "weather"), layout(true, ad, true, topics))
        // A wide ad follows the featured list; no weather, and an empty scroller is left out.
        assertEquals(listOf("news-top", "news-local/local-headlines", "wide ad", "sports", "sports-scores/sports-scores",
            "video", "photos", "weather"), layout(false, ad, false, ScrollableData(emptyList())))
        // Without an ad or a feature page, weather and the scroller follow the featured list.
        MobileLocalNews.setHomescreenModule(HomescreenModule(HomescreenConfiguration.createFromString("{}")))
        // This list has seven items, against ten in the first case, because the widget ids such as
        // "news-local/local-headlines" came from the feature page that was just replaced.
        assertEquals(listOf("news-top", "WeatherStreamData", "ScrollableData", "sports", "video", "photos", "weather"),
            layout(false, Optional.absent(), true, topics))
    }
}
