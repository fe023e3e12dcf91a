package com.obdaro.android.mln.content.navigation

import android.app.Activity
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
        val context = Robolectric.buildActivity(Activity::class.java).create().get()
        fun screen(intent: android.content.Intent) = intent.component!!.className

        assertEquals(SubcategoryActivity::class.java.name, screen(MlnUriIntents.forCategory(context, MlnNavUri("sports", null))))
        assertEquals(SubcategoryActivity::class.java.name, screen(MlnUriIntents.forSubcategory(context, MlnNavUri("news", "news-top"))))
        assertEquals(SubcategoryActivity::class.java.name, screen(MlnUriIntents.forSubcategory(context, MlnNavUri("video", "video-clips"))))
        assertEquals(GalleryActivity::class.java.name, screen(MlnUriIntents.forSubcategory(context, MlnNavUri("photos", "photos-gallery"))))

        // Once the feeds are in, an article with a playable video opens the video viewer.
        val video = MlnNavUri("video", "video-clips")
        val news = MlnNavUri("news", "news-top")
        retriever.categories.flatMap { it.subcategories }.filter { it.id == "video-clips" || it.id == "news-top" }
            .forEach { retriever.getArticles(it).toBlocking().value() }
        val videoArticle = MlnUriIntents.forArticle(context, MlnWrappedUri.from(video).withArticle("video-1").build(), false)
        val newsArticle = MlnUriIntents.forArticle(context, MlnWrappedUri.from(news).withArticle("top-1").build(), false)
        assertEquals(FullscreenVideoViewerActivity::class.java.name, screen(videoArticle))
        assertEquals(ArticleActivity::class.java.name, screen(newsArticle))

        val subcategory = MlnUriIntents.forSubcategory(context, news)
        MlnUriIntents.launchIntents(context, subcategory, newsArticle)
        val started = generateSequence { shadowOf(context).nextStartedActivity }.toList()
        assertEquals(setOf(subcategory, newsArticle).map(::screen).toSet(), started.map(::screen).toSet())
        assertEquals(2, started.size)
    }
}
