package com.obdaro.android.mln.app.ui.stream.video

/**
 * The video that a player shows, as comScore reports it.
 */
data class VideoData(val videoId: String?, val videoTitle: String?)
