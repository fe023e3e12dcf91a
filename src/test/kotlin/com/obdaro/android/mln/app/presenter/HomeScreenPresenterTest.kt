/*
 * Tests the presenter's rule for tile widths. Category tiles are made wide one at a time, starting
 * from the end of the stream, until the narrow items pair up. Recorder stands in for the view and
 * keeps only the last list passed to setData, which attach fills; every other callback does
 * nothing. Each call to tileWidths builds a new presenter over the first four categories and
 * reports each tile's id and width in stream order.
 */
package com.obdaro.android.mln.app.presenter

import com.google.android.gms.ads.doubleclick.PublisherAdView
import com.google.common.base.Optional
import com.ixrotor.android.mln.streams.adapter.StreamData
import com.obdaro.android.mln.ads.mediation.AdResponse
import com.obdaro.android.mln.app.interactor.PushNotificationInteractor
import com.obdaro.android.mln.app.ui.stream.data.CategoryTileData
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.testing.AppLauncher
import com.obdaro.android.mln.testing.StubServerRule
import org.junit.Assert.assertEquals
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class HomeScreenPresenterTest {

    companion object {
        @get:ClassRule
        @JvmStatic
        val server = StubServerRule()
    }

    private class Recorder : HomeScreenPresenter.View {
        /**
         * Holds the latest full list passed to setData; attach is what fills it.
         */
        var shown: List<StreamData> = emptyList()
        override fun setData(data: List<StreamData>) {
            shown = data
        }
        override fun changeData(position: Int, data: StreamData) = Unit
        override fun insertData(position: Int, data: StreamData) = Unit
        override fun refreshAlerts() = Unit
        override fun removeData(position: Int) = Unit
        override fun setActiveStyle(styleName: String) = Unit
        override fun setColumns(columns: Int) = Unit
        override fun setStyles(styleNames: List<String>) = Unit
    }

    @Test
    fun flexibleTilesAreWidenedFromTheEndUntilTheNarrowItemsPairUp() {
        val app = RuntimeEnvironment.getApplication()
        val retriever = AppLauncher.loadContent()
        // A stream ad response wrapping a PublisherAdView counts as one more narrow item.
        val narrowAd = Optional.of(AdResponse.Stream(PublisherAdView(app)))
        fun tileWidths(ad: Optional<AdResponse.Stream>) = Recorder().also {
            // The same push interactor and other arguments are used in both runs, so only the ad
            // differs between them.
            HomeScreenPresenter(retriever.categories.take(4), PushNotificationInteractor.Impl(MobileLocalNews.getPushModule().getPushManager()),
                ad, false, null, true, app).attach(it)
        }.shown.filterIsInstance<CategoryTileData>().map { it.id to it.isWide }

        // Three tiles are an odd count: the last one takes the whole row.
        assertEquals(listOf("sports" to false, "video" to false, "photos" to true), tileWidths(Optional.absent()))
        // With the narrow ad they are four, and none changes.
        assertEquals(listOf("sports" to false, "video" to false, "photos" to false), tileWidths(narrowAd))
    }
}
