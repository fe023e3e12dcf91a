/*
 * Builds and wires the ExoPlayer pieces used for video playback: a player with its track selector,
 * media sources chosen by stream type, and optional IMA ad sources wrapped around the content. A
 * caller typically gets the stream type from resolveMediaType, passes it to getMediaSourceObject,
 * and plays whatever getMediaSource returns on a player from buildPlayerBits. buildMediaSource is
 * the one place that maps a type to a concrete source. The ad media factory sends ad URIs back
 * through it, so content and ads share the same HTTP data source setup. AdViewBits supplies the
 * view group where ads draw and can move it between constraint layouts, while the track selector
 * from PlayerBits is what the caption helpers read and change.
 */
package com.obdaro.android.mln.video

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.ConstraintSet.BOTTOM
import androidx.constraintlayout.widget.ConstraintSet.END
import androidx.constraintlayout.widget.ConstraintSet.START
import androidx.constraintlayout.widget.ConstraintSet.TOP

import com.obdaro.android.mln.R
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.tools.data.NetworkUtils
import com.google.ads.interactivemedia.v3.api.AdEvent.AdEventListener
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.C.TRACK_TYPE_TEXT
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.MediaSourceEventListener
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.AdOverlayInfo
import com.google.android.exoplayer2.ui.AdViewProvider
import com.google.android.exoplayer2.source.ads.AdsMediaSource
import com.google.android.exoplayer2.source.MediaSourceFactory
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector.SelectionOverride
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.ixrotor.android.mln.kotlin.extensions.allChildren

import rx.Single
import rx.android.schedulers.AndroidSchedulers

import timber.log.Timber

object ExoUtils {

    /**
     * Reads the autoplay preference as a string and compares it with the enabled and Wi-Fi-only
     * values. A missing preference gives null, matches neither value and returns false, as does
     * any other stored value. The Wi-Fi case is checked on each call, so the result can change
     * with the connection.
     */
    @JvmStatic
    fun getAutoPlay(context: Context): Boolean {
        val sharedPreferences = MobileLocalNews.getSharedPreferences(context)
        val autoplayKey = context.getString(R.string.cnt_autoplay)
        val value = sharedPreferences.getString(autoplayKey, null)
        return when (value) {
            context.getString(R.string.enabled_value) -> true
            context.getString(R.string.wifi_only_value) -> NetworkUtils.onWifi(context)
            else -> false
        }
    }

    /**
     * Adaptive selection lets the selector switch video quality as bandwidth changes, and
     * extension renderers are off, so only the built-in renderers are used. The selector is
     * returned with the player because findClosedCaptionsIndex and enableTextTrack work on it, not
     * on the player.
     */
    @JvmStatic
    fun buildPlayerBits(context: Context, bandwidthMeter: DefaultBandwidthMeter): PlayerBits {

        val videoTrackSelectionFactory = AdaptiveTrackSelection.Factory()
        val trackSelector = DefaultTrackSelector(videoTrackSelectionFactory)
        val rendererFactory =
            DefaultRenderersFactory(context).setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF)
        val player =
            ExoPlayerFactory.newSimpleInstance(
                context, rendererFactory,
                trackSelector, DefaultLoadControl(), null,
                bandwidthMeter
            )

