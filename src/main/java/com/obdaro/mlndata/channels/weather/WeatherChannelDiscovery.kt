/*
 * Finds weather channels by building a url under baseUrl's weather/channels path, fetching it
 * through OkNetwork and parsing the body as a JSON array of channels. Each lookup hands lookup a
 * block that adds its query parameters. The array's items are then emitted one at a time, in the
 * server's order, and an unsuccessful HTTP status reaches subscribers as an IOException.
 */
package com.obdaro.mlndata.channels.weather

import com.obdaro.mlndata.channels.lookups.ChannelNameLookup
import com.obdaro.mlndata.channels.utils.ChannelUtils
import com.obdaro.mlndata.network.OkNetwork
import com.obdaro.mlndata.network.util.OkUtil
import okhttp3.HttpUrl
import rx.Observable

/** Finds weather channels on the content server at [baseUrl], by name or by position. */
class WeatherChannelDiscovery(private val network: OkNetwork, private val baseUrl: String) : ChannelNameLookup {

    override fun lookupChannelByName(name: String): Observable<WeatherContentChannel> =
        lookup("search") { addQueryParameter("q", name) }

    /** The channels nearest to the position, the nearest first. */
    fun lookupChannelByGeo(latitude: Double, longitude: Double, limit: Int = NEARBY_LIMIT): Observable<WeatherContentChannel> =
        lookup("nearest") {
            addQueryParameter("lat", latitude.toString())
            addQueryParameter("lon", longitude.toString())
            addQueryParameter("limit", limit.toString())
        }

    private fun lookup(path: String, query: HttpUrl.Builder.() -> Unit): Observable<WeatherContentChannel> {
        // addPathSegments splits on '/', so a path of "nearest" adds three segments after
        // baseUrl's own path.
        val url = HttpUrl.get(baseUrl).newBuilder().addPathSegments("weather/channels/$path").apply(query).build()
        return network.getUrl(url.toString())
            .compose(OkUtil.responseAsType(ChannelUtils.gson(), Array<WeatherContentChannel>::class.java))
            .concatMap { Observable.from(it) }
    }

    companion object {
        private const val NEARBY_LIMIT = 10
    }
}
