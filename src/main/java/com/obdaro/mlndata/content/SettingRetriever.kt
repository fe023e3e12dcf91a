package com.obdaro.mlndata.content

import com.google.common.base.Optional
import com.obdaro.mlndata.content.util.AppSettings
import rx.functions.Func1

/**
 * The loaded settings (keys: [AppSettings.Key]).
 */
class SettingRetriever(private val settings: Map<String, String>) {

    fun getSettingForKey(@AppSettings.Key key: String): Optional<String> = Optional.fromNullable(settings[key])

    /** Absent when the setting is missing or the mapper gives null. */
    fun <R : Any> getSettingForKey(@AppSettings.Key key: String, mapper: Func1<String, R?>): Optional<R> =
        Optional.fromNullable(settings[key]?.let { mapper.call(it) })
}
