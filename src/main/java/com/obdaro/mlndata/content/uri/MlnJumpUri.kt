package com.obdaro.mlndata.content.uri

import com.obdaro.mlndata.content.Article
import com.obdaro.mlndata.content.Category
import com.obdaro.mlndata.content.Subcategory
import com.obdaro.mlndata.content.SubcategoryType
import com.obdaro.mlndata.content.util.Subcategories
import rx.functions.Func1

/**
 * Jumps to the first subcategory of a type, in whichever category it is.
 */
data class MlnJumpUri(val type: SubcategoryType) : MlnUri {
    override val categoryFilter: Func1<Category, Boolean>? get() = null
    override val subcategoryFilter: Func1<Subcategory, Boolean> get() = Subcategories.getTypeFilter(type)
    override val articleFilter: Func1<Article, Boolean>? get() = null
}
