package com.obdaro.mlndata.channels.users

import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

/** A channel the user has chosen, as it is stored. */
class UserChannel(
    val id: String,
    val name: String?,
    val isPushEnabled: Boolean,
    val feed: String?,
    val latitude: Double,
    val longitude: Double
) {
    companion object {
        @JvmField
        val LIST_TYPE: Type = object : TypeToken<List<UserChannel>>() {}.type
    }
}
