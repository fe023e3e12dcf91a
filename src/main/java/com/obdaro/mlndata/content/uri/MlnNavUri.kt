/*
 * Picks content by category and subcategory id: each id that is present becomes an IdFilter, a
 * null id leaves that level unrestricted, and articles are never filtered.
 */
package com.obdaro.mlndata.content.uri

import com.obdaro.mlndata.content.Article
import com.obdaro.mlndata.content.Category
import com.obdaro.mlndata.content.Subcategory
import rx.functions.Func1

/**
 * Navigates to a category and subcategory by id; its string form is `mln://nav/<category>/<subcategory>`.
 */
data class MlnNavUri(val categoryId: String?, val subcategoryId: String?) : MlnUri {
    override val categoryFilter: Func1<Category, Boolean>? get() = categoryId?.let { IdFilter(it) }
    override val subcategoryFilter: Func1<Subcategory, Boolean>? get() = subcategoryId?.let { IdFilter(it) }
    override val articleFilter: Func1<Article, Boolean>? get() = null

    fun asStringUrl(): String = "$PREFIX$categoryId/$subcategoryId"

    companion object {
        private const val PREFIX = "mln://nav/"

        @JvmStatic
        fun parseUri(uri: String): MlnNavUri {
            require(uri.startsWith(PREFIX)) { "not a navigation uri: $uri" }
            val ids = uri.removePrefix(PREFIX).split('/')
            return MlnNavUri(ids[0], ids.getOrNull(1))
        }
    }
}
