package com.obdaro.android.mln.app.interactor

import com.obdaro.mlndata.content.Article
import com.obdaro.mlndata.content.ContentRetriever
import com.obdaro.mlndata.content.FeedPathProvider
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import timber.log.Timber

/**
 * Fetches the articles of one feed for a [Receiver].
 */
interface FeedInteractor {
    fun getContent(provider: FeedPathProvider, receiver: Receiver)

    /**
     * Drops the pending result, if any: its receiver is not called.
     */
    fun cancel()

    interface Receiver {
        fun onContentRetrieved(articles: List<Article>)
        fun onNoContent()
    }

    /**
     * Loads off the main thread and answers on it. An empty feed or a failed load is no content.
     */
    class Impl(private val contentRetriever: ContentRetriever) : FeedInteractor {
        private var subscription: Subscription? = null

        override fun getContent(provider: FeedPathProvider, receiver: Receiver) {
            cancel()
            subscription = contentRetriever.getArticles(provider)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ articles ->
                    if (articles.isEmpty()) receiver.onNoContent() else receiver.onContentRetrieved(articles)
                }, { error ->
                    Timber.w(error, "Feed load failed")
                    receiver.onNoContent()
                })
        }

        override fun cancel() {
            subscription?.unsubscribe()
            subscription = null
        }
    }
}
