/*
 * Tests ContentRetriever against the stub server. load() reads the config into categories,
 * subcategories and settings, and getArticles fetches a subcategory's feed and caches the
 * resulting list. Loading from a base with no config, or from one that does not answer, must fail
 * with an IOException. The SettingRetriever mappers turn missing or unparsable values into absent
 * Optionals.
 */
package com.obdaro.mlndata.content

import com.obdaro.android.mln.testing.StubServerRule
import com.obdaro.mlndata.content.util.RxDataUtils
import com.obdaro.mlndata.network.OkNetwork
import java.io.IOException
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Robolectric: RxJava 1 takes android-all on the class path for a device. */
@RunWith(RobolectricTestRunner::class)
class ContentRetrieverTest {
    companion object {
        @ClassRule
        @JvmField
        val server = StubServerRule()
    }

    /**
     * One network client serves all the tests in this class.
     */
    private val network = OkNetwork(OkHttpClient())

    @Test
    fun loadsTheConfigAndFetchesAndKeepsFeeds() {
        val retriever = ContentRetriever.load(network, StubServerRule.BASE_URL, "mln").toBlocking().value()

        val news = retriever.categories.first()
        val top = news.subcategories.first()
        // A subcategory points back to the very category object that holds it.
        assertSame(news, top.parent)
        assertEquals("localhost", retriever.settings.getSettingForKey("FEATURE_PAGE_DOMAIN").get())
        // Nothing is cached before the first getArticles call.
        assertNull(retriever.getCachedArticles(top))

        val articles = retriever.getArticles(top).toBlocking().value()
        assertEquals(top.itemCount, articles.size)
        assertTrue(articles.first().thumbnailImage!!.startsWith(StubServerRule.BASE_URL))
        // The cache holds the same list instance the fetch returned.
        assertSame(articles, retriever.getCachedArticles(top))
    }

    @Test
    fun loadFailsWhenTheServerFailsOrDoesNotAnswer() {
        // The first base has no config under it; the second is a port the test expects no answer
        // from.
        for (base in listOf(StubServerRule.BASE_URL + "none/", "http://localhost:1/")) {
            // materialize() turns the error into a Notification, so single() returns it instead of
            // throwing.
            val error = ContentRetriever.load(network, base, "mln").toObservable().materialize().toBlocking().single()
            assertTrue(error.throwable is IOException)
        }
    }

    @Test
    fun settingMappersGiveAbsentForMissingOrUnparsableValues() {
        val settings = SettingRetriever(mapOf("COUNT" to " 5", "BAD" to "five", "LAT" to "47.5"))

        // " 5" parses to 5 despite its leading space. "five" cannot be parsed, so it is absent and
        // or(3) gives 3.
        assertEquals(5, settings.getSettingForKey("COUNT", RxDataUtils.STRING_AS_INTEGER).or(3))
        assertEquals(3, settings.getSettingForKey("BAD", RxDataUtils.STRING_AS_INTEGER).or(3))
        assertEquals(47.5, settings.getSettingForKey("LAT", RxDataUtils.STRING_AS_DOUBLE).get(), 0.0)
        assertFalse(settings.getSettingForKey("NONE", RxDataUtils.STRING_AS_DOUBLE).isPresent)
    }
}
