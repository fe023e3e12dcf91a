package com.obdaro.mlndata.content

import com.obdaro.mlndata.content.impl.MediaEntry
import com.obdaro.mlndata.content.impl.Shareable

/**
 * One story of a subcategory's feed. `pubEpoch` is in epoch milliseconds.
 */
class Article(
    val guid: String = "",
    override val title: String? = null,
    val summary: String? = null,
    val author: String? = null,
    val pubEpoch: Long? = null,
    val nativeContent: String? = null,
    val thumbnailImage: String? = null,
    override val link: String? = null,
    val media: List<MediaEntry> = emptyList()
) : Shareable
