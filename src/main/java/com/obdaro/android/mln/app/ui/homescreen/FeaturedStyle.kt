/*
 * Builds the ordered list of stream items for the home screen's featured layout. The first
 * category becomes a news list of its featured subcategory, and every other category becomes a
 * tile. Next come an optional ad, weather and scrollable data, at positions that move as earlier
 * items are added. Last come widgets from the homescreen module's pages, placed by
 * getPositionForWidget. That method relies on the slot1 field, which keeps its value across calls
 * to getStreamList.
 */
package com.obdaro.android.mln.app.ui.homescreen

import android.content.SharedPreferences
import com.obdaro.android.mln.ads.mediation.AdResponse
import com.obdaro.android.mln.app.ui.stream.data.CategoryTileData
import com.obdaro.android.mln.app.ui.stream.data.WeatherStreamData
import com.obdaro.android.mln.app.ui.stream.newslist.NewsListData
import com.obdaro.android.mln.app.ui.stream.pushtopic.ScrollableData
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.application.Persistence
import com.obdaro.mlndata.content.Category
import com.obdaro.mlndata.content.Subcategory
import com.obdaro.mlndata.content.SubcategoryType
import com.obdaro.mlndata.content.homescreen.Widget
import com.obdaro.mlndata.content.uri.MlnNavUri
import com.obdaro.mlndata.content.uri.MlnUri
import com.obdaro.mlndata.content.util.RxDataUtils
import com.obdaro.mlndata.content.util.Subcategories
import com.google.common.base.Optional
import com.google.common.base.Preconditions
import com.google.common.collect.FluentIterable
import com.ixrotor.android.mln.streams.adapter.StreamData
import com.ixrotor.android.mln.streams.util.StreamDataUtils
import rx.functions.Func1

class FeaturedStyle(private val useWideScreenLayout: Boolean) : SelectorStyle {

    /**
     * Set to 1 the first time a position-1 widget is placed and never reset, so each later
     * position-2 widget, in this call and in later ones, is placed one slot further down.
     */
    private var slot1 = 0

    override fun getStreamList(sharedPreferences: SharedPreferences,
                               categoryList: List<Category>,
                               scrollData: ScrollableData?,
                               nativeBoxAd: Optional<AdResponse.Stream>,
                               showWeather: Boolean,
                               wxUri: MlnUri?,
                               remover: StreamData.Remover): List<StreamData> {
        val dataList = mutableListOf<StreamData>()
        // An empty category list gives an empty result, with no ad, weather, scroll data or
        // widgets.
        if (categoryList.isNotEmpty()) {

            categoryList.forEachIndexed { index, category ->
                val contentData = getContentData(index, category)
                dataList.add(contentData)
            }

            // Index 1 is right after the featured news list. insertionPoint marks where the next
            // optional item goes.
            var insertionPoint = 1

            if (nativeBoxAd.isPresent) {
                val adStreamData = getFrontPageAd(nativeBoxAd.get())
                // A wide ad goes right after the news list. A narrow ad goes after the first
                // category tile, so later items start at index 3.
                if (StreamDataUtils.isWide(adStreamData)) {
                    StyleUtils.insertOrAppendStreamData(dataList, adStreamData, 1)
                    insertionPoint = 2
                } else {
                    StyleUtils.insertOrAppendStreamData(dataList, adStreamData, 2)
                    insertionPoint = 3
                }
            }

            if (showWeather) {
                StyleUtils.insertOrAppendStreamData(dataList, getWeatherData(wxUri), insertionPoint)
                // Moves past the weather item so the scroll data follows it; for example, a narrow
                // ad at 2 and weather at 3 put the scroll data at 4.
                insertionPoint += 1
            }

            if (scrollData != null && scrollData.dataList.isNotEmpty()) {
                StyleUtils.insertOrAppendStreamData(dataList, scrollData, insertionPoint)
            }

            // The feature page's widgets, where its sections place them.
            MobileLocalNews.getHomescreenModule()?.config?.pages.orEmpty().flatMap { it.widgets }.forEach { widget ->
                getWidgetData(widget, categoryList, sharedPreferences)?.let {
                    // The position is worked out from the list's size at that moment, so it
                    // depends on the items added before this widget.
                    StyleUtils.insertOrAppendStreamData(dataList, it, getPositionForWidget(widget, dataList.size))
                }
            }
        }
        return dataList
    }

