package com.obdaro.mlndata.channels.topics

import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

/** A push topic offered to the user. */
class TopicChannel(val id: String, val name: String) {
    companion object {
        @JvmField
        val LIST_TYPE: Type = object : TypeToken<List<TopicChannel>>() {}.type
    }
}
