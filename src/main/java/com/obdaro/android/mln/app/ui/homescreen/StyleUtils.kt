package com.obdaro.android.mln.app.ui.homescreen

import com.ixrotor.android.mln.streams.adapter.StreamData

object StyleUtils {

    /**
     * Inserts [data] at [position] when that is within the list, else appends it.
     */
    @JvmStatic
    fun insertOrAppendStreamData(list: MutableList<StreamData>, data: StreamData, position: Int) {
        if (position in 0..list.size) list.add(position, data) else list.add(data)
    }
}
