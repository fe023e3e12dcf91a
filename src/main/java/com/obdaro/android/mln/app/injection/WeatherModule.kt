/*
 * Resolves the weather state for the home stream. Two geo lookups through the discovery are zipped
 * with the user's chosen channel id into one CurrentWeatherState. One lookup is at the given
 * location and one is at the default position from settings, and each asks for one channel.
 */
package com.obdaro.android.mln.app.injection

import android.location.Location
import com.google.common.base.Optional
import com.obdaro.android.mln.app.data.CurrentWeatherState
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.mlndata.channels.ChannelManager
import com.obdaro.mlndata.channels.weather.WeatherChannelDiscovery
import com.obdaro.mlndata.channels.weather.WeatherContentChannel
import com.obdaro.mlndata.content.util.RxDataUtils
import com.obdaro.mlndata.network.OkNetwork
import rx.Observable
import rx.Single

class WeatherModule(network: OkNetwork, baseUrl: String) {
    val discovery = WeatherChannelDiscovery(network, baseUrl)

    /**
     * The user's channel, the channel nearest to [location] and, as the default, the channel
     * nearest to the default position of the settings.
     */
    fun getCurrentState(
        weatherManager: ChannelManager<WeatherContentChannel>,
        location: Location?
    ): Single<CurrentWeatherState> {
        // Each coordinate is read as a string setting parsed to a double; a missing value falls
        // back to 0.0.
        val settings = MobileLocalNews.getSettingRetriever()
        val defaultChannel = discovery.lookupChannelByGeo(
            settings.getSettingForKey("DEFAULT_LATITUDE", RxDataUtils.STRING_AS_DOUBLE).or(0.0),
            settings.getSettingForKey("DEFAULT_LONGITUDE", RxDataUtils.STRING_AS_DOUBLE).or(0.0),
            1
        ).first()
        // With no location the location part is an absent Optional at once, so the zip still has a
        // value to pair.
        val locationChannel = if (location == null) {
            Observable.just(Optional.absent())
        } else {
            // An empty lookup result becomes absent instead of leaving the zip without an item.
            discovery.lookupChannelByGeo(location.latitude, location.longitude, 1)
                .map { Optional.of(it) }
                .firstOrDefault(Optional.absent())
        }
        val userChannelId = Optional.fromNullable<String>(weatherManager.userChannel?.id)
        // If the default lookup emits nothing, first() errors, and so does the returned Single.
        return Observable.zip(locationChannel, defaultChannel) { resolved, default ->
            CurrentWeatherState(userChannelId, resolved, default)
        }.toSingle()
    }
}
