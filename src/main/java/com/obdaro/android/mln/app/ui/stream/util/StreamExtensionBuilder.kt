/*
 * Builds the list of adapter extensions for the home stream. Each builder call appends one or more
 * Extension entries, each pairing a data class with a view holder factory and a presenter factory.
 * Each call returns the builder, so calls chain. Most kinds go through add(), which inflates a
 * layout into a holder and wraps each data item in a StreamItemPresenter; alerts and the weather
 * tile get the loading variant. createExtensions() hands out a copy, so later calls do not change
 * a list already returned.
 */
package com.obdaro.android.mln.app.ui.stream.util

import android.content.SharedPreferences
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import com.ixrotor.android.mln.streams.adapter.PresentableViewHolder
import com.ixrotor.android.mln.streams.adapter.StreamAdapter
import com.ixrotor.android.mln.streams.adapter.StreamData
import com.ixrotor.android.mln.streams.adapter.ViewHolderFactory
import com.ixrotor.android.mln.streams.adapter.preparable.PreparingStreamDataAdapter.Extension
import com.obdaro.android.mln.R
import com.obdaro.android.mln.ads.networks.dfp.stream.DfpAdStreamDisplayData
import com.obdaro.android.mln.ads.networks.dfp.stream.DfpStreamDisplayAdPresenter
import com.obdaro.android.mln.ads.networks.dfp.stream.DfpStreamDisplayAdViewHolder
import com.obdaro.android.mln.app.injection.WeatherModule
import com.obdaro.android.mln.app.ui.stream.data.AlertStreamData
import com.obdaro.android.mln.app.ui.stream.data.AlertViewHolder
import com.obdaro.android.mln.app.ui.stream.data.CategoryTileData
import com.obdaro.android.mln.app.ui.stream.data.CategoryTileViewHolder
import com.obdaro.android.mln.app.ui.stream.data.ContentAlertStreamData
import com.obdaro.android.mln.app.ui.stream.data.LiveTileStreamData
import com.obdaro.android.mln.app.ui.stream.data.WeatherStreamData
import com.obdaro.android.mln.app.ui.stream.data.WeatherViewHolder
import com.obdaro.android.mln.app.ui.stream.newslist.NewsListData
import com.obdaro.android.mln.app.ui.stream.newslist.NewsListPresenter
import com.obdaro.android.mln.app.ui.stream.newslist.NewsListViewHolder
import com.obdaro.android.mln.app.ui.stream.pushtopic.ScrollableData
import com.obdaro.android.mln.app.ui.stream.pushtopic.ScrollableViewHolder
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.weather.WeatherUtils
import com.obdaro.mlndata.alerts.AppAlertService
import com.obdaro.mlndata.alerts.ContentAlertService
import com.obdaro.mlndata.channels.ChannelManager
import com.obdaro.mlndata.channels.weather.WeatherContentChannel
import com.obdaro.mlndata.content.ContentRetriever
import com.google.common.base.Optional
import com.obdaro.mlndata.alerts.Alert
import rx.Observable
import rx.Single

/**
 * Collects, step by step, the extensions through which the home stream shows each kind of item.
 */
class StreamExtensionBuilder {
    /**
     * Entries keep the order of the builder calls; calling one method twice adds its extension
     * twice.
     */
    private val extensions = ArrayList<Extension<*, *, *>>()

    /**
     * Category tiles and the push topic row only show their data, so they use the plain presenter.
     */
    fun categoryTile() = add(CategoryTileData::class.java, CategoryTileViewHolder::class.java, R.layout.stream_category_tile,
        ::CategoryTileViewHolder) { StreamItemPresenter(it, CategoryTileViewHolder::class.java) }

    fun scrollableCell() = add(ScrollableData::class.java, ScrollableViewHolder::class.java, R.layout.stream_push_topics,
        ::ScrollableViewHolder) { StreamItemPresenter(it, ScrollableViewHolder::class.java) }

    /**
     * sharedPreferences is unused; the alert comes from service.getAlert() alone.
     */
    @Suppress("UNUSED_PARAMETER")
    fun contentAlert(service: ContentAlertService, refreshes: Observable<String>, sharedPreferences: SharedPreferences) =
        alert(ContentAlertStreamData::class.java, refreshes) { service.getAlert() }

