/*
 * Helpers over subcategories: a serializable filter by type, and the navigation uri of a
 * subcategory.
 */
package com.obdaro.mlndata.content.util

import com.obdaro.mlndata.content.Subcategory
import com.obdaro.mlndata.content.SubcategoryType
import com.obdaro.mlndata.content.uri.MlnNavUri
import com.obdaro.mlndata.content.uri.MlnUri
import java.io.Serializable
import rx.functions.Func1

object Subcategories {
    /** Serializable, so that uris may hold it. */
    @JvmStatic
    fun getTypeFilter(vararg types: SubcategoryType): Func1<Subcategory, Boolean> = TypeFilter(types.toSet())

    /**
     * The lateinit parent throws if it is read before ContentRetriever's init has set it.
     */
    @JvmStatic
    fun getUri(subcategory: Subcategory): MlnUri = MlnNavUri(subcategory.parent.id, subcategory.id)

    /**
     * A data class, so two filters for the same types are equal.
     */
    private data class TypeFilter(val types: Set<SubcategoryType>) : Func1<Subcategory, Boolean>, Serializable {
        override fun call(subcategory: Subcategory): Boolean = subcategory.type in types
    }
}
