/*
 * Tests WeatherChannelDiscovery against the stub server through OkNetwork. It checks one lookup by
 * name and one by coordinates, each collected by blocking on the resulting observable.
 */
package com.obdaro.mlndata.channels.weather

import com.obdaro.android.mln.testing.StubServerRule
import com.obdaro.mlndata.network.OkNetwork
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WeatherChannelDiscoveryTest {

    @Test
    fun findsChannelsByNameAndNearestFirst() {
        val discovery = WeatherChannelDiscovery(OkNetwork(OkHttpClient()), StubServerRule.BASE_URL)

        // toList().toBlocking().single() gathers every emitted channel into one list. The trailing
        // single() then requires exactly one channel to match "PORT".
        val byName = discovery.lookupChannelByName("PORT").toList().toBlocking().single().single()
        assertEquals(listOf("wx-portland", "Portland", true, "feeds/weather-forecast.json", 45.5152, -122.6784),
            with(byName) { listOf(id, name, isPushEnabled, feed, latitude, longitude) })
        // The point lies nearer Portland than Seattle, so Portland comes first.
        assertEquals(listOf("wx-portland", "wx-seattle"),
            discovery.lookupChannelByGeo(45.6, -122.7, 2).map { it.id }.toList().toBlocking().single())
    }

    companion object {
        @ClassRule
        @JvmField
        val server = StubServerRule()
    }
}
