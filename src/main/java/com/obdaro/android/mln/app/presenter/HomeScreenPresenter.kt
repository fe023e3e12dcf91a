/*
 * Builds the ordered list of stream items for a home screen from categories, a selector style,
 * push-topic subscriptions, the weather flag and an optional native ad, and pushes it to a View
 * held through the WeakRef delegate. The init block fixes the weather link, the initial style, the
 * filtered categories and two alert items, and then builds the list. contentList is the shared
 * state that mirrors the view's positions. Each edit to it is followed either by the matching
 * position-based View call or by a full setData. attach starts push monitoring and detach stops
 * it, and each new push re-inserts any dismissed alert.
 */
package com.obdaro.android.mln.app.presenter

import android.content.Context
import com.obdaro.android.mln.ads.mediation.AdResponse
import com.obdaro.android.mln.app.interactor.PushNotificationInteractor
import com.obdaro.android.mln.app.ui.homescreen.SelectorStyle
import com.obdaro.android.mln.app.ui.homescreen.SelectorStyleType
import com.obdaro.android.mln.app.ui.stream.data.AlertStreamData
import com.obdaro.android.mln.app.ui.stream.data.ContentAlertStreamData
import com.obdaro.android.mln.app.ui.stream.data.LiveTileStreamData
import com.obdaro.android.mln.app.ui.stream.pushtopic.PushTopicData
import com.obdaro.android.mln.app.ui.stream.pushtopic.ScrollableData
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.application.Persistence
import com.obdaro.android.mln.content.data.PushMessage
import com.obdaro.mlndata.content.Category
import com.obdaro.mlndata.content.Subcategory
import com.obdaro.mlndata.content.SubcategoryType
import com.obdaro.mlndata.content.uri.MlnJumpUri
import com.obdaro.mlndata.content.uri.MlnNavUri
import com.obdaro.mlndata.content.uri.MlnUri
import com.obdaro.mlndata.content.util.Categories
import com.obdaro.mlndata.content.util.RxDataUtils
import com.obdaro.mlndata.content.util.Subcategories
import com.google.common.base.Optional
import com.google.common.base.Strings
import com.google.common.collect.FluentIterable
import com.google.common.collect.ImmutableList
import com.google.common.collect.Lists
import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import com.ixrotor.android.mln.streams.adapter.StreamData
import com.ixrotor.android.mln.streams.util.StreamDataUtils
import java.util.Locale
import timber.log.Timber

