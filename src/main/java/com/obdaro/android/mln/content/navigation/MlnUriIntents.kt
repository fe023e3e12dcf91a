package com.obdaro.android.mln.content.navigation

import android.content.Context
import android.content.Intent
import com.obdaro.android.mln.app.ui.article.ArticleActivity
import com.obdaro.android.mln.app.ui.stream.gallery.activities.GalleryActivity
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.categoryviewer.SubcategoryActivity
import com.obdaro.android.mln.video.FullscreenVideoViewerActivity
import com.obdaro.android.mln.video.VideoFilter
import com.obdaro.mlndata.content.Article
import com.obdaro.mlndata.content.SubcategoryType
import com.obdaro.mlndata.content.uri.MlnUri
import com.obdaro.mlndata.content.uri.MlnUris
import com.obdaro.mlndata.content.util.Subcategories

/**
 * Builds the intents that open the screen for a uri.
 */
object MlnUriIntents {

    /**
     * A category opens on the first of its subcategories that the uri matches.
     */
    @JvmStatic
    fun forCategory(context: Context, uri: MlnUri): Intent =
        forSubcategory(context, firstSubcategory(uri)?.let(Subcategories::getUri) ?: uri)

    /**
     * A photo gallery opens the gallery; every other type opens the subcategory screen.
     */
    @JvmStatic
    fun forSubcategory(context: Context, uri: MlnUri): Intent {
        return if (firstSubcategory(uri)?.type == SubcategoryType.PHOTO_GALLERY) {
            GalleryActivity.newIntent(context, uri)
        } else {
            SubcategoryActivity.newIntent(context, uri)
        }
    }

    /**
     * An article whose media is a playable video opens the fullscreen video viewer, one of a photo
     * gallery opens its own shareable gallery; any other article opens the article screen.
     */
    @JvmStatic
    fun forArticle(context: Context, uri: MlnUri, newTask: Boolean): Intent {
        val article = findCachedArticle(uri)
        val intent = if (article != null && VideoFilter.getMostCompatibleVideoEntry(article) != null) {
            FullscreenVideoViewerActivity.newIntent(context, uri)
        } else if (firstSubcategory(uri)?.type == SubcategoryType.PHOTO_GALLERY) {
            GalleryActivity.newIntent(context, uri, false)
        } else {
            ArticleActivity.newIntent(context, uri)
        }
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        return intent
    }

    /**
     * Starts the intents as one stack, the last on top.
     */
    @JvmStatic
    fun launchIntents(context: Context, vararg intents: Intent) {
        context.startActivities(arrayOf(*intents))
    }

    private fun firstSubcategory(uri: MlnUri) =
        MlnUris.getSubcategory(MobileLocalNews.getContentRetriever(), uri).firstOrNull()

    private fun findCachedArticle(uri: MlnUri): Article? {
        val filter = uri.articleFilter ?: return null
        val retriever = MobileLocalNews.getContentRetriever()
        return MlnUris.getSubcategory(retriever, uri).asSequence()
            .mapNotNull { retriever.getCachedArticles(it) }
            .flatten()
            .firstOrNull { filter.call(it) == true }
    }
}
