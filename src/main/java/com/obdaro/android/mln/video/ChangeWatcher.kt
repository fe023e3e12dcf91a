package com.obdaro.android.mln.video

import android.view.View
import kotlin.properties.Delegates
import kotlin.properties.ReadWriteProperty

/**
 * Holds a value that the view shows; each change asks the view for a layout pass (relayout) or a
 * redraw, in which the view applies the new value.
 */
fun <T> changeWatcher(initial: T, relayout: Boolean, view: View): ReadWriteProperty<Any?, T> =
    Delegates.observable(initial) { _, old, new ->
        if (old != new) {
            if (relayout) view.requestLayout() else view.invalidate()
        }
    }
