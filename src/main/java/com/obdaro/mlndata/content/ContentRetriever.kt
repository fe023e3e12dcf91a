/*
 * Building a ContentRetriever means loading the config: load fetches config/<appId>.json from
 * baseUrl, parses it and constructs the retriever, whose init links each subcategory back to its
 * category. Feeds are then fetched by feedPath. Each successful fetch overwrites that path's entry
 * in a concurrent map, which getCachedArticles reads without a network call.
 */
package com.obdaro.mlndata.content

import com.obdaro.mlndata.network.OkNetwork
import com.obdaro.mlndata.network.util.OkUtil
import java.util.concurrent.ConcurrentHashMap
import rx.Single

/**
 * The app's content from the content server: the config (settings and categories) once loaded,
 * and the subcategories' feeds on demand.
 */
class ContentRetriever private constructor(
    private val network: OkNetwork,
    private val baseUrl: String,
    config: Config
) {
    /** `config/<appId>.json` */
    private class Config(val settings: Map<String, String> = emptyMap(), val categories: List<Category> = emptyList())

    /** `feeds/<feedPath>` */
    private class Feed(val articles: List<Article> = emptyList())

    val categories: List<Category> = config.categories
    val settings = SettingRetriever(config.settings)
    private val cache = ConcurrentHashMap<String, List<Article>>()

    init {
        // Fills Subcategory.parent, which is lateinit; Subcategories.getUri reads it and would
        // throw if this had not run.
        categories.forEach { category -> category.subcategories.forEach { it.parent = category } }
    }

    /** Fetches the feed off the main thread and keeps it for [getCachedArticles]. */
    fun getArticles(provider: FeedPathProvider): Single<List<Article>> =
        network.getUrl("${baseUrl}feeds/${provider.feedPath}")
            .compose(OkUtil.responseAsType(OkUtil.gson(), Feed::class.java))
            .map { feed -> feed.articles.also { cache[provider.feedPath] = it } }
            .toSingle()

    fun getCachedArticles(provider: FeedPathProvider): List<Article>? = cache[provider.feedPath]

    companion object {
        /**
         * baseUrl is joined by plain concatenation, so it needs its trailing slash: a base of "h/"
         * and appId "a" give "h/config/a.json".
         */
        @JvmStatic
        fun load(network: OkNetwork, baseUrl: String, appId: String): Single<ContentRetriever> =
            network.getUrl("${baseUrl}config/$appId.json")
                .compose(OkUtil.responseAsType(OkUtil.gson(), Config::class.java))
                .map { ContentRetriever(network, baseUrl, it) }
                .toSingle()
    }
}
