/*
 * Drives one news-list stream item by filling a View from the shared NewsListData and, when
 * prepared, fetching articles through FeedInteractor. The presenter acts as the interactor's
 * Receiver, so results come back through onContentRetrieved or onNoContent. Those callbacks write
 * stories and header into NewsListData, release the pending PrepListener, then refresh any
 * attached view. Detaching clears the view and cancels the interactor, and Factory builds
 * presenters only for data whose hasHero matches its own flag.
 */
package com.obdaro.android.mln.app.ui.stream.newslist

import com.obdaro.android.mln.app.interactor.FeedInteractor
import com.obdaro.mlndata.content.Article
import com.obdaro.mlndata.content.Category
import com.obdaro.mlndata.content.ContentRetriever
import com.obdaro.mlndata.content.Subcategory
import com.obdaro.mlndata.content.uri.MlnUri
import com.obdaro.mlndata.content.uri.MlnWrappedUri
import com.google.common.collect.FluentIterable
import com.google.common.collect.ImmutableList
import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import com.ixrotor.android.mln.streams.adapter.ListPresenter
import com.ixrotor.android.mln.streams.adapter.StreamAdapter
import com.ixrotor.android.mln.streams.adapter.preparable.Preparable

class NewsListPresenter(
    private val streamData: NewsListData,
    private val interactor: FeedInteractor
) : ListPresenter<NewsListPresenter.View>,
    Preparable,
    FeedInteractor.Receiver {

    /**
     * Stored through the WeakRef delegate; every use goes through a null check, so with no view
     * attached the open and refresh calls do nothing.
     */
    private var viewRef: View? by WeakRef(null)

    /**
     * Set only while a fetch started by prepare is pending, and cleared after the first callback
     * so the listener hears completion once.
     */
    private var prepListener: Preparable.PrepListener? = null

    override fun getViewType(): Class<View> = View::class.java

    override fun attachView(view: View) {
        viewRef = view
        view.setSectionName(streamData.subcategoryName, streamData.overrideTitle)
        view.setHeader(streamData.header)
        // Passes storyCount rather than the list size, so a hero header with an image lowers the
        // reported count by one.
        view.setStories(streamData.storyList, storyCount)
    }

    override fun detach() {
        viewRef = null
        interactor.cancel()
    }

    fun openHeader() {
        viewRef?.openArticle(streamData.header.uri)
    }

    fun openTile() {
        viewRef?.openCategory(streamData.baseCategory, streamData.uri)
    }

    fun openArticle(index: Int) {
        viewRef?.let { view ->
            val storyList = streamData.storyList
            // An index past the end falls back to the stream uri; with 3 stories, index 3 opens
            // streamData.uri.
            val uri = if (storyList.size - 1 >= index) storyList[index].uri else streamData.uri
            view.openArticle(uri)
        }
    }

    // Content is only fetched when no stories are loaded yet and the subcategory isn't known to be empty.
    override fun prepare(listener: Preparable.PrepListener) {
        val subcategory = streamData.provider as? Subcategory
        // && binds tighter than ||, so preparation ends at once when stories exist or the provider
        // is a Subcategory with itemCount 0; any other provider with no stories triggers a fetch.
        if (streamData.storyList.isNotEmpty() || subcategory != null && subcategory.itemCount == 0) {
            listener.onPrepComplete()
        } else {
            prepListener = listener
            interactor.getContent(streamData.provider, this)
        }
    }

    override fun cancelPrepare() = interactor.cancel()

    override fun onContentRetrieved(articles: List<Article>) {
        // Each story's uri is the stream uri wrapped with the article guid, keeping the articles'
        // order.
        val stories = FluentIterable.from(articles)
            .transform { article ->
                NewsListData.Story(
                    MlnWrappedUri.from(streamData.uri)
                        .withArticle(article.guid)
                        .build(),
                    article.title,
                    article.summary,
                    article.thumbnailImage
                )
            }
            .toList()

        var trimmedStories = stories

        // The first story becomes the hero header when it has an image.
        if (stories.isNotEmpty() && streamData.hasHero && stories[0].imageUrl != null) {
            streamData.header = createHeader(stories[0])
            // With 5 stories and an image on the first, story 0 becomes the header and 4 remain;
            // without that image the old header stays and all 5 are kept.
            trimmedStories = stories.subList(1, stories.size)
        }

        streamData.storyList = ImmutableList.copyOf(trimmedStories)
        // The listener is released before the view refresh, so preparation completes even with no
        // view attached.
        prepListener?.onPrepComplete()
        prepListener = null

        viewRef?.let { view ->
            view.setHeader(streamData.header)
            view.setStories(streamData.storyList, storyCount)
        }
    }

    override fun onNoContent() {
        streamData.storyList = emptyList()
        // A null source makes createHeader fall back to the stream's own uri, bodyText and
        // thumbnail.
        streamData.header = createHeader(null)
        prepListener?.onPrepComplete()
        prepListener = null
        viewRef?.let { view ->
            view.setHeader(streamData.header)
            view.setStories(streamData.storyList, storyCount)
        }
    }

    // A hero header with a background image takes one article out of the list count.
    private val storyCount: Int
        get() = if (streamData.hasHero && streamData.header.backgroundUrl != null)
            /**
             * With articleCount 6 and a hero background image, the view is told 5.
             */
            streamData.articleCount - 1
        else
            streamData.articleCount

    /**
     * With hasHero and a story, the header uses the story's image, else the stream thumbnail;
     * without a hero, without a story, or with neither image, the chain yields null and the
     * stream-level header is built instead.
     */
    private fun createHeader(source: NewsListData.Story?): NewsListData.Header =
        source.takeIf { streamData.hasHero }?.let {
            source?.let {
                if (it.imageUrl == null) {
                    if (streamData.thumbnail != null)
                        NewsListData.Header(
                            it.uri,
                            it.title,
                            streamData.thumbnail
                        )
                    else null
                } else {
                    NewsListData.Header(
                        it.uri,
                        it.title,
                        it.imageUrl
                    )
                }
            }
        } ?: NewsListData.Header(streamData.uri, streamData.bodyText, streamData.thumbnail)

    interface View {
        fun openArticle(targetUri: MlnUri)
        fun openCategory(category: Category, targetUri: MlnUri)
        fun setSectionName(name: String?, overrideName: String?)
        fun setHeader(header: NewsListData.Header)
        fun setStories(storyList: List<NewsListData.Story>, articleCount: Int)
    }

    class Factory(
        private val contentRetriever: ContentRetriever,
        private val dataHasHero: Boolean
    ) : StreamAdapter.PresenterFactory<NewsListData, View, NewsListPresenter> {
        override fun canCreate(data: NewsListData): Boolean {
            // A factory accepts only data whose hasHero equals the flag it was built with.
            return data.hasHero == dataHasHero
        }

        override fun createPresenter(data: NewsListData): NewsListPresenter {
            // Every presenter gets a new interactor over the shared ContentRetriever.
            return NewsListPresenter(data, FeedInteractor.Impl(contentRetriever))
        }
    }
}
