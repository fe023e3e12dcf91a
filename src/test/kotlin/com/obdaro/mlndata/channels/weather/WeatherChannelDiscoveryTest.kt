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
    private val discovery = WeatherChannelDiscovery(OkNetwork(OkHttpClient()), StubServerRule.BASE_URL)

    @Test
    fun findsChannelsByNameIgnoringCase() {
        val found = discovery.lookupChannelByName("PORT").toList().toBlocking().single()

        assertEquals(listOf("wx-portland"), found.map { it.id })
        with(found[0]) {
            assertEquals("Portland", name)
            assertEquals(true, isPushEnabled)
            assertEquals("feeds/weather-forecast.json", feed)
            assertEquals(45.5152, latitude, 1e-6)
        }
    }

    @Test
    fun findsTheNearestChannelsFirst() {
        val found = discovery.lookupChannelByGeo(45.6, -122.7, 2).toList().toBlocking().single()

        assertEquals(listOf("wx-portland", "wx-seattle"), found.map { it.id })
    }

    companion object {
        @ClassRule
        @JvmField
        val server = StubServerRule()
    }
}
