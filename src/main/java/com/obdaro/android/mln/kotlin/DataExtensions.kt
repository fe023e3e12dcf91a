/*
 * Small helpers that read settings, JSON and enum names as nullable values, plus Guava immutable
 * copies of lists and maps.
 */
package com.obdaro.android.mln.kotlin

import com.obdaro.mlndata.content.SettingRetriever
import com.obdaro.mlndata.content.util.AppSettings
import com.obdaro.mlndata.network.util.OkUtil
import com.google.common.collect.ImmutableList
import com.google.common.collect.ImmutableMap
import com.google.gson.Gson
import java.util.Locale

inline fun <reified R> String.parseJson(gson: Gson = OkUtil.gson()): R = gson.fromJson(this, R::class.java)

/**
 * Unlike parseJson, swallows every Throwable, so malformed JSON yields null rather than an
 * exception.
 */
inline fun <reified R> String.tryParseJson(gson: Gson = OkUtil.gson()): R? =
        try {
            gson.fromJson(this, R::class.java)
        } catch (e: Throwable) {
            null
        }

fun SettingRetriever.getSetting(@AppSettings.Key key: String): String? =
        getSettingForKey(key).orNull()


/**
 * The mapper runs only when the setting is present and may itself return null.
 */
fun <R : Any> SettingRetriever.getSetting(@AppSettings.Key key: String, mapper: (String) -> R?): R? =
        getSetting(key)?.let(mapper)

inline fun <reified E : Enum<E>> String.toEnumValue(): E? =
        try {
            enumValueOf<E>(this)
        } catch (e: IllegalArgumentException) {
            null
        }

/**
 * Guava copies reject null elements with a NullPointerException, and the map version likewise
 * rejects null keys and values.
 */
fun <E> List<E>.immutableCopy(): List<E> = ImmutableList.copyOf(this)

fun <K, V> Map<K, V>.immutableCopy(): Map<K, V> = ImmutableMap.copyOf(this)

inline fun <reified E : Enum<E>> enumParse(name: String?): E? {
    val s = name ?: return null
    return try {
        // Uppercasing with Locale.US makes "red" match a constant RED on any device locale,
        // whereas toEnumValue needs the exact name.
        enumValueOf<E>(s.toUpperCase(Locale.US))
    } catch (e: IllegalArgumentException) {
        null
    }
}
