/*
 * Builds the view holders of one type for a stream adapter, and reports that holder class.
 */
package com.ixrotor.android.mln.streams.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

interface ViewHolderFactory<VH : RecyclerView.ViewHolder> {
    fun createViewHolder(parent: ViewGroup): VH
    fun getViewHolderType(): Class<VH>
}
