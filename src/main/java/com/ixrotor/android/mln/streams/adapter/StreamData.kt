package com.ixrotor.android.mln.streams.adapter

/**
 * One item of a stream. Wide items take a whole row of the grid.
 */
interface StreamData {
    val id: String

    interface Spannable {
        val isWide: Boolean
    }

    /**
     * An item whose width may be switched to even out a row.
     */
    interface Flexible : Spannable {
        val isFlexible: Boolean
        override var isWide: Boolean
    }

    /**
     * An item holding resources that are released once it leaves the stream.
     */
    interface Destroyable {
        fun destroy()
    }

    fun interface Remover {
        fun remove(data: StreamData)
    }
}
