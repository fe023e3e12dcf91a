/*
 * Shows one video for a subcategory and switches it between inline and fullscreen. newInstance
 * stores the video URL in the arguments, onCreateView inflates and configures the player view, and
 * onStart builds a fresh player and prepares it once the URL's media type has been resolved
 * asynchronously. onStop cancels that resolution and detaches the player, so each start/stop cycle
 * owns exactly one player. Fullscreen changes come from rotation, the fullscreen button and back
 * presses, and all of them go through setFullscreen and the FullscreenManagerService.
 */
package com.obdaro.android.mln.categoryviewer

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.obdaro.android.mln.R
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.video.AudioFocusDispatcher
import com.obdaro.android.mln.video.ExoUtils
import com.obdaro.android.mln.video.FullscreeningFragment
import com.obdaro.android.mln.video.VideoPlayerView
import com.obdaro.mlndata.content.SubcategoryType
import com.obdaro.mlndata.content.uri.MlnNavUri
import com.obdaro.mlndata.content.uri.MlnUri
import com.obdaro.mlndata.content.uri.MlnUris
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import rx.Subscription
import timber.log.Timber

class VideoFragment : SubcategoryBaseFragment(), VideoPlayerView.OnControlClick,
        FullscreenManagerService.Client, FullscreeningFragment {
    private var mediaTypeSubscription: Subscription? = null

    private var playerView: VideoPlayerView? = null
    private var player: SimpleExoPlayer? = null
    private var audioControlDispatcher: AudioFocusDispatcher? = null

    /**
     * Created in onCreateView and read in onStart, so onStart relies on the view having been
     * created first.
     */
    private lateinit var bandwidthMeter: DefaultBandwidthMeter

    companion object {
        private val TAG = VideoFragment::class.java.simpleName
        private val URL = "$TAG.URL"

        @JvmStatic
        fun newInstance(uri: MlnUri, path: String): VideoFragment {
            val fragment = VideoFragment()

            // createArguments may return null; a fresh Bundle is used instead so the URL is always
            // stored.
            var bundle = SubcategoryBaseFragment.createArguments(uri)
            if (bundle == null) {
                bundle = Bundle()
            }
            bundle.putString(URL, path)
            fragment.arguments = bundle

            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val context = inflater.context
        bandwidthMeter = DefaultBandwidthMeter.Builder(context).build()
        val view = inflater.inflate(R.layout.video_fragment, container, false)

        // Fails fast if the layout lacks the player view or it has a different type, naming the
        // missing id in the message.
        val playerView = view.findViewById<View>(R.id.video_player) as? VideoPlayerView
                ?: throw IllegalStateException("Unable to find view with id " +
                        view.resources.getResourceEntryName(R.id.video_player) +
                        " and type " + VideoPlayerView::class.java.simpleName)

        playerView.setSpinnerColor(MobileLocalNews.getAppThemeTinter().tintFilter())
        // Starts with the enter-fullscreen icon; setFullscreen swaps it for the exit icon and
        // back.
        playerView.setExitDrawable(ContextCompat.getDrawable(context, R.drawable.ic_fullscreen_white)!!)
        playerView.setControlClickListener(this)
        // Share, seek and skip are hidden because onControlClick throws for any control other than
        // EXIT_FULLSCREEN.
        playerView.isShareShowing = false
        playerView.isSeekShowing = false
        playerView.hideSkip()

        val retriever = MobileLocalNews.getContentRetriever()
        // The title is the name of the first subcategory returned for this categoryId and
        // subcategoryId pair.
        val subcategoryName = MlnUris.getSubcategory(retriever, MlnNavUri(categoryId, subcategoryId)).first().name
        playerView.setTitle(subcategoryName)

        audioControlDispatcher = AudioFocusDispatcher(context)
        this.playerView = playerView

        return view
    }

    override fun onDestroyView() {
        playerView?.destroy(true)
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()

        val url = arguments?.getString(URL)
        val playerView = this.playerView
        val context = context

        // A URL is required; newInstance always sets one, so this only trips for fragments built
        // without it.
        if (null == url) {
            throw IllegalStateException("Cannot start video with null video url")
        }

        // Without a view or an attached context nothing is built, and the player stays null.
        if (null != playerView && null != context) {
            val (player, trackSelector) = ExoUtils.buildPlayerBits(context, bandwidthMeter)
            this.player = player

            val wakeScreenOnPlayListener = FullscreenManagerService.Util.getWakeScreenOnPlayListener(context, subcategoryId)
            player.addListener(wakeScreenOnPlayListener)

            playerView.setPlayer(player, trackSelector)
            playerView.setControlDispatcher(audioControlDispatcher)

            // Cancels any earlier resolution so a late result cannot prepare the view a second
            // time.
            mediaTypeSubscription?.unsubscribe()
            mediaTypeSubscription = ExoUtils.resolveMediaType(url)
                    .subscribe({
                        playerView.prepare(ExoUtils.getMediaSourceObject(context, url, it, bandwidthMeter),
                                false)
                    }) {
                        // On failure the error is logged and the view is still prepared, with a
                        // null source.
                        Timber.w(it, "Unable to get mediaSource for url: $url")
                        playerView.prepare(null, false)
                    }
        }

    }

    override fun onStop() {
        super.onStop()

        mediaTypeSubscription?.unsubscribe()
        mediaTypeSubscription = null

        // The dispatcher is detached before it is cleared, and the player field is nulled so the
        // next onStart builds a new one.
        playerView?.apply {
            setControlDispatcher(null)
            audioControlDispatcher?.clear()
            removePlayer(true)
        }
        player = null

    }

    override fun onResume() {
        super.onResume()
        val context = context
        // The manager is null only when the fragment has no context; then no fullscreen change is
        // attempted.
        val manager = if (context != null) getFullscreenManager(context) else null

        // Resuming while already in landscape goes straight to fullscreen.
        if (null != manager && manager.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setFullscreen(manager, true)
        }

        playerView?.setTimeoutMs(0)
        playerView?.showController()
    }

    override fun onPause() {
        super.onPause()

        playerView?.pause()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        Timber.i("configuration changed  ")

        val context = requireContext()
        val manager = getFullscreenManager(context)

        // The null check comes first because setFullscreen throws without a player view. Landscape
        // while not fullscreen enters it, portrait while fullscreen leaves it, and the other two
        // combinations do nothing.
        when {
            playerView == null -> Timber.i("onConfigurationChanged called while playerView was null")
            newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE && !manager.isFullscreen -> setFullscreen(manager, true)
            newConfig.orientation == Configuration.ORIENTATION_PORTRAIT && manager.isFullscreen -> setFullscreen(manager, false)
        }
    }

    override fun onControlClick(control: VideoPlayerView.OnControlClick.Control) {
        val context = requireContext()
        val manager = getFullscreenManager(context)

        when (control) {
            VideoPlayerView.OnControlClick.Control.EXIT_FULLSCREEN -> {
                // Toggles, so the same button both enters and leaves fullscreen.
                setFullscreen(manager, !manager.isFullscreen)
            }
            else -> throw IllegalStateException("Video Fragment should disable all control other than exit")
        }
    }

    override fun getSubcatType(): SubcategoryType {
      return SubcategoryType.VIDEO
    }

    /**
     * Entering pins the player view to the decor and turns on rotation sensors. Leaving unpins it,
     * and in both cases the button icon is swapped.
     */
    private fun setFullscreen(manager: FullscreenManagerService, fullscreen: Boolean) {
        val playerView =
                playerView ?: throw IllegalStateException("unable to change fullscreen without a PlayerView")

        val drawableResId = if (fullscreen) {
            manager.setFullscreenUiFlags(subcategoryId, true)
            manager.pinViewToDecor(subcategoryId, playerView)
            manager.useRotationSensors(subcategoryId)
            R.drawable.ic_fullscreen_exit_white
        } else {
            manager.setFullscreenUiFlags(subcategoryId, false)
            manager.clearPinnedDecorView(subcategoryId)

            // For example, pressing exit while the device is held in landscape forces portrait
            // until the device is rotated, instead of immediately re-entering fullscreen through
            // onConfigurationChanged.
            if (manager.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                manager.forcePortraitTillRotate(subcategoryId)
            }

            R.drawable.ic_fullscreen_white
        }

        ContextCompat.getDrawable(playerView.context, drawableResId)?.let {
            playerView.setExitDrawable(it)
        }
    }

    /**
     * A back press is consumed (true) only when it leaves fullscreen; otherwise it is left to the
     * caller.
     */
    override fun backPressed(): Boolean {
        val context = requireContext()
        val manager = getFullscreenManager(context)

        if (manager.isFullscreen) {
            setFullscreen(manager, false)
            return true
        } else {
            return false
        }

    }

    override fun isRotationAllowed(): Boolean {
        return true
    }

    /**
     * Throws when the service cannot be obtained, so every caller gets a non-null manager.
     */
    private fun getFullscreenManager(context: Context): FullscreenManagerService =
            FullscreenManagerService.Util.getService(context)
                    ?: throw IllegalStateException("Unable to access FullscreenManagerService")

}
