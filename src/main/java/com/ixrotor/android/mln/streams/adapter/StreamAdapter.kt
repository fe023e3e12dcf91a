package com.ixrotor.android.mln.streams.adapter

import androidx.recyclerview.widget.RecyclerView

/**
 * A RecyclerView adapter whose items are [StreamData].
 */
abstract class StreamAdapter<VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {

    abstract fun getData(position: Int): StreamData

    /**
     * Makes the presenter for the items of type [D] that it accepts.
     */
    interface PresenterFactory<D : StreamData, V, P : ListPresenter<V>> {
        fun canCreate(data: D): Boolean
        fun createPresenter(data: D): P
    }
}
