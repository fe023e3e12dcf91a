/*
 * Tests HomescreenConfiguration.create over HTTPS against the stub server. The host-and-name form
 * must give a config without issues, and the URL form must give an error config, not a failed
 * Single, for a missing path, a body that is not a feature page, or a refused connection.
 */
package com.obdaro.mlndata.content.homescreen

import com.obdaro.android.mln.testing.StubServerRule
import com.obdaro.mlndata.network.OkNetwork
import java.io.IOException
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The feature page comes over HTTPS from the stub server, which the test JVM trusts. */
@RunWith(RobolectricTestRunner::class)
class HomescreenConfigurationNetworkTest {
    companion object {
        @ClassRule
        @JvmField
        val server = StubServerRule()
    }

    private val network = OkNetwork(OkHttpClient())

    @Test
    fun createFetchesTheFeaturePageOverHttps() {
        // value() blocks until the Single emits the parsed configuration.
        val config = HomescreenConfiguration.create(network, "localhost", "mln").toBlocking().value()

        assertEquals(emptyList<ParseIssue>(), config.errors)
        assertEquals(listOf("local-headlines", "sports-scores"), config.pages.single().widgets.map { it.id })
    }

    @Test
    fun createGivesAnErrorConfigForAFailedRequestOrABadDocument() {
        // The first path is not on the server, and the second returns an image rather than JSON.
        for (path in listOf("featurepage/v1/prod/none.json", "images/news.png")) {
            val config = HomescreenConfiguration.create(network, "https://localhost/$path").toBlocking().value()

            assertTrue(HomescreenConfiguration.isErrorConfig(config))
            assertTrue(config.pages.isEmpty())
        }
        val refused = HomescreenConfiguration.create(network, "https://localhost:1/x.json").toBlocking().value()
        // A refused connection still yields a config, carrying exactly one issue whose cause is
        // the IOException.
        assertTrue(refused.errors.single().cause is IOException)
    }
}
