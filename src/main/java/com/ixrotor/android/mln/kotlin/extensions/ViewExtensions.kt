package com.ixrotor.android.mln.kotlin.extensions

import android.content.Context
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

/**
 * Hides the view (GONE) when [value] is null; otherwise shows it and binds the value to it.
 */
inline fun <V : View, T : Any> V.bindOrHide(value: T?, bind: (V, T) -> Unit) {
    if (value == null) {
        visibility = View.GONE
    } else {
        visibility = View.VISIBLE
        bind(this, value)
    }
}

fun ViewGroup.allChildren(): Array<View> = Array(childCount) { getChildAt(it) }

fun Context.findDrawable(@DrawableRes id: Int): Drawable =
    ContextCompat.getDrawable(this, id) ?: throw IllegalArgumentException("No drawable $id")

fun RecyclerView.ViewHolder.getContext(): Context = itemView.context

/**
 * Runs [block] on the attributes of [set] for [attrs], then recycles them.
 */
inline fun styledAttributes(set: AttributeSet?, context: Context, attrs: IntArray, block: TypedArray.() -> Unit) {
    val array = context.obtainStyledAttributes(set, attrs)
    try {
        array.block()
    } finally {
        array.recycle()
    }
}
