package com.obdaro.mlndata.content.uri

import com.obdaro.mlndata.content.ContentRetriever
import com.obdaro.mlndata.content.Subcategory

object MlnUris {
    /** The loaded subcategories that the uri's category and subcategory filters let through, in order. */
    @JvmStatic
    fun getSubcategory(cr: ContentRetriever, uri: MlnUri): List<Subcategory> =
        cr.categories
            .filter { uri.categoryFilter?.call(it) ?: true }
            .flatMap { it.subcategories }
            .filter { uri.subcategoryFilter?.call(it) ?: true }
}
