package com.obdaro.android.mln.app.ui.article.controllers

import android.view.View
import com.obdaro.mlndata.content.Article
import com.obdaro.mlndata.content.Subcategory

/**
 * The article screen's controller: binds the title too, and records the view of the article's
 * first media entry.
 */
class ArticleController(nativeView: View) : NativeController(nativeView) {

    override fun bind(article: Article, subcategory: Subcategory) {
        super.bind(article, subcategory)
        configureTitle(titleView, article.title)
        article.media.firstOrNull()?.let { media ->
            recordMediaViewEvent(subcategory.parent, subcategory, article.title.orEmpty(), media.url, media.type)
        }
    }
}
