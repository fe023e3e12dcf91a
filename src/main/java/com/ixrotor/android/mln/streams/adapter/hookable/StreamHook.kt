package com.ixrotor.android.mln.streams.adapter.hookable

import androidx.recyclerview.widget.RecyclerView

/**
 * Runs on every holder the adapter binds, after its presenter is attached.
 */
fun interface StreamHook {
    fun onBind(holder: RecyclerView.ViewHolder)
}
