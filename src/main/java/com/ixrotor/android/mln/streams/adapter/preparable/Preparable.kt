package com.ixrotor.android.mln.streams.adapter.preparable

/**
 * A presenter that loads what it shows before (or while) its item is on screen.
 */
interface Preparable {
    fun prepare(listener: PrepListener)
    fun cancelPrepare()

    fun interface PrepListener {
        fun onPrepComplete()
    }
}
