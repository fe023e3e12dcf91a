package com.obdaro.mlndata.channels.lookups

import com.obdaro.mlndata.channels.weather.WeatherContentChannel
import rx.Observable

interface ChannelNameLookup {
    /** The channels whose name contains [name], ignoring case. */
    fun lookupChannelByName(name: String): Observable<WeatherContentChannel>
}
