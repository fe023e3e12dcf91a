/*
 * Holds the model for one wide news-list card in a stream: a subcategory's URI, feed provider,
 * parent category and display text. It also carries a header and a story list that start from
 * constructor values and can be replaced later. The two factories differ only in the id and in
 * where the hero flag, article count and title come from.
 */
package com.obdaro.android.mln.app.ui.stream.newslist

import com.obdaro.mlndata.content.Category
import com.obdaro.mlndata.content.FeedPathProvider
import com.obdaro.mlndata.content.Subcategory
import com.obdaro.mlndata.content.homescreen.Widget
import com.obdaro.mlndata.content.uri.MlnUri
import com.obdaro.mlndata.content.util.Subcategories
import com.ixrotor.android.mln.streams.adapter.StreamData

class NewsListData(
    override val id: String,
    val uri: MlnUri,
    val provider: FeedPathProvider,
    val baseCategory: Category,
    val subcategoryName : String,
    val bodyText : String?,
    val thumbnail : String?,
    val hasHero: Boolean,
    val articleCount: Int,
    val overrideTitle : String?
): StreamData, StreamData.Spannable {
    
    /**
     * Built at construction from uri, bodyText and thumbnail; being a var, it can later be swapped
     * for another Header.
     */
    var header = Header(uri, bodyText, thumbnail)
    /**
     * Starts empty; it holds stories only once a caller assigns a new list.
     */
    var storyList = listOf<Story>()
    
    override val isWide: Boolean = true
    
    class Header(val uri: MlnUri, val bodyText: String?, val backgroundUrl: String?)
    class Story(val uri: MlnUri, val title: String?, val body: String?, val imageUrl: String?)
    
    
    /**
     * Both factories use the subcategory itself as the feed provider and its parent as the base
     * category.
     */
    companion object {
        /**
         * Uses the subcategory id alone.
         */
        @JvmStatic
        fun fromSubcategory(subcategory: Subcategory, hasHero: Boolean, articleCount: Int, overrideName: String? = null) =
            NewsListData(subcategory.id,
                         Subcategories.getUri(subcategory),
                         subcategory,
                         subcategory.parent,
                         subcategory.name,
                         subcategory.description,
                         subcategory.imageUrl,
                         hasHero,
                         articleCount,
                         overrideName
            )
    
        /**
         * Appends the widget id to the subcategory id, e.g. "news" and "7" give "news/7", so two
         * widgets for one subcategory get distinct ids; the hero flag, count and title come from
         * the widget.
         */
        @JvmStatic
        fun fromSubcategoryAndWidget(subcategory: Subcategory, widget: Widget.NewsListWidget) =
            NewsListData(
                "${subcategory.id}/${widget.id}",
                Subcategories.getUri(subcategory),
                subcategory,
                subcategory.parent,
                subcategory.name,
                subcategory.description,
                subcategory.imageUrl,
                widget.hasHero,
                widget.articleCount,
                widget.title
            )
    
    }
}
