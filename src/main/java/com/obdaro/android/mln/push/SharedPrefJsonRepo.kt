package com.obdaro.android.mln.push

import android.content.Context
import com.google.gson.Gson
import com.obdaro.mlndata.channels.utils.JsonRepo
import java.lang.reflect.Type

/** Keeps a value as JSON of [type] under [key] in the shared preferences named [prefsName]. */
class SharedPrefJsonRepo<T>(
    private val gson: Gson,
    private val type: Type,
    context: Context,
    prefsName: String,
    private val key: String
) : JsonRepo<T> {
    private val prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)

    override fun load(): T? = prefs.getString(key, null)?.let { gson.fromJson<T>(it, type) }

    override fun save(value: T) {
        prefs.edit().putString(key, gson.toJson(value, type)).apply()
    }
}
