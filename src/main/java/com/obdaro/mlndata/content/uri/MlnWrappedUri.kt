/*
 * Wraps another uri, keeping its category and subcategory filters and replacing the article filter
 * when a guid is given; the Builder starts from the base and sets that guid.
 */
package com.obdaro.mlndata.content.uri

import com.obdaro.mlndata.content.Article
import com.obdaro.mlndata.content.Category
import com.obdaro.mlndata.content.Subcategory
import rx.functions.Func1

/**
 * Another uri narrowed to one article.
 */
data class MlnWrappedUri(val base: MlnUri, val articleGuid: String?) : MlnUri {
    override val categoryFilter: Func1<Category, Boolean>? get() = base.categoryFilter
    override val subcategoryFilter: Func1<Subcategory, Boolean>? get() = base.subcategoryFilter
    /**
     * Without a guid, the base's article filter applies unchanged.
     */
    override val articleFilter: Func1<Article, Boolean>? get() = articleGuid?.let { IdFilter(it) } ?: base.articleFilter

    class Builder internal constructor(private val base: MlnUri) {
        private var articleGuid: String? = null

        fun withArticle(guid: String) = apply { articleGuid = guid }

        fun build(): MlnUri = MlnWrappedUri(base, articleGuid)
    }

    companion object {
        @JvmStatic
        fun from(uri: MlnUri) = Builder(uri)
    }
}
