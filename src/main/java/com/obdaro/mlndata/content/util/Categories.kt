/*
 * Guava and Rx helpers over categories: one maps a category to its subcategories, one keeps the
 * categories of a given type number.
 */
package com.obdaro.mlndata.content.util

import com.google.common.base.Function
import com.obdaro.mlndata.content.Category
import com.obdaro.mlndata.content.Subcategory
import rx.functions.Func1

object Categories {
    @JvmField
    val TO_SUBCATS = Function<Category, Iterable<Subcategory>> { it!!.subcategories }

    @JvmStatic
    fun getTypeFilter(type: Int): Func1<Category, Boolean> = Func1 { it.type == type }
}
