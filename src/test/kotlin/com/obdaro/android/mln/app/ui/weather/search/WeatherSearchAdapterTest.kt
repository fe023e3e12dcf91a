/*
 * Tests WeatherSearchAdapter with a lookup that matches the three fixed channels by a
 * case-insensitive substring of their names. Typed text shows the looked-up channels, and an empty
 * text shows the defaults. Filtering completes later, so the filter helper waits for the
 * completion listener before the adapter is read.
 */
package com.obdaro.android.mln.app.ui.weather.search

import com.obdaro.android.mln.testing.AppLauncher
import com.obdaro.mlndata.channels.lookups.ChannelNameLookup
import com.obdaro.mlndata.channels.weather.WeatherContentChannel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rx.Observable

@RunWith(RobolectricTestRunner::class)
class WeatherSearchAdapterTest {
    private val channels = listOf("Portland", "Seattle", "Spokane").map { WeatherContentChannel(it, it, false, null, 0.0, 0.0) }
    /**
     * Channel names are never null here, so the non-null assertion holds. "s" matches Seattle and
     * Spokane but not Portland, and "x" matches none.
     */
    private val adapter = WeatherSearchAdapter(object : ChannelNameLookup {
        override fun lookupChannelByName(name: String) =
            Observable.from(channels.filter { it.name!!.contains(name, ignoreCase = true) })
    })

    @Test
    fun textShowsTheLookedUpChannelsAndNoTextTheDefaults() {
        adapter.setDefaultChannels(channels.take(1))
        assertEquals(listOf("Portland"), shown())

        filter("s")
        assertEquals(listOf("Seattle", "Spokane"), shown())
        // New defaults wait while the text shows results, and come back with the text cleared.
        adapter.setDefaultChannels(channels.takeLast(1))
        assertEquals(listOf("Seattle", "Spokane"), shown())
        filter("")
        assertEquals(listOf("Spokane"), shown())
        filter("x")
        assertEquals(emptyList<String>(), shown())
    }

    private fun filter(text: String) {
        var done = false
        // The listener only sets a flag; takeIf turns false into null, and idleUntil keeps running
        // queued work until it gets a non-null value.
        adapter.filter.filter(text) { done = true }
        AppLauncher.idleUntil { done.takeIf { it } }
    }

    /**
     * Each item is read through toString, which the asserts expect to give the channel name.
     */
    private fun shown() = (0 until adapter.count).map { adapter.getItem(it).toString() }
}
