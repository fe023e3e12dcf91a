package com.obdaro.mlndata.content.uri

import com.obdaro.mlndata.content.Article
import com.obdaro.mlndata.content.Category
import com.obdaro.mlndata.content.Subcategory
import java.io.Serializable
import rx.functions.Func1

/**
 * Points at content by filters on categories, subcategories and articles; a null filter does not
 * restrict. Uris travel in intents, so they and their filters are Serializable.
 */
interface MlnUri : Serializable {
    val categoryFilter: Func1<Category, Boolean>?
    val subcategoryFilter: Func1<Subcategory, Boolean>?
    val articleFilter: Func1<Article, Boolean>?
}

/** Matches a category or subcategory by id, or an article by guid. */
internal data class IdFilter<T>(private val id: String) : Func1<T, Boolean>, Serializable {
    override fun call(item: T): Boolean = id == when (item) {
        is Category -> item.id
        is Subcategory -> item.id
        is Article -> item.guid
        else -> null
    }
}
