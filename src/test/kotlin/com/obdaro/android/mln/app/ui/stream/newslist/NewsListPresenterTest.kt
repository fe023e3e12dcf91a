/*
 * Tests how NewsListPresenter fills one NewsListViewHolder from a feed. Feed is an in-memory
 * FeedInteractor that answers inside getContent. The show helper builds the list data, calls
 * prepare and then attachView on the shared holder. The same holder is reused across the show
 * calls of a test, so later calls also check that views changed by an earlier call are set back.
 * cellTitles counts only the visible children of article_list.
 */
package com.obdaro.android.mln.app.ui.stream.newslist

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.obdaro.android.mln.R
import com.obdaro.android.mln.app.interactor.FeedInteractor
import com.obdaro.mlndata.content.Article
import com.obdaro.mlndata.content.Category
import com.obdaro.mlndata.content.FeedPathProvider
import com.obdaro.mlndata.content.uri.MlnNavUri
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class NewsListPresenterTest {

    /** Answers at once with the given feed, as FeedInteractor.Impl does once its load is in. */
    private class Feed(private val articles: List<Article>) : FeedInteractor {
        /**
         * An empty list goes to onNoContent rather than to onContentRetrieved with no articles;
         * the empty-feed test takes that path.
         */
        override fun getContent(provider: FeedPathProvider, receiver: FeedInteractor.Receiver) =
            if (articles.isEmpty()) receiver.onNoContent() else receiver.onContentRetrieved(articles)

        /**
         * Nothing is pending, so cancelling has nothing to stop.
         */
        override fun cancel() = Unit
    }

    /**
     * JUnit makes a new test instance for each test method, so this holder is shared only by the
     * show calls inside one test.
     */
    private val holder = NewsListViewHolder.Factory(true).createViewHolder(FrameLayout(RuntimeEnvironment.getApplication()))

    /**
     * The articleCount argument sets how many stories the section shows; the title "Top Stories"
     * is what the header and footer texts are checked against.
     */
    private fun show(articles: List<Article>, articleCount: Int) {
        val provider = object : FeedPathProvider {
            override val feedPath = "top.json"
        }
        val data = NewsListData("top", MlnNavUri("news", "top"), provider, Category("news", "News"), "Top Stories",
            "The day's main stories", null, true, articleCount, null)
        NewsListPresenter(data, Feed(articles)).run {
            prepare {}
            attachView(holder)
        }
    }

    private fun visibility(id: Int) = holder.itemView.findViewById<View>(id).visibility

    /**
     * Cells that are present but not VISIBLE are skipped, so the list holds only the titles a
     * reader sees.
     */
    private fun cellTitles(): List<String> = holder.itemView.findViewById<ViewGroup>(R.id.article_list).let { list ->
        (0 until list.childCount).map { list.getChildAt(it) }.filter { it.visibility == View.VISIBLE }
            .map { it.findViewById<TextView>(R.id.article_title).text.toString() }
    }

    private fun text(id: Int) = holder.itemView.findViewById<TextView>(id).text.toString()

    /**
     * Makes five stories, g1 to g5, and only the first may carry a thumbnail; that choice decides
     * whether a hero is shown.
     */
    private fun stories(firstImage: String?) = (1..5).map { Article("g$it", "Story $it", null, thumbnailImage = if (it == 1) firstImage else null) }

    @Test
    fun firstStoryWithAnImageBecomesTheHeroAndTakesOneCell() {
        // A holder that showed a plain header shows the hero frame again for a hero.
        show(stories(null), 4)
        assertEquals(View.GONE, visibility(R.id.header_image_frame))
        assertEquals(View.VISIBLE, visibility(R.id.title))
        assertEquals(listOf("Story 1", "Story 2", "Story 3", "Story 4"), cellTitles())

        // With an image on story 1 and a count of 4, story 1 becomes the hero, and only stories 2
        // to 4 remain as cells. The hero uses one of the four places.
        show(stories("http://localhost:8080/images/news.png"), 4)
        assertEquals(View.VISIBLE, visibility(R.id.header_image_frame))
        assertEquals(View.GONE, visibility(R.id.title))
        assertEquals("Story 1", text(R.id.header_body))
        assertEquals(listOf("Story 2", "Story 3", "Story 4"), cellTitles())

        // Two stories with a count of 4 show just two cells, so the count only caps the list.
        show(stories(null).take(2), 4)
        assertEquals(listOf("Story 1", "Story 2"), cellTitles())
    }

    @Test
    fun anEmptyFeedShowsTheSectionHeaderAndNoCells() {
        show(emptyList(), 4)
        assertEquals(View.VISIBLE, visibility(R.id.title))
        assertEquals("Top Stories", text(R.id.title))
        // The footer text is the section title with "More " in front.
        assertEquals("More Top Stories", text(R.id.footer_title))
        // With no articles the whole article list is hidden, while the header keeps its title.
        assertEquals(View.GONE, visibility(R.id.article_list))
    }
}
