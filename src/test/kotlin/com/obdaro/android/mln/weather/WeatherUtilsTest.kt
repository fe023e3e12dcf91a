/*
 * Tests WeatherUtils on CurrentWeatherState values and a ChannelManager backed by an in-memory
 * repository. The channel is resolved in order: the user's channel if the manager holds it, then
 * the located one, then the default. Day-name expansion is also checked.
 */
package com.obdaro.android.mln.weather

import com.google.common.base.Optional
import com.obdaro.android.mln.app.data.CurrentWeatherState
import com.obdaro.mlndata.channels.ChannelManager
import com.obdaro.mlndata.channels.users.UserChannel
import com.obdaro.mlndata.channels.utils.JsonRepo
import com.obdaro.mlndata.channels.weather.WeatherContentChannel
import org.junit.Assert.assertEquals
import org.junit.Test

class WeatherUtilsTest {
    private val user = channel("user")
    private val located = channel("located")
    private val default = channel("default")
    /**
     * load() gives null until save() has been called once. The manager converts between user
     * channels and weather channels with the two function references.
     */
    private val manager = ChannelManager(object : JsonRepo<List<UserChannel>> {
        private var stored: List<UserChannel>? = null
        override fun load() = stored
        override fun save(value: List<UserChannel>) {
            stored = value
        }
    }, WeatherContentChannel::fromUserChannel, WeatherContentChannel::toUserChannel)

    @Test
    fun theUsersChannelComesBeforeTheLocatedOneAndTheDefault() {
        // Only "user" is subscribed, so the state naming "gone" cannot resolve to a held channel.
        manager.setUserChannel(user)
        val all = state("user", located)
        val unsubscribed = state("gone", located)
        val noUserChannel = state(null, located)
        val defaultOnly = state(null, null)

        // "gone" falls back to the located channel, and with neither an id nor a located channel
        // the default is used.
        assertEquals(listOf("user", "located", "located", "default"),
            listOf(all, unsubscribed, noUserChannel, defaultOnly).map { WeatherUtils.resolveWeatherContentChannel(it, manager).id })
        // The id follows an activated channel even when no subscription holds it.
        assertEquals(listOf("user", "gone", "located", "default"),
            listOf(all, unsubscribed, noUserChannel, defaultOnly).map { WeatherUtils.resolveWeatherChannelId(it) })
    }

    @Test
    fun threeLetterDayNamesBecomeFullNames() {
        // Matching ignores case ("SAT", "sun"). A four-letter "Thur" matches nothing and comes
        // back as "unknown day:" followed by the input.
        assertEquals(listOf("monday", "saturday", "sunday", "unknown day:Thur"),
            listOf("Mon", "SAT", "sun", "Thur").map { WeatherUtils.getFullDayNameFromThreeLetterName(it) })
    }

    private fun channel(id: String) = WeatherContentChannel(id, id, false, null, 0.0, 0.0)

    /**
     * Every state carries the same default channel; only the user id and the located channel vary.
     */
    private fun state(userId: String?, located: WeatherContentChannel?) =
        CurrentWeatherState(Optional.fromNullable(userId), Optional.fromNullable(located), default)
}
