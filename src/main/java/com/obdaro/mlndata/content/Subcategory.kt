package com.obdaro.mlndata.content

class Subcategory(
    val id: String = "",
    val name: String = "",
    val type: SubcategoryType = SubcategoryType.ARTICLE_STREAM,
    val description: String? = null,
    val imageUrl: String? = null,
    /** The number of articles in the feed; 0 means there is nothing to fetch. */
    val itemCount: Int = 0,
    val isAdEnabled: Boolean = false,
    private val live: Boolean = false
) : FeedPathProvider {

    /** Set when the config is loaded; not part of the JSON. */
    @Transient
    lateinit var parent: Category
        internal set

    override val feedPath: String
        get() = "$id.json"

    fun isLive(): Boolean = live
}
