/*
 * Lists the kinds of subcategory the config can name; getDisplayableName turns a constant's name
 * into capitalised words.
 */
package com.obdaro.mlndata.content

import java.util.Locale

enum class SubcategoryType {
    ARTICLE_STREAM,
    ARTICLE,
    VIDEO,
    PHOTO_GALLERY,
    WEATHER,
    RADAR,
    PUSH;

    companion object {
        /** "PHOTO_GALLERY" reads "Photo Gallery". */
        @JvmStatic
        fun getDisplayableName(type: SubcategoryType): String =
            type.name.split('_').joinToString(" ") {
                // "RADAR" keeps "R" and lowers "ADAR", giving "Radar".
                it.substring(0, 1) + it.substring(1).lowercase(Locale.US)
            }
    }
}
