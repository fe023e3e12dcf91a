package com.obdaro.android.mln.video

import android.net.Uri
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.util.Util
import com.obdaro.mlndata.content.Article
import com.obdaro.mlndata.content.impl.MediaEntry
import com.obdaro.mlndata.content.impl.MediaItem

object VideoFilter {

    // Adaptive streams first, since they follow the bandwidth; Smooth Streaming last.
    private val PREFERRED_TYPES = listOf(C.TYPE_HLS, C.TYPE_DASH, C.TYPE_OTHER, C.TYPE_SS)

    /**
     * The article's video with a URL, in the type that plays best; null when it has none.
     */
    @JvmStatic
    fun getMostCompatibleVideoEntry(article: Article): MediaEntry? =
        article.media
            .filter { it.type == MediaItem.MediaType.VIDEO && it.url.isNotEmpty() }
            .minByOrNull { PREFERRED_TYPES.indexOf(Util.inferContentType(Uri.parse(it.url))) }
}
