package com.obdaro.mlndata.content.impl

/**
 * A media file that belongs to an article, e.g. a video clip or a gallery photo.
 */
class MediaEntry(
    val url: String = "",
    val title: String? = null,
    val videoId: String? = null,
    override val type: MediaItem.MediaType = MediaItem.MediaType.IMAGE
) : MediaItem
