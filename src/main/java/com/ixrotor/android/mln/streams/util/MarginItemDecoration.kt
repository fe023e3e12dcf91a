/*
 * Works out each grid item's offsets from its column and row, read through the layout's span
 * lookup, and supplies an adapter observer that asks the list to recompute them when the data
 * changes; each Spec holds the outer and mid spacing for one axis.
 */
package com.ixrotor.android.mln.streams.util

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Gives grid items the outer margin at the edges of the list and half the mid spacing on each
 * side between items, so neighbours end up the mid spacing apart.
 */
class MarginItemDecoration(private val horizontal: Spec, private val vertical: Spec) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // Only a GridLayoutManager has columns and rows to measure, so any other layout, like a
        // view without an adapter position, leaves outRect unchanged.
        val manager = parent.layoutManager as? GridLayoutManager ?: return
        if (position == RecyclerView.NO_POSITION) return
        val columns = manager.spanCount
        val lookup = manager.spanSizeLookup
        // The span index is the column the item starts in, and the span group index is its row;
        // the row of the last item tells whether this item sits in the bottom row.
        val column = lookup.getSpanIndex(position, columns)
        val row = lookup.getSpanGroupIndex(position, columns)
        val lastRow = lookup.getSpanGroupIndex(state.itemCount - 1, columns)
        outRect.left = horizontal.offset(column == 0)
        // The item is at the right edge when its start column plus its span reaches the column
        // count: with 3 columns, a one-span item in column 1 gives 2 < 3 (half the mid spacing),
        // in column 2 gives 3 (outer), and a wide item in column 0 spanning 3 gets outer on both
        // sides.
        outRect.right = horizontal.offset(column + lookup.getSpanSize(position) >= columns)
        outRect.top = vertical.offset(row == 0)
        outRect.bottom = vertical.offset(row == lastRow)
    }

    /**
     * Offsets depend on each item's position, so they are recomputed whenever the data changes.
     */
    fun createOffsetInvalidator(recyclerView: RecyclerView?): RecyclerView.AdapterDataObserver =
        object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() = invalidate()
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) = invalidate()
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = invalidate()
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = invalidate()
            override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) = invalidate()

            private fun invalidate() {
                // RecyclerView rejects invalidating decorations during a layout pass, so a change
                // reported then is skipped.
                recyclerView?.takeUnless { it.isComputingLayout }?.invalidateItemDecorations()
            }
        }

    /**
     * Built by newSpec, whose mid spacing is 0 until withMid returns a copy with one.
     */
    class Spec private constructor(private val outer: Float, private val mid: Float) {
        fun withMid(mid: Float) = Spec(outer, mid)

        /**
         * With outer 16 and mid 8, an edge gets 16 and each side between items gets 4, so
         * neighbours are 8 apart; toInt truncates, so mid 5 gives 2 a side and 4 between.
         */
        internal fun offset(atEdge: Boolean) = (if (atEdge) outer else mid / 2).toInt()

        companion object {
            @JvmStatic
            fun newSpec(outer: Float) = Spec(outer, 0f)
        }
    }
}