    private fun getContentData(position: Int, category: Category): StreamData {
        return if (position > 0) {
            CategoryTileData.fromCategory(category, false)
        } else {
            // Falls back to the first subcategory if none has an article type. findFeaturedSubcat
            // throws IllegalArgumentException if the category has no subcategories.
            val subcategory = findFeaturedSubcat(category) ?: category.subcategories[0]
            // If the setting is unset, the count is 3 + 1 = 4; a setting of 5 gives 6.
            val size = MobileLocalNews.getSettingRetriever()
                .getSettingForKey(
                    "FEATURED_STYLE_ARTICLE_COUNT",
                    RxDataUtils.STRING_AS_INTEGER
                ).or(3) + 1
            NewsListData.fromSubcategory(subcategory, true, size)
        }
    }

    /**
     * Position 1 returns 1. Position 2 returns slot1 + 1 when the list has fewer than 3 items, or
     * else 3 + slot1; for example, a size of 5 after a position-1 widget gives 4. Any other
     * position gives -1.
     */
    private fun getPositionForWidget(widget: Widget, size: Int): Int {
        var position = -1
        if (widget.position == 1) {
            slot1 = 1
            position = slot1
        } else if (widget.position == 2) {
            position = if (size < 3) slot1 + 1 else 3 + slot1
        }
        return position
    }

    private fun getWidgetData(widget: Widget, categories: List<Category>, prefs: SharedPreferences): StreamData? {
        // Only position-1 and position-2 widgets whose URI has both a category filter and a
        // subcategory filter can produce data, and each filter takes the first match.
        if (widget.position == 1 || widget.position == 2) {
            val uri = MlnNavUri.parseUri(widget.contentUri)

            val categoryFilter = uri.categoryFilter
            val subcategoryFilter = uri.subcategoryFilter
            if (categoryFilter != null && subcategoryFilter != null) {
                val category = categories.firstOrNull { categoryFilter.call(it) }
                val subcategory = category?.subcategories?.firstOrNull { subcategoryFilter.call(it) }
                if (category != null && subcategory != null) {
                    // && binds tighter than ||, so the hidden-content preference alone is enough;
                    // otherwise the category, the subcategory and the widget must all be live.
                    if (Persistence.shouldShowHiddenContent(prefs) || category.isLive() && subcategory.isLive() && widget.live) {
                        if (widget is Widget.NewsListWidget) {
                            return NewsListData.fromSubcategoryAndWidget(subcategory, widget)
                        }
                    }
                }
            }
        }
        return null
    }

    private fun findFeaturedSubcat(category: Category): Subcategory? {
        val subcategories = category.subcategories
        Preconditions.checkArgument(!subcategories.isEmpty(), "Category must have at least one subcategory")
        // A subcategory counts as featured if its type is ARTICLE_STREAM or ARTICLE; the first one
        // in list order wins, or null if none matches.
        val filter: Func1<Subcategory, Boolean> =
            Subcategories.getTypeFilter(SubcategoryType.ARTICLE_STREAM, SubcategoryType.ARTICLE)
        return FluentIterable.from(subcategories).filter(RxDataUtils.filterAsPredicate(filter))
            .first().orNull()
    }


    private fun getWeatherData(wxUri: MlnUri?): StreamData {
        return WeatherStreamData(wxUri, null, null)
    }

    private fun getFrontPageAd(nativeBoxAd: AdResponse.Stream): StreamData {
        Preconditions.checkNotNull(nativeBoxAd)
        return nativeBoxAd.getStreamData(!useWideScreenLayout)
    }

}
