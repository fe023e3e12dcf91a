/*
 * Pairs a category tile's data with its view holder. The data carries the category and a width
 * flag that can change after construction. The holder keeps the last shown category, so the click
 * listener, set once in init, opens whatever category is currently bound.
 */
package com.obdaro.android.mln.app.ui.stream.data

import android.view.View
import android.widget.TextView
import com.ixrotor.android.mln.streams.adapter.PresentableViewHolder
import com.ixrotor.android.mln.streams.adapter.StreamData
import com.obdaro.android.mln.app.ui.stream.util.StreamItemPresenter
import com.obdaro.android.mln.content.navigation.MlnUriIntents
import com.obdaro.android.mln.session.MLNSession
import com.obdaro.mlndata.content.Category
import com.obdaro.mlndata.content.uri.MlnNavUri

/**
 * A category shown as a tile. Tiles may be widened to even out the rows.
 */
class CategoryTileData(override val id: String, val category: Category, override var isWide: Boolean) :
    StreamData, StreamData.Flexible {

    /**
     * Every tile reports itself flexible; isWide is a var so it can be reset after construction.
     */
    override val isFlexible = true

    companion object {
        /**
         * The tile's id is the category's id, so two tiles of the same category share an id.
         */
        @JvmStatic
        fun fromCategory(category: Category, isWide: Boolean) = CategoryTileData(category.id, category, isWide)
    }
}

/**
 * Shows the category's name; a tap records the category open event and opens the category.
 */
class CategoryTileViewHolder(itemView: View) :
    PresentableViewHolder<CategoryTileViewHolder, StreamItemPresenter<CategoryTileData, CategoryTileViewHolder>>(itemView),
    StreamItemPresenter.View<CategoryTileData> {

    private var category: Category? = null

    init {
        itemView.setOnClickListener {
            // A tap before any show() does nothing.
            val category = category ?: return@setOnClickListener
            val context = itemView.context
            // The open event is recorded before the category screen starts; the uri carries only
            // the category id, with no subcategory.
            MLNSession.getExistingInstance(context).let { it.recordEvent(it.eventFactory.createCategoryOpenEvent(category)) }
            context.startActivity(MlnUriIntents.forCategory(context, MlnNavUri(category.id, null)))
        }
    }

    override fun show(data: CategoryTileData) {
        category = data.category
        (itemView as TextView).text = data.category.name
    }
}
