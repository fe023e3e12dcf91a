package com.ixrotor.android.mln.streams.adapter

/**
 * Presents one stream item to a view of type [V] while that view is attached.
 */
interface ListPresenter<V> {
    fun getViewType(): Class<V>
    fun attachView(view: V)
    fun detach()
}