class HomeScreenPresenter(
    categories: List<Category>,
    private val pushNotificationInteractor: PushNotificationInteractor,
    private val frontPageBoxNativeAd: Optional<AdResponse.Stream>,
    private var showWeather: Boolean,
    styleName: String?,
    private val useWideScreenLayout: Boolean,
    context: Context
) : PushNotificationInteractor.Receiver {

    companion object {
        val TAG: String = HomeScreenPresenter::class.java.simpleName
        private val LIVE_TILE_ALERT_ID = TAG + ".LIVE_TILE_ALERT_ID"
        private val CONTENT_ALERT_ID = TAG + ".CONTENT_ALERT_ID"
        private const val MAX_COLUMNS = 2
    }


    /**
     * While this is null, every view update is skipped, but contentList is still kept current.
     */
    private var viewRef: View? by WeakRef<View?>(null)
    private var categoryList: ImmutableList<Category> = ImmutableList.of<Category>()
    private var style: SelectorStyle? = null
    private var styleType: SelectorStyleType? = null
    /**
     * Handed to both alerts and to the style's stream list, so any item can ask to be removed
     * through removeData.
     */
    private val remover = StreamData.Remover { data: StreamData -> removeData(data) }
    /**
     * After each build, contentAlert sits at index 0 and liveTileAlert at index 1.
     */
    private val contentList = ArrayList<StreamData>()
    private val currentWeatherUri: MlnUri?
    private val initialType: SelectorStyleType
    private val contentAlert: ContentAlertStreamData
    private val liveTileAlert: LiveTileStreamData

    /**
     * Stores the flipped flag as a debug override in preferences, then rebuilds the list and sends
     * the whole of it to the view.
     */
    fun toggleWeatherVisibility(context: Context) {
        showWeather = !showWeather
        Persistence.setDebugWeatherBannerOverride(
            MobileLocalNews.getSharedPreferences(context),
            showWeather
        )
        buildStreamList(context)
        updateViewList()
    }

    /**
     * Null or empty falls back to initialType; other names are upper-cased with Locale.US before
     * the enum lookup, so a name matching no constant makes valueOf throw. The rebuild runs only
     * when the type changes. During init styleType is still null, so the first call always builds.
     */
    fun setStyle(styleName: String?, context: Context) {
        val newStyle =
            if (Strings.isNullOrEmpty(styleName)) initialType else SelectorStyleType.valueOf(
                styleName!!.uppercase(
                    Locale.US
                )
            )
        if (newStyle != styleType) {
            setStyle(newStyle, useWideScreenLayout)
            buildStreamList(context)
            updateViewList()
        }
    }

    /**
     * This only replaces or removes an existing scroller and never adds one. If the scroller sits
     * at index 3 and no new data exists, index 3 is removed, and later items shift up by one both
     * here and in the view.
     */
    fun refreshSubscriptions(context: Context) {
        val oldData = contentList.filterIsInstance<ScrollableData>().firstOrNull()
        val newData = getSubscriptionData(context)
        val dataPosition = if (oldData == null) -1 else contentList.indexOf(oldData)
        if (dataPosition > -1) {
            contentList.removeAt(dataPosition)
            if (newData != null) {
                contentList.add(dataPosition, newData)
            }
            if (newData != null) {
                viewRef?.changeData(dataPosition, newData)
            } else {
                viewRef?.removeData(dataPosition)
            }
        }
    }

    /**
     * Runs on every push and restores any alert that was removed before the view refreshes its
     * alerts.
     */
    private fun refreshAlerts() {
        viewRef?.let {
            insertAlerts(it)
            it.refreshAlerts()
        }
    }

    /**
     * The index is found by equality. A request for an item that is no longer in the list, such as
     * a second removal, is only logged.
     */
    private fun removeData(data: StreamData) {
        val alertData = data as? AlertStreamData
        val currentAlertsRemover = alertData?.remover
        Timber.i("removers: current($remover) data:${data.javaClass.simpleName} remover:(${currentAlertsRemover})")

        val index = contentList.indexOf(data)
        if (index >= 0) {
            contentList.removeAt(index)
            viewRef?.removeData(index)
        } else {
            Timber.w("attempted to remove: data:${data.javaClass} but it's not in the list.")
        }
    }

    /**
     * Clears the view before monitoring ends, so later list changes touch only contentList.
     */
    fun detach() {
        viewRef = null
        pushNotificationInteractor.endMonitoring()
    }

    fun attach(view: View) {
        viewRef = view

        // Holds every enum constant's name in declaration order.
        val styleNames =
            SelectorStyleType.values().fold(ImmutableList.builder<String>()) { builder, type ->
                builder.add(type.name)
            }.build()

        view.setStyles(styleNames)
        view.setColumns(MAX_COLUMNS)

        // Passes null because setData right after sends the full list, which avoids separate
        // inserts.
        insertAlerts(null)
        updateViewList()
        view.refreshAlerts()

        // Registers only after the view is set, so each onNewPush can reach it.
        pushNotificationInteractor.monitorAlerts(this)
    }

    override fun onNewPush(message: PushMessage) {
        refreshAlerts()
    }


    /**
     * Flattens the subcategories of all categories, including those that parseCategories later
     * drops. The first WEATHER subcategory wins, then the first RADAR one, and with neither the
     * result is null.
     */
    private fun getCurrentWeatherUri(categories: List<Category>): MlnUri? {
        val subcategoryList =
            FluentIterable.from(categories).transformAndConcat(Categories.TO_SUBCATS)
        val baseWeatherSub: Subcategory? =
            subcategoryList
                .firstMatch(RxDataUtils.filterAsPredicate(Subcategories.getTypeFilter(SubcategoryType.WEATHER)))
                .or(subcategoryList
                    .firstMatch(
                        RxDataUtils.filterAsPredicate(
                            Subcategories.getTypeFilter(
                                SubcategoryType.RADAR
                            )
                        )
                    ))
                .orNull()

        return if (baseWeatherSub != null) {
            MlnNavUri(baseWeatherSub.parent.id, baseWeatherSub.id)
        } else null
    }


    /**
     * The content alert is checked first. If only it was removed, the live tile moves from 0 to 1
     * when the content alert goes in at 0, so the live tile is not added again. If only the live
     * tile was removed, it goes back at 1.
     */
    private fun insertAlerts(view: View?) {
        if (contentList.indexOf(contentAlert) < 0) {
            contentList.add(0, contentAlert)
            view?.insertData(0, contentAlert)
        }
        if (contentList.indexOf(liveTileAlert) < 0) {
            contentList.add(1, liveTileAlert)
            view?.insertData(1, liveTileAlert)
        }
    }

    private fun parseCategories(categories: List<Category>): ImmutableList<Category> {
        return FluentIterable.from(categories)
            .filter(RxDataUtils.filterAsPredicate(Categories.getTypeFilter(1)))
            .toList()
    }

    /**
     * buildStreamList dereferences style with !!, so this must run before any build.
     */
    private fun setStyle(styleType: SelectorStyleType, useWideScreenLayout: Boolean) {
        this.styleType = styleType
        style = SelectorStyleType.createStyleForType(styleType, useWideScreenLayout)
    }

    /**
     * Both alerts are always put back at 0 and 1, so a rebuild restores any that were dismissed.
     * Flexible items are fixed up in place on this list, and the toggled positions are not used.
     * The view is not told here, so callers follow with updateViewList.
     */
    private fun buildStreamList(context: Context) {
        val list = ArrayList<StreamData>()
        val pushData = getSubscriptionData(context)
        val prefs = MobileLocalNews.getSharedPreferences(context)
        list.addAll(
            style!!.getStreamList(
                prefs,
                categoryList,
                pushData,
                frontPageBoxNativeAd,
                showWeather,
                currentWeatherUri,
                remover
            )
        )
        list.add(0, contentAlert)
        list.add(1, liveTileAlert)
        fixupFlexibleItems(list)
        contentList.clear()
        contentList.addAll(list)
    }

    // Toggles flexible items from the end of the list until the count of non-wide items is even;
    // returns the positions that were toggled.
    private fun fixupFlexibleItems(rawList: List<StreamData>): List<Int> {
        // The count of non-wide items. For example, 5 items with 2 wide give 3, which is odd. The
        // first flexible item from the end is toggled: a wide one becomes narrow (4), a narrow one
        // becomes wide (2).
        var runningNarrowCount =
            rawList.size - FluentIterable.from(rawList).filter(RxDataUtils.filterAsPredicate(StreamDataUtils.WIDE_FILTER)).size()
        val builder = ImmutableList.builder<Int>()
        var position = rawList.size - 1
        val descIter = Lists.reverse(rawList).iterator()

        // The loop ends when the count is even or the list is used up. With no flexible item left,
        // an odd count stays odd.
        while (runningNarrowCount % 2 != 0 && descIter.hasNext()) {
            val next = descIter.next()
            if (next is StreamData.Flexible && next.isFlexible) {
                val isWide = next.isWide
                next.isWide = !isWide
                builder.add(position)
                if (isWide) {
                    runningNarrowCount++
                } else {
                    runningNarrowCount--
                }
            }
            // This stays equal to the index in rawList of the element just read.
            position--
        }
        return builder.build()
    }

    private fun updateViewList() {
        viewRef?.run {
            // A copy is passed so that later edits to contentList do not change the list the view
            // holds.
            this.setData(ImmutableList.copyOf(contentList))
            this.setActiveStyle(styleType!!.name)
        }
    }

    /**
     * Returns null when the topic list is null or empty, or when the stored preference hides the
     * home-screen scroller.
     */
    private fun getSubscriptionData(context: Context): ScrollableData? {
        var scrollablePushData: ScrollableData? = null
        val pushTopics: List<PushTopicData>? =
            MobileLocalNews.getPushModule().getTopicList(true)
        if (pushTopics != null && pushTopics.size >= 1) {
            val showPushList: Boolean = Persistence.getShouldShowHomeScreenScroller(
                MobileLocalNews.getSharedPreferences(
                    context
                )
            )
            if (showPushList) {
                scrollablePushData = ScrollableData(pushTopics)
            }
        }
        return scrollablePushData
    }

    init {
        // The weather link is taken from the unfiltered categories, while categoryList below keeps
        // only the filtered ones.
        currentWeatherUri = getCurrentWeatherUri(categories)
        initialType = SelectorStyleType.parseStyle(styleName)
        categoryList = parseCategories(categories)
        contentAlert =
            ContentAlertStreamData(remover, CONTENT_ALERT_ID, MlnJumpUri(SubcategoryType.PUSH))
        liveTileAlert = LiveTileStreamData(remover, LIVE_TILE_ALERT_ID)
        // setStyle builds the list (styleType is still null), so it runs last, once the
        // categories and both alerts are set.
        setStyle(styleName, context)
    }

    /**
     * Every position argument is an index into the presenter's contentList at the time of the
     * call.
     */
    interface View {
        fun changeData(position: Int, data: StreamData)
        fun insertData(position: Int, data: StreamData)
        fun refreshAlerts()
        fun removeData(position: Int)
        fun setActiveStyle(styleName: String)
        fun setColumns(columns: Int)
        fun setData(data: List<StreamData>)
        fun setStyles(styleNames: List<String>)
    }
}
