package com.ixrotor.android.mln.content

import com.obdaro.mlndata.content.Article
import com.obdaro.mlndata.content.impl.MediaItem

/**
 * Keeps the articles that carry media of one of the types.
 */
fun Sequence<Article>.filterWithMediaTypes(vararg types: MediaItem.MediaType): Sequence<Article> =
    filter { article -> article.media.any { it.type in types } }
