/*
 * Checks which activity each MlnUriIntents builder targets, comparing only the component class
 * names. Category and subcategory URIs route to the subcategory screen, or to the gallery for the
 * photos gallery. Article URIs route to the article screen, or to the video viewer for a playable
 * video once the feeds are loaded. launchIntents is then checked to start every intent it is
 * given.
 */
package com.obdaro.android.mln.content.navigation

import android.app.Activity
import android.content.Intent
import com.obdaro.android.mln.app.ui.article.ArticleActivity
import com.obdaro.android.mln.app.ui.stream.gallery.activities.GalleryActivity
import com.obdaro.android.mln.categoryviewer.SubcategoryActivity
import com.obdaro.android.mln.testing.AppLauncher
import com.obdaro.android.mln.testing.StubServerRule
import com.obdaro.android.mln.video.FullscreenVideoViewerActivity
import com.obdaro.mlndata.content.uri.MlnNavUri
import com.obdaro.mlndata.content.uri.MlnWrappedUri
import org.junit.Assert.assertEquals
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MlnUriIntentsTest {

    companion object {
        @get:ClassRule
        @JvmStatic
        val server = StubServerRule()
    }

    @Test
    fun eachUriOpensTheScreenForItsContent() {
        val retriever = AppLauncher.loadContent()
        // A plain created Activity serves as the context, so the intents it starts can be read
        // from its shadow.
        val context = Robolectric.buildActivity(Activity::class.java).create().get()
        fun assertOpens(screen: Class<*>, intent: Intent) = assertEquals(screen.name, intent.component!!.className)
        val news = MlnNavUri("news", "news-top")
        val video = MlnNavUri("video", "video-clips")

        // A category URI with a null subcategory still routes to SubcategoryActivity.
        assertOpens(SubcategoryActivity::class.java, MlnUriIntents.forCategory(context, MlnNavUri("sports", null)))
        assertOpens(SubcategoryActivity::class.java, MlnUriIntents.forSubcategory(context, video))
        // The photos gallery subcategory routes to GalleryActivity rather than to
        // SubcategoryActivity.
        assertOpens(GalleryActivity::class.java, MlnUriIntents.forSubcategory(context, MlnNavUri("photos", "photos-gallery")))
        // Once the feeds are in, an article with a playable video opens the video viewer.
        retriever.categories.flatMap { it.subcategories }.filter { it.id == news.subcategoryId || it.id == video.subcategoryId }
            .forEach { retriever.getArticles(it).toBlocking().value() }
        val article = MlnUriIntents.forArticle(context, MlnWrappedUri.from(news).withArticle("top-1").build(), false)
        assertOpens(ArticleActivity::class.java, article)
        assertOpens(FullscreenVideoViewerActivity::class.java,
            MlnUriIntents.forArticle(context, MlnWrappedUri.from(video).withArticle("video-1").build(), false))

        // Two intents are passed, and both must be started.
        MlnUriIntents.launchIntents(context, MlnUriIntents.forSubcategory(context, news), article)
        // The sequence ends at the first null, that is, once every started intent has been read.
        val started = generateSequence { shadowOf(context).nextStartedActivity }.map { it.component!!.className }
        // Comparing as sets ignores the order in which the two were started.
        assertEquals(setOf(SubcategoryActivity::class.java.name, ArticleActivity::class.java.name), started.toSet())
    }
}
