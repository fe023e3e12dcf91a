/*
 * Keeps a playlist of Video entries with a current index and drives an attached View to load,
 * unload and share them. attach stores the view and loads the current entry; detach unloads it,
 * turns playing locks off and clears the load state. setContent rebuilds the playlist from
 * articles, keeps the video already on screen and either starts playback at a chosen index or ends
 * the view. Every load goes through loadCurrentVideo, which compares against loadedVideo so an
 * unchanged video is not reloaded.
 */
package com.obdaro.android.mln.video

import com.obdaro.mlndata.content.Article
import com.obdaro.mlndata.content.impl.MediaItem
import com.obdaro.mlndata.content.impl.Shareable
import com.obdaro.mlndata.content.util.Articles
import com.ixrotor.android.mln.content.filterWithMediaTypes
import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import com.ixrotor.android.mln.kotlin.extensions.changeWatcher

import java.io.Serializable

class FullscreenVideoViewerPresenter(
    private var hasShownAd: Boolean,
    initialVideo: Video?
) {
    interface View {

        fun loadVideo(video: Video, withAds: Boolean)

        fun unloadVideo()

        fun enablePlayingLocks(enable: Boolean)

        fun share(shareData: Shareable.Share)

        fun endView()
    }

    data class Video(
        val url: String,
        val guid: String,
        val articleTitle: String?,
        val videoTitle: String?,
        val videoId: String?,
        val shareable: Shareable.Share?): Serializable

    private var playlist = initialVideo?.let { listOf(it) } ?: emptyList()
    /**
     * One initial video gives index 0; none gives -1, so currentVideo is null until setContent
     * runs.
     */
    private var playIndex = playlist.size - 1

    private var viewRef : View? by WeakRef(null)

    private var loadedVideo : Video? = null

    val currentVideo: Video?
        get() = playlist.getOrNull(playIndex)

    var isPlaying : Boolean by changeWatcher(false)

    fun getHasShownAd() = hasShownAd

    fun attach(view: View) {
        viewRef = view
        loadCurrentVideo()
    }

    fun detach() {
        viewRef?.let {
            it.unloadVideo()
            it.enablePlayingLocks(false)
        }
        viewRef = null

        isPlaying = false
        loadedVideo = null
    }

    fun setContent(content: List<Article>, startArticleFilter: ((Article) -> Boolean)?) {

        val currentVideo = currentVideo
        var startIndex = 0

        val newPlaylist = content.asSequence()
            .filterWithMediaTypes(MediaItem.MediaType.VIDEO)
            .mapNotNull(::parseVideo)
            .toMutableList()

        startArticleFilter?.let {
            val startArticle = content.asSequence()
                .filter(it)
                .firstOrNull()

            // Stays -1 when a filter is given but no article matches, or the match has no playable
            // video in the new list.
            startIndex = if (startArticle != null) {
                newPlaylist.indexOfFirst {
                    it.guid == startArticle.guid
                }
            } else {
                -1
            }
        }

        // The video already shown wins. Example: new list [A,B], current C, filter picked B at 1,
        // giving [A,C,B] with index 1. A filter miss of -1 is clamped, so C goes in at 0.
        currentVideo?.let {
            val currentInNewList = newPlaylist.indexOf(it)

            if (currentInNewList >= 0) {
                startIndex = currentInNewList
            } else {
                startIndex = Math.max(0, startIndex)
                newPlaylist.add(startIndex, it)
            }
        }

        // Reached only with a filter, no match and no current video.
        if (startIndex < 0) {
            viewRef?.endView()
        } else {
            //start playback immediately
            playlist = newPlaylist
            playIndex = startIndex
            loadCurrentVideo()
        }
    }

    fun updateHasShownAd(hasShown: Boolean) {
        hasShownAd = hasShown
    }

    fun endVideo() {
        // Guard keeps unloadVideo to one call per loaded video.
        if (loadedVideo != null) {
            loadedVideo = null
            viewRef?.unloadVideo()
        }
    }

    /**
     * Shares the current video if it has share data.
     */
    fun shareVideo() {
        val target = currentVideo?.shareable

        target?.let {
            viewRef?.share(it)
        }
    }

    private fun parseVideo(article: Article): Video? {
        // Null when no compatible entry exists, so mapNotNull drops the article.
        return VideoFilter.getMostCompatibleVideoEntry(article)?.run {
            Video(url, article.guid, article.title, title, videoId, Articles.getShareData(article))
        }
    }

    private fun loadCurrentVideo() {
        val videoToLoad = currentVideo

        viewRef?.let {
            // Data-class equality, so an equal video already loaded is not reloaded.
            if (videoToLoad != null && loadedVideo != videoToLoad) {
                // Locks are turned on only when nothing was loaded, for example after attach,
                // detach or endVideo.
                if (loadedVideo == null) {
                    it.enablePlayingLocks(true)
                }

                loadedVideo = videoToLoad
                // Ads are requested while hasShownAd is false; updateHasShownAd affects only later
                // loads.
                it.loadVideo(videoToLoad, !hasShownAd)
            }
        }
    }

}
