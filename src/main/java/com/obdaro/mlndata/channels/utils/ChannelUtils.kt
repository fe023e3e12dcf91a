/*
 * Hands out one shared Gson, made once, for reading channel JSON.
 */
package com.obdaro.mlndata.channels.utils

import com.google.gson.Gson

object ChannelUtils {
    private val GSON = Gson()

    @JvmStatic
    fun gson(): Gson = GSON
}