    /**
     * Both alert kinds share AlertViewHolder and the stream_alert layout; only the data class
     * differs.
     */
    fun liveTileAlert(service: AppAlertService, refreshes: Observable<String>) =
        alert(LiveTileStreamData::class.java, refreshes) { service.getAlert() }

    /**
     * The tile shows the weather channel that WeatherUtils picks from the current weather state,
     * and loads it again when the user picks another channel.
     */
    fun weatherTile(module: WeatherModule, weatherManager: ChannelManager<WeatherContentChannel>) =
        add(WeatherStreamData::class.java, WeatherViewHolder::class.java, R.layout.stream_weather_tile, ::WeatherViewHolder) {
            // The detected location is read at each load, so a reload after a channel change uses
            // the location current then.
            StreamItemPresenter.Loading(it, WeatherViewHolder::class.java,
                { module.getCurrentState(weatherManager, MobileLocalNews.getDetectedLocation()) },
                { data, state ->
                    data.state = state
                    // Both the raw state and the resolved channel are stored on the data before
                    // the view is shown.
                    data.channel = WeatherUtils.resolveWeatherContentChannel(state, weatherManager)
                }, weatherManager.userChannelChanges)
        }

    /**
     * News lists with and without a hero each get their own factories.
     */
    fun newsList(retriever: ContentRetriever) = apply {
        // Each flag value adds its own NewsListData extension and is passed to both its holder and
        // presenter factories.
        listOf(true, false).forEach {
            extensions.add(Extension(NewsListData::class.java, NewsListViewHolder.Factory(it), NewsListPresenter.Factory(retriever, it)))
        }
    }

    fun homescreenBoxAd() = apply {
        // The ad uses its own presenter factory instead of a StreamItemPresenter, so it is added
        // directly.
        extensions.add(Extension(DfpAdStreamDisplayData::class.java, DfpStreamDisplayAdViewHolder.factory(false, true),
            DfpStreamDisplayAdPresenter.Factory()))
    }

    fun createExtensions(): List<Extension<*, *, *>> = extensions.toList()

    /**
     * Alerts load on preparation and again on every refresh sent while they are shown.
     */
    private fun <D : AlertStreamData> alert(type: Class<D>, refreshes: Observable<String>, load: () -> Single<Optional<Alert>>) =
        add(type, AlertViewHolder::class.java, R.layout.stream_alert, ::AlertViewHolder) {
            // An absent Optional sets alert to null, which AlertViewHolder shows as a hidden item
            // of zero height.
            StreamItemPresenter.Loading(it, AlertViewHolder::class.java, load, { data, alert -> data.alert = alert.orNull() }, refreshes)
        }

    /**
     * T is the type the view shows and D may be a subtype of it. This lets ContentAlertStreamData
     * and LiveTileStreamData share presenters typed on AlertStreamData.
     */
    private fun <T : StreamData, D : T, VH> add(
        type: Class<D>,
        holderType: Class<VH>,
        @LayoutRes layout: Int,
        createHolder: (View) -> VH,
        presenterOf: (D) -> StreamItemPresenter<T, VH>
    ) where VH : PresentableViewHolder<VH, StreamItemPresenter<T, VH>>, VH : StreamItemPresenter.View<T> = apply {
        // The layout is inflated against the parent without attaching, so the adapter attaches it.
        val holders = object : ViewHolderFactory<VH> {
            override fun createViewHolder(parent: ViewGroup) =
                createHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false))

            override fun getViewHolderType() = holderType
        }
        val presenters = object : StreamAdapter.PresenterFactory<D, VH, StreamItemPresenter<T, VH>> {
            // Accepts every item of type D, so the data class alone decides which extension
            // handles it.
            override fun canCreate(data: D) = true

            // Each data item gets a new presenter, so its loads and subscriptions belong to that
            // presenter.
            override fun createPresenter(data: D) = presenterOf(data)
        }
        extensions.add(Extension(type, holders, presenters))
    }
}
