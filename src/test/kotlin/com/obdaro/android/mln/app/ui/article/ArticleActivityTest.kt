/*
 * Tests the article screen. A full activity opens a known article and must show its title and text
 * and log a view of its media. Separately, ArticleController and NativeController are bound to an
 * activity_article layout inflated without an activity, to test the byline, card mode, font zoom
 * and the error raised when a view is missing. The layout is inflated once per test instance, so
 * changes made by one test do not reach another.
 */
package com.obdaro.android.mln.app.ui.article

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.firebase.analytics.FirebaseAnalytics
import com.obdaro.android.mln.R
import com.obdaro.android.mln.app.ui.article.controllers.ArticleController
import com.obdaro.android.mln.app.ui.article.controllers.NativeController
import com.obdaro.android.mln.content.navigation.MlnUriIntents
import com.obdaro.android.mln.testing.AppLauncher
import com.obdaro.android.mln.testing.StubServerRule
import com.obdaro.mlndata.content.Article
import com.obdaro.mlndata.content.uri.MlnNavUri
import com.obdaro.mlndata.content.uri.MlnWrappedUri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ArticleActivityTest {

    companion object {
        @get:ClassRule
        @JvmStatic
        val server = StubServerRule()
        /**
         * A fixed publish time in epoch milliseconds; the byline checks compare only the text
         * before the time that follows "at".
         */
        private const val DEC_16_2025 = 1765882800000
    }

    private val app = RuntimeEnvironment.getApplication()
    /**
     * The layout is inflated with no parent, so the controllers act on a detached view tree.
     */
    private val view = LayoutInflater.from(app).inflate(R.layout.activity_article, null)
    private fun text(id: Int) = view.findViewById<TextView>(id)

    @Test
    fun showsTheArticleAndRecordsTheViewOfItsMedia() {
        AppLauncher.loadContent()
        // Builds a navigation URI for an article within a subcategory of a category and opens it
        // through the app's article intent.
        val uri = MlnWrappedUri.from(MlnNavUri("news", "news-top")).withArticle("top-1").build()
        val article = AppLauncher.start(MlnUriIntents.forArticle(app, uri, false))
        val title = article.findViewById<TextView>(R.id.title_view)
        // The title is filled in only after the article loads, so the test waits for it to be
        // non-empty.
        AppLauncher.idleUntil { title.text.takeIf { it.isNotEmpty() } }

        assertEquals("Council approves new bridge", title.text.toString())
        assertTrue(article.findViewById<TextView>(R.id.native_view).text.startsWith("The vote passed seven to two."))
        val viewed = FirebaseAnalytics.getInstance(app).events.filter { it.first == FirebaseAnalytics.Event.VIEW_ITEM }
            .map { it.second.getString(FirebaseAnalytics.Param.ITEM_ID) }
        // The viewed list is the failure message; the article image's URL must be among the item
        // ids logged as VIEW_ITEM.
        assertTrue(viewed.toString(), "http://localhost:8080/images/news.png" in viewed)
    }

    @Test
    fun bylineShowsWhatTheArticleHas() {
        // Any loaded subcategory will do; bind needs one along with the article.
        val subcategory = AppLauncher.loadContent().categories[0].subcategories[0]
        val controller = ArticleController(view)
        val byline = text(R.id.byline_view)
        // Each Article has only an author and a publish time, so the cases below vary just these
        // two.
        fun bind(author: String?, date: Long?) = controller.bind(Article(author = author, pubEpoch = date), subcategory)

        // With both set, the byline is the author, a bullet and then the date.
        bind("Ana Ruiz", DEC_16_2025)
        assertTrue(byline.text.startsWith("Ana Ruiz • December 16, 2025 at "))
        bind("Ana Ruiz", null)
        assertEquals("Ana Ruiz", byline.text.toString())
        // Without an author, the byline starts straight with the date.
        bind(null, DEC_16_2025)
        assertTrue(byline.text.startsWith("December 16, 2025 at "))
        // A blank author counts as no author, so with no time either the byline view is hidden.
        bind(" ", null)
        assertEquals(View.GONE, byline.visibility)
        // No title hides the title view.
        assertEquals(View.GONE, text(R.id.title_view).visibility)
    }

    @Test
    fun cardModeAndFontZoomChangeTheView() {
        val controller = NativeController(view)
        var clicks = 0
        // Card mode on shows the padding and makes a click on the root run the callback, counted
        // once here.
        controller.setCardMode(true) { clicks++ }
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.card_mode_padding).visibility)
        view.performClick()
        controller.setCardMode(false) { clicks++ }
        assertEquals(View.GONE, view.findViewById<View>(R.id.card_mode_padding).visibility)
        // Card mode off hides the padding and leaves the root with no click listener, so
        // performClick returns false and the count stays at 1.
        assertFalse(view.performClick())
        assertEquals(1, clicks)

        val base = text(R.id.native_view).textSize
        controller.setFontZoom(4f)
        // The zoom is an offset from the base size, not a step: setting 4 twice adds 4 only once.
        controller.setFontZoom(4f)
        assertEquals(base + 4f, text(R.id.native_view).textSize, 0.01f)
        // A zoom of 0 returns the text to its base size.
        controller.setFontZoom(0f)
        assertEquals(base, text(R.id.native_view).textSize, 0.01f)
    }

    @Test
    fun aMissingViewIsNamed() {
        // Removing the padding view makes the lookup in the NativeController constructor fail.
        view.findViewById<View>(R.id.card_mode_padding).let { (it.parent as ViewGroup).removeView(it) }
        val e = runCatching { NativeController(view) }.exceptionOrNull()
        // The message names the missing view by its resource entry name and by the type that was
        // looked up.
        assertEquals("Unable to find view with id card_mode_padding and type View", e?.message)
    }
}
