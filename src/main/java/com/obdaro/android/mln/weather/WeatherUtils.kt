/*
 * Picks which weather channel to show from a CurrentWeatherState, in the order user-activated
 * channel, location-resolved channel, default channel, either as a channel object or as an id, and
 * expands three-letter day abbreviations into lowercase full names.
 */
package com.obdaro.android.mln.weather

import com.obdaro.android.mln.app.data.CurrentWeatherState
import com.obdaro.mlndata.channels.ChannelManager
import com.obdaro.mlndata.channels.weather.WeatherContentChannel
import java.util.Locale

object WeatherUtils {

    @JvmStatic
    fun resolveWeatherContentChannel(
            state: CurrentWeatherState,
            channelManager: ChannelManager<WeatherContentChannel>): WeatherContentChannel {
        // Filled only when a user-activated id exists; it is read again below with !!, which holds
        // because gotUserActivatedChannel is true only when sub is non-null.
        var sub: ChannelManager.UserSubscription<WeatherContentChannel>? = null

        val activatedUsrChannel = state.userActivatedChannelId.isPresent
        val gotUserActivatedChannel = if (activatedUsrChannel) {
            sub = channelManager.getSubscription(state.userActivatedChannelId.get())
            // An activated id that has no subscription in channelManager falls through to the
            // location or default channel.
            sub != null
        } else {
            false
        }

        val channel = if (gotUserActivatedChannel) {
            sub!!.channel
        } else if (state.resolvedLocationChannel.isPresent) {
            state.resolvedLocationChannel.get()
        } else {
            state.defaultChannel
        }

        return channel
    }

    @JvmStatic
    fun resolveWeatherChannelId(state: CurrentWeatherState): String {
        // Unlike resolveWeatherContentChannel, an activated id is returned as is, without checking
        // for a subscription.
        var channelId = state.defaultChannel.id
        if (state.userActivatedChannelId.isPresent) {
            channelId = state.userActivatedChannelId.get()
        } else if (state.resolvedLocationChannel.isPresent) {
            channelId = state.resolvedLocationChannel.get().id
        }

        return channelId
    }

    /**
     * @param shortName assumed not null
     */
    @JvmStatic
    fun getFullDayNameFromThreeLetterName(shortName: String): String? {
        // Case is folded first, so "Mon" and "MON" both give "monday"; any other input returns a
        // descriptive string, not null.
        return when (shortName.toLowerCase(Locale.US)) {
            "sun" -> "sunday"
            "mon" -> "monday"
            "tue" -> "tuesday"
            "wed" -> "wednesday"
            "thu" -> "thursday"
            "fri" -> "friday"
            "sat" -> "saturday"
            else -> "unknown day:" + shortName
        }
    }
}
