/*
 * Connects FullscreenVideoViewerPresenter to a fullscreen VideoPlayerView. onCreate loads the
 * subcategory's articles and hands them to the presenter, and onStart builds a fresh player and
 * attaches the presenter. The presenter then calls back through the View methods to load, unload,
 * share and end. The player lives only between onStart and onStop, while the presenter and the
 * article subscription last from onCreate to onDestroy. Whether an ad has shown and the current
 * video go into the saved state, so a recreated activity picks them up again.
 */
package com.obdaro.android.mln.video

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.obdaro.android.mln.R
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.kotlin.getSetting
import com.obdaro.android.mln.session.MLNSession
import com.obdaro.android.mln.session.comscore.ComscoreEventRecorder
import com.obdaro.android.mln.session.events.view.VideoViewEvent
import com.obdaro.mlndata.content.Article
import com.obdaro.mlndata.content.Subcategory
import com.obdaro.mlndata.content.impl.Shareable
import com.obdaro.mlndata.content.uri.MlnUri
import com.obdaro.mlndata.content.uri.MlnUris
import org.threeten.bp.Instant
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import timber.log.Timber

/**
 * Plays the videos of the uri's subcategory fullscreen, starting at the uri's article.
 */
class FullscreenVideoViewerActivity : AppCompatActivity(), FullscreenVideoViewerPresenter.View,
        VideoPlayerView.OnControlClick {

    private lateinit var presenter: FullscreenVideoViewerPresenter
    private lateinit var playerView: VideoPlayerView
    private lateinit var subcategory: Subcategory
    /**
     * Lazy, so it is built once and shared by every player that onStart builds and every media
     * source that loadVideo makes.
     */
    private val bandwidthMeter by lazy { DefaultBandwidthMeter.Builder(this).build() }
    /**
     * Held so onDestroy can stop delivering articles to a presenter whose activity is gone.
     */
    private var contentSubscription: Subscription? = null
    /**
     * Held so unloadVideo can cancel a media-type lookup still in flight before the next video
     * starts.
     */
    private var mediaTypeSubscription: Subscription? = null
    private var comscoreListener: Player.EventListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        playerView = VideoPlayerView(this)
        setContentView(playerView)
        playerView.configureViewForPlacement(VideoPlayerView.Placement.FULLSCREEN, true)
        // The presenter has no way to move through its playlist, so the skip buttons stay hidden.
        playerView.hideSkip()
        playerView.setExitDrawable(ContextCompat.getDrawable(this, R.drawable.ic_fullscreen_exit_white)!!)
        playerView.setControlClickListener(this)
        // A restored state carries the presenter's ad flag and its current video; on a first start
        // both are absent, giving false and null.
        presenter = FullscreenVideoViewerPresenter(savedInstanceState?.getBoolean(HAS_SHOWN_AD) ?: false,
                savedInstanceState?.getSerializable(VIDEO) as? FullscreenVideoViewerPresenter.Video)

        // The cast throws when the intent lacks this extra.
        val uri = intent.getSerializableExtra(EXTRA_URI) as MlnUri
        val retriever = MobileLocalNews.getContentRetriever()
        // Without a matching subcategory, the activity finishes at once and loads nothing.
        subcategory = MlnUris.getSubcategory(retriever, uri).firstOrNull() ?: return finish()
        // Turns the uri's article filter into a Kotlin function for the presenter; a uri without a
        // filter gives null.
        val startFilter = uri.articleFilter?.let { filter -> { article: Article -> filter.call(article) } }
        contentSubscription = retriever.getArticles(subcategory)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ presenter.setContent(it, startFilter) }) {
                    Timber.w(it, "Unable to load the videos of %s", subcategory.id)
                    endView()
                }
    }

    override fun onStart() {
        super.onStart()
        // Each start builds a new player, since onStop removes the previous one.
        val (player, trackSelector) = ExoUtils.buildPlayerBits(this, bandwidthMeter)
        player.addListener(object : Player.EventListener {
            override fun onIsPlayingChanged(isPlaying: Boolean) {
                // Only playback that is itself an ad marks the ad as shown, so the flag saved in
                // onSaveInstanceState reflects ads that actually played.
                if (isPlaying && player.isPlayingAd) presenter.updateHasShownAd(true)
            }
        })
        playerView.setPlayer(player, trackSelector)
        // Attached after the player is set, so loadVideo finds playerView.player when the
        // presenter asks for a video.
        presenter.attach(this)
    }

    override fun onStop() {
        // The presenter detaches before the player is removed, so it makes no further calls into
        // that player.
        presenter.detach()
        playerView.removePlayer(true)
        super.onStop()
    }

    override fun onDestroy() {
        contentSubscription?.unsubscribe()
        playerView.destroy(true)
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(HAS_SHOWN_AD, presenter.getHasShownAd())
        outState.putSerializable(VIDEO, presenter.currentVideo)
    }

    override fun loadVideo(video: FullscreenVideoViewerPresenter.Video, withAds: Boolean) {
        // Between onStop and onStart there is no player, and the request is ignored.
        val player = playerView.player ?: return
        // Unloading first cancels the previous lookup and removes its listener, so the old video's
        // events never reach the new video's listener.
        unloadVideo()
        playerView.setTitle(video.videoTitle ?: video.articleTitle ?: "")
        // A view event is recorded every time a video loads, including reloads of the same video.
        MLNSession.getExistingInstance(this).recordEvent(VideoViewEvent(Instant.now(), subcategory.parent.name,
                subcategory.name, subcategory.type, video.articleTitle))
        comscoreListener = ComscoreEventRecorder.ComscoreEventListener(this, player,
                ComscoreEventRecorder.ComscoreVideoData(video.videoId, video.videoTitle)).also { playerView.addListener(it) }

        // The ad tag is read only when the presenter asks for ads; a null tag prepares the media
        // without an ad builder.
        val adTag = if (withAds) MobileLocalNews.getSettingRetriever().getSetting(VIDEO_AD_TAG_URL) else null
        // The type is resolved asynchronously before the media source is made, because the source
        // depends on it; a failure shows the error view instead.
        mediaTypeSubscription = ExoUtils.resolveMediaType(video.url).subscribe({ type ->
            val adBuilder = adTag?.let { ExoUtils.AdBuilder(Uri.parse(it), playerView.adViewBits, null, null) }
            playerView.prepare(ExoUtils.getMediaSourceObject(this, video.url, type, bandwidthMeter, adBuilder))
        }) {
            Timber.w(it, "Unable to get the media type of %s", video.url)
            playerView.showError()
        }
    }

    override fun unloadVideo() {
        mediaTypeSubscription?.unsubscribe()
        comscoreListener?.let { playerView.removeListener(it) }
        comscoreListener = null
        playerView.player?.stop()
    }

    override fun enablePlayingLocks(enable: Boolean) {
        if (enable) {
            // Keeps the screen on while the presenter reports that playback is under way, and lets
            // it turn off again once it is not.
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    override fun share(shareData: Shareable.Share) {
        val send = Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, shareData.title)
                .putExtra(Intent.EXTRA_TEXT, shareData.url)
        // A null chooser title leaves the system's default title.
        startActivity(Intent.createChooser(send, null))
    }

    override fun endView() {
        finish()
    }

    override fun onControlClick(control: VideoPlayerView.OnControlClick.Control) {
        when (control) {
            VideoPlayerView.OnControlClick.Control.SHARE -> presenter.shareVideo()
            // Leaving fullscreen closes this activity, since it has no other layout.
            VideoPlayerView.OnControlClick.Control.EXIT_FULLSCREEN -> endView()
            else -> Unit
        }
    }

    companion object {
        private val EXTRA_URI = FullscreenVideoViewerActivity::class.java.simpleName + ".EXTRA_URI"
        private const val HAS_SHOWN_AD = "hasShownAd"
        private const val VIDEO = "video"
        // The ad service's tag for the ads played before the videos; without it no ad is asked for.
        private const val VIDEO_AD_TAG_URL = "VIDEO_AD_TAG_URL"

        /**
         * Sets EXTRA_URI, which onCreate requires.
         */
        @JvmStatic
        fun newIntent(context: Context, uri: MlnUri): Intent =
                Intent(context, FullscreenVideoViewerActivity::class.java).putExtra(EXTRA_URI, uri)
    }
}
