package com.obdaro.mlndata.content.util

import com.obdaro.mlndata.content.Article
import com.obdaro.mlndata.content.impl.Shareable

object Articles {
    /** Null when the article has no link to share. */
    @JvmStatic
    fun getShareData(article: Article): Shareable.Share? =
        article.link?.let { Shareable.Share(article.title, it) }
}
