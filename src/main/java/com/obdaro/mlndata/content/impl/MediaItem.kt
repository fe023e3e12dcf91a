/*
 * Something with a media kind: image, video or audio.
 */
package com.obdaro.mlndata.content.impl

interface MediaItem {
    val type: MediaType

    enum class MediaType {
        IMAGE,
        VIDEO,
        AUDIO
    }
}
