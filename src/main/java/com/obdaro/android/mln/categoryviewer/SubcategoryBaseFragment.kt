/*
 * Base of the subcategory screen's fragments, which keeps the category and subcategory ids in the
 * fragment's arguments. createArguments resolves a uri to those ids. The getters read them back
 * and throw when the arguments or an id are missing, so subclasses can use them as non-null
 * values.
 */
package com.obdaro.android.mln.categoryviewer

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.mlndata.content.SubcategoryType
import com.obdaro.mlndata.content.uri.MlnUri
import com.obdaro.mlndata.content.uri.MlnUris

/**
 * A fragment of the subcategory screen. Its arguments name the subcategory it shows.
 */
abstract class SubcategoryBaseFragment : Fragment() {

    /**
     * Throws if the arguments are absent or lack the id, for example when createArguments returned
     * null.
     */
    val categoryId: String
        get() = requireArguments().getString(ARG_CATEGORY_ID)
            ?: throw IllegalStateException("No category id in the arguments of ${javaClass.simpleName}")

    val subcategoryId: String
        get() = requireArguments().getString(ARG_SUBCATEGORY_ID)
            ?: throw IllegalStateException("No subcategory id in the arguments of ${javaClass.simpleName}")

    abstract fun getSubcatType(): SubcategoryType

    companion object {
        /**
         * Both keys are prefixed with the class name so they stay distinct from any other argument
         * keys.
         */
        private val ARG_CATEGORY_ID = SubcategoryBaseFragment::class.java.simpleName + ".ARG_CATEGORY_ID"
        private val ARG_SUBCATEGORY_ID = SubcategoryBaseFragment::class.java.simpleName + ".ARG_SUBCATEGORY_ID"

        /**
         * The ids of the first subcategory the uri matches; null when it matches none.
         */
        @JvmStatic
        fun createArguments(uri: MlnUri): Bundle? =
            MlnUris.getSubcategory(MobileLocalNews.getContentRetriever(), uri).firstOrNull()?.let { subcategory ->
                Bundle(2).apply {
                    // The parent's id is stored as the category id, which the categoryId getter
                    // reads back; Bundle(2) is sized for these two entries.
                    putString(ARG_CATEGORY_ID, subcategory.parent.id)
                    putString(ARG_SUBCATEGORY_ID, subcategory.id)
                }
            }
    }
}
