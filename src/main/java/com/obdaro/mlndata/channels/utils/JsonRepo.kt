package com.obdaro.mlndata.channels.utils

/** A value kept as JSON between starts of the app. */
interface JsonRepo<T> {
    /** The stored value, or null when nothing has been stored. */
    fun load(): T?

    fun save(value: T)
}
