package com.ixrotor.android.mln.streams.util

import androidx.recyclerview.widget.GridLayoutManager
import com.ixrotor.android.mln.streams.adapter.StreamAdapter

/**
 * Wide items span every column, the others one. Without an adapter every item takes one column.
 */
class CellAdapterSpanLookup(private var columns: Int, private var adapter: StreamAdapter<*>?) :
    GridLayoutManager.SpanSizeLookup() {

    override fun getSpanSize(position: Int): Int {
        val data = adapter?.takeIf { position < it.itemCount }?.getData(position)
        return if (StreamDataUtils.isWide(data)) columns else 1
    }

    fun setAdapter(adapter: StreamAdapter<*>?) {
        this.adapter = adapter
        invalidateSpanIndexCache()
    }

    fun setColumns(columns: Int) {
        this.columns = columns
        invalidateSpanIndexCache()
    }

    fun clear() = setAdapter(null)
}
