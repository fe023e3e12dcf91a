/*
 * A weather channel as the server's JSON gives it, convertible to and from the stored UserChannel
 * with every field carried across unchanged.
 */
package com.obdaro.mlndata.channels.weather

import com.google.gson.annotations.SerializedName
import com.obdaro.mlndata.channels.users.UserChannel

open class WeatherContentChannel(
    val id: String,
    val name: String?,
    @SerializedName("pushEnabled")
    val isPushEnabled: Boolean,
    val feed: String?,
    val latitude: Double,
    val longitude: Double
) {
    fun toUserChannel() = UserChannel(id, name, isPushEnabled, feed, latitude, longitude)

    /**
     * Shows the name, falling back to the id when the name is null.
     */
    override fun toString(): String = name ?: id

    companion object {
        @JvmStatic
        fun fromUserChannel(channel: UserChannel) = with(channel) {
            WeatherContentChannel(id, name, isPushEnabled, feed, latitude, longitude)
        }
    }
}
