package com.ixrotor.android.mln.streams.adapter.hookable

import androidx.annotation.ColorInt
import androidx.recyclerview.widget.RecyclerView

/**
 * Tints every bound holder that is [Tintable] with the theme colour.
 */
class StreamTintHook(@ColorInt private val color: Int) : StreamHook {

    override fun onBind(holder: RecyclerView.ViewHolder) {
        (holder as? Tintable)?.setTint(color)
    }

    interface Tintable {
        fun setTint(@ColorInt tint: Int)
    }
}
