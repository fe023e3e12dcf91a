/*
 * Holds the weather channel choices: an optional user-activated channel id, an optional location
 * channel and a required default channel.
 */
package com.obdaro.android.mln.app.data

import com.google.common.base.Optional
import com.obdaro.mlndata.channels.weather.WeatherContentChannel

class CurrentWeatherState(
    val userActivatedChannelId: Optional<String>,
    val resolvedLocationChannel: Optional<WeatherContentChannel>,
    val defaultChannel: WeatherContentChannel
)
