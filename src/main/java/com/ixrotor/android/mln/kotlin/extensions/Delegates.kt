package com.ixrotor.android.mln.kotlin.extensions

import kotlin.properties.Delegates
import kotlin.properties.ReadWriteProperty
import timber.log.Timber

/**
 * A property that logs each change of its value.
 */
fun <T> changeWatcher(initial: T): ReadWriteProperty<Any?, T> =
    Delegates.observable(initial) { property, old, new ->
        if (old != new) Timber.d("%s: %s -> %s", property.name, old, new)
    }
