package com.obdaro.mlndata.content

/**
 * A top-level section of the app's content, as the content server's config lists it. The home
 * screen shows categories of type 1.
 */
class Category(
    val id: String = "",
    val name: String = "",
    val type: Int = 0,
    private val live: Boolean = false,
    val subcategories: List<Subcategory> = emptyList()
) {
    fun isLive(): Boolean = live
}
