package com.ixrotor.android.mln.streams.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A view holder that is the view of the presenter bound to it.
 */
abstract class PresentableViewHolder<V, P : ListPresenter<V>>(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var presenter: P? = null

    /**
     * Called when the holder is recycled, after its presenter has been detached.
     */
    open fun detach() {}
}