        return PlayerBits(player, trackSelector)
    }

    /**
     * Passing a bandwidth meter makes every transfer through the returned factory report to that
     * meter; null leaves transfers unmeasured.
     */
    @JvmStatic
    private fun buildDataSourceFactory(
        context: Context,
        bandwidthMeter: DefaultBandwidthMeter?
    ): DataSource.Factory {
        // Connect and read timeouts are the defaults, 8000 ms each, and the final true allows
        // redirects between http and https.
        return DefaultDataSourceFactory(
            context, bandwidthMeter,
            DefaultHttpDataSourceFactory("Bronco Rndp", bandwidthMeter,
                DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS, DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS, true)
        )
    }

    /**
     * Returns the first renderer index that has at least one track group and whose type is text,
     * or -1 when no such renderer exists. It also returns -1 while currentMappedTrackInfo is still
     * null, before the selector has mapped any tracks.
     */
    @JvmStatic
    fun findClosedCaptionsIndex(player: ExoPlayer, trackSelector: DefaultTrackSelector): Int {
        val trackInfo = trackSelector.currentMappedTrackInfo ?: return -1
        for (i in 0 until trackInfo.rendererCount) {
            val trackGroups = trackInfo.getTrackGroups(i)
            if (trackGroups.isEmpty) {
                continue
            }

            val trackType = player.getRendererType(i)
            if (trackType == TRACK_TYPE_TEXT) {
                return i
            }
        }

        return -1
    }

    @JvmStatic
    fun enableTextTrack(
        trackSelector: DefaultTrackSelector,
        rendererIndex: Int,
        shouldEnable: Boolean
    ): Boolean {
        // Enabling keeps any override already set for this renderer and otherwise picks group 0,
        // track 0, the first track of the first group. The only false result comes when tracks are
        // not mapped yet. Disabling also clears overrides, so a later enable starts again from
        // group 0, track 0; that branch always returns true.
        if (shouldEnable) {
            val trackInfo = trackSelector.currentMappedTrackInfo ?: return false
            val trackGroups = trackInfo.getTrackGroups(rendererIndex)
            val currentOverride =
                trackSelector.parameters.getSelectionOverride(rendererIndex, trackGroups)
                    ?: SelectionOverride(0, 0)
            trackSelector.buildUponParameters()
                .setRendererDisabled(rendererIndex, false)
                .setSelectionOverride(rendererIndex, trackGroups, currentOverride)
                .let {
                    trackSelector.setParameters(it)
                }
            return true
        } else {
            trackSelector.buildUponParameters()
                .clearSelectionOverrides(rendererIndex)
                .setRendererDisabled(rendererIndex, true)
                .let {
                    trackSelector.setParameters(it)
                    return true
                }
        }
    }

    @JvmStatic
    fun resolveMediaType(url: String): Single<Int> {
        return try {
            // retry(3) resubscribes after an error up to three times, so the URL is fetched at
            // most four times. toSingle fails unless the upstream emits exactly one item. The
            // catch handles exceptions thrown while the chain is built; its -1 matches none of the
            // four branches in buildMediaSource, which then returns null.
            MobileLocalNews.getNetworkService()
                .getUrl(url)
                .retry(3)
                .map(ResolveMediaTypeMapper())
                .observeOn(AndroidSchedulers.mainThread())
                .toSingle()
        } catch (e: Exception) {
            Timber.e(e, "Unable to resolve url:$url")
            Single.just(-1)
        }
    }

    @JvmStatic
    fun getMediaSourceObject(
        context: Context,
        videoUrl: String,
        type: Int,
        bandwidthMeter: DefaultBandwidthMeter? = null,
        adBuilder: AdBuilder? = null
    ): MediaSourceObject {
        // The ad wrapper is built only when an ad builder is given and the content source exists.
        // An unsupported type leaves contentSource null and skips ads, so getMediaSource then
        // returns null.
        val videoUri = Uri.parse(videoUrl)
        val videoMediaSource = buildMediaSource(context, videoUri, type, bandwidthMeter)

        val adsMediaBits =
            if (adBuilder != null && videoMediaSource != null) {
                buildAdMediaBits(
                    context,
                    videoMediaSource,
                    adBuilder.vastUri,
                    adBuilder.adViewProvider,
                    bandwidthMeter,
                    adBuilder.adsEventListener,
                    adBuilder.adSourceListener
                )
            } else null

        return MediaSourceObject(
            videoMediaSource,
            adsMediaBits?.adsMediaSource,
            adsMediaBits?.imaAdsLoader
        )
    }

    @JvmStatic
    private fun buildMediaSource(
        context: Context,
        uri: Uri,
        sourceType: Int,
        bandwidthMeter: DefaultBandwidthMeter? = null
    ): MediaSource? {
        // DASH and SmoothStreaming segments load through the metered factory, while their
        // manifests use a second factory built without a meter, so manifest downloads do not feed
        // the bandwidth estimate. HLS and progressive sources use the metered factory for
        // everything, and any other type only logs and returns null.
        val mediaDataSourceFactory = buildDataSourceFactory(context, bandwidthMeter)
        var mediaSource: MediaSource? = null

        when (sourceType) {
            C.TYPE_DASH -> {
                mediaSource =
                    DashMediaSource.Factory(DefaultDashChunkSource.Factory(mediaDataSourceFactory), buildDataSourceFactory(context, null))
                        .createMediaSource(uri)
            }
            C.TYPE_SS -> {
                mediaSource =
                    SsMediaSource.Factory(DefaultSsChunkSource.Factory(mediaDataSourceFactory), buildDataSourceFactory(context, null))
                        .createMediaSource(uri)
            }
            C.TYPE_HLS -> {
                mediaSource =
                    HlsMediaSource.Factory(mediaDataSourceFactory).createMediaSource(uri)
            }
            C.TYPE_OTHER -> {
                mediaSource = ProgressiveMediaSource.Factory(mediaDataSourceFactory)
                    .createMediaSource(uri)
            }
            else -> {
                Timber.e("Unsupported media type: $sourceType for url:$uri")
            }
        }

        return mediaSource
    }

    @JvmStatic
    private fun buildAdMediaBits(
        context: Context,
        content: MediaSource,
        vastUri: Uri,
        adViewProvider: AdViewProvider,
        bandwidthMeter: DefaultBandwidthMeter? = null,
        adEventListener: AdEventListener? = null,
        adSourceListener: MediaSourceEventListener? = null
    ): AdMediaBits {
        // The loader is built for the VAST tag URI, and the same URI goes to buildAdsMediaSource
        // for its data spec and ads id. Ad source events are delivered on the main looper, so the
        // listener runs on the UI thread.
        val adsLoaderBuilder = ImaAdsLoader.Builder(context)
        if (adEventListener != null) {
            adsLoaderBuilder.setAdEventListener(adEventListener)
        }

        val adsLoader = adsLoaderBuilder.buildForAdTag(vastUri)

        val adsMediaSource = buildAdsMediaSource(
            context,
            content,
            adsLoader,
            adViewProvider,
            bandwidthMeter,
            vastUri
        )

        if (adSourceListener != null) {
            adsMediaSource.addEventListener(Handler(Looper.getMainLooper()), adSourceListener)
        }

        return AdMediaBits(adsLoader, adsMediaSource)
    }

    @JvmStatic
    private fun buildAdsMediaSource(
        context: Context,
        content: MediaSource,
        adsLoader: ImaAdsLoader,
        adViewProvider: AdViewProvider,
        bandwidthMeter: DefaultBandwidthMeter? = null,
        vastUri: Uri
    ): AdsMediaSource {
        // Every MediaSourceFactory method is delegated to DefaultMediaSourceFactory except those
        // overridden here, which send ad media through buildMediaSource so ads use the same data
        // sources and bandwidth meter as the content.
        val adMediaSourceFactory = object : MediaSourceFactory by DefaultMediaSourceFactory(context) {
            override fun getSupportedTypes(): IntArray {
                return intArrayOf(
                    C.TYPE_DASH,
                    C.TYPE_SS,
                    C.TYPE_HLS,
                    C.TYPE_OTHER
                )
            }

            override fun createMediaSource(uri: Uri): MediaSource {
                // The type is inferred from the URI path. For example, a URI ending in .m3u8 gives
                // TYPE_HLS, and one with no known extension gives TYPE_OTHER, which builds a
                // progressive source.
                val contentType = Util.inferContentType(uri)
                return buildMediaSource(context, uri, contentType, bandwidthMeter)
                        ?: throw IllegalStateException("Unable to build mediaSource for adMediaSourceFactory")
            }

            // Only the URI from the item's playback properties is used; an item without them
            // throws a NullPointerException at the !!.
            override fun createMediaSource(mediaItem: MediaItem) = createMediaSource(mediaItem.playbackProperties!!.uri)
        }

        // Wraps the content so the ads loader can insert ads, drawn in the provider's view group,
        // with the VAST URI also serving as the ads id.
        return AdsMediaSource(content, DataSpec(vastUri), vastUri, adMediaSourceFactory, adsLoader, adViewProvider)
    }

    /**
     * Holds the content source and, when ads were requested, the ads source that wraps it along
     * with its loader. release frees only the loader; the player and the sources stay with the
     * caller.
     */
    class MediaSourceObject(
        val contentSource: MediaSource?,
        private val adSource: AdsMediaSource?,
        private val adsLoader: ImaAdsLoader?
    ) {
        fun hasAdSource(): Boolean {
            return adSource != null
        }

        /**
         * The ad source already contains the content, so it takes precedence whenever it exists.
         */
        fun getMediaSource(): MediaSource? {
            return adSource ?: contentSource
        }

        fun release() {
            adsLoader?.release()
        }

        /**
         * Forwards to the ads loader only, so with no ads this does nothing.
         */
        fun setPlayer(player: ExoPlayer?) {
            adsLoader?.setPlayer(player)
        }
    }

    /**
     * Provides the frame layout that ads render into and moves it between constraint layouts.
     * overlayId must be the overlay's view id, since constraints are attached by that id.
     * currentParent must be the view that actually holds the overlay, or removeView has no effect.
     */
    class AdViewBits(
        private val overlay: FrameLayout,
        private val overlayId: Int,
        private val homeParent: ConstraintLayout,
        private val homeParentId: Int,
        private var currentParent: ViewGroup
    ) : AdViewProvider {

        fun setNewParent(newParentId: Int, newParent: ConstraintLayout) {
            // The overlay is removed before it is added because a view that still has a parent
            // cannot be added elsewhere. Constraints are applied after the add because clone
            // copies the constraints of the parent's current children.
            currentParent.removeView(overlay)
            newParent.addView(overlay)
            getConstraints(newParentId, newParent).applyTo(newParent)
            currentParent = newParent
        }

        fun returnToHomeParent() {
            currentParent.removeView(overlay)
            homeParent.addView(overlay)
            getConstraints(homeParentId, homeParent).applyTo(homeParent)
            currentParent = homeParent
        }

        private fun getConstraints(parentId: Int, parent: ConstraintLayout): ConstraintSet {
            val constraintSet = ConstraintSet()
            constraintSet.clone(parent)
            // Connects all four edges to the edges of the view given by parentId. clone requires
            // every child of the parent to have an id.
            constraintSet.connect(overlayId, TOP, parentId, TOP)
            constraintSet.connect(overlayId, BOTTOM, parentId, BOTTOM)
            constraintSet.connect(overlayId, START, parentId, START)
            constraintSet.connect(overlayId, END, parentId, END)

            return constraintSet
        }

        fun clearOverlay() {
            // Removes every child of the overlay, which also empties the list that
            // getAdOverlayInfos reports.
            overlay.removeAllViews()
        }

        fun setOverlayVisibility(visibility: Int) {
            // Only VISIBLE, GONE and INVISIBLE are accepted; any other int throws instead of being
            // passed to the view.
            when (visibility) {
                View.VISIBLE -> {
                    overlay.visibility = View.VISIBLE
                }
                View.GONE -> {
                    overlay.visibility = View.GONE
                }
                View.INVISIBLE -> {
                    overlay.visibility = View.INVISIBLE

                }
                else -> {
                    throw IllegalStateException("attempting to set ad overlay view visibility to unknown:$visibility")
                }
            }
        }

        override fun toString(): String {
            return "adOverlay(${overlay.hashCode()} -> home:${homeParent.hashCode()} current:${currentParent.hashCode()})"
        }

        override fun getAdViewGroup(): ViewGroup {
            return overlay
        }

        override fun getAdOverlayInfos(): List<AdOverlayInfo> {
            // Each view returned by allChildren on the overlay is reported as an ad overlay with
            // purpose OTHER.
            return overlay.allChildren().map { AdOverlayInfo(it, AdOverlayInfo.PURPOSE_OTHER) }
        }
    }

    data class PlayerBits(val player: SimpleExoPlayer, val trackSelector: DefaultTrackSelector)
    /**
     * Holds what getMediaSourceObject needs to wrap content with ads. Both listeners are optional
     * and are attached only when non-null.
     */
    data class AdBuilder(
        val vastUri: Uri,
        val adViewProvider: AdViewProvider,
        val adsEventListener: AdEventListener?,
        val adSourceListener: MediaSourceEventListener?
    )

    /**
     * Internal pair returned by buildAdMediaBits; getMediaSourceObject copies both parts into a
     * MediaSourceObject.
     */
    private data class AdMediaBits(val imaAdsLoader: ImaAdsLoader, val adsMediaSource: AdsMediaSource)
}
