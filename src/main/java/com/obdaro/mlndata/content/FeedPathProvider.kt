package com.obdaro.mlndata.content

/**
 * Something with a feed of articles on the content server, at `feeds/<feedPath>`.
 */
interface FeedPathProvider {
    val feedPath: String
}
