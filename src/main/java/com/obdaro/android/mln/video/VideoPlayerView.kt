/*
 * Wraps a SimpleExoPlayer in a custom layout: it inflates the views, then drives their visibility
 * from player callbacks and caller requests. A caller attaches a player and track selector with
 * setPlayer, then hands a media source object to prepare. removePlayer or destroy detaches
 * everything and can release the player. Player events reach the view through playerEventListener
 * and videoListener, which switch the spinner, error frame, play-again button, captions button and
 * controller. play, pause and playPause reach the player only as media key events sent through the
 * controller, and allowController keeps the controller hidden until the first frame renders.
 */
package com.obdaro.android.mln.video

import android.content.Context
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.TextureView
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.obdaro.android.mln.R
import com.obdaro.android.mln.video.ExoUtils.AdViewBits
import com.obdaro.android.mln.video.ExoUtils.MediaSourceObject
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ControlDispatcher
import com.google.android.exoplayer2.DefaultControlDispatcher
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Player.EventListener
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.ui.SubtitleView
import com.google.android.exoplayer2.util.Util
import com.google.android.exoplayer2.video.VideoListener
import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import com.squareup.picasso.Picasso

import java.util.ArrayList
import java.util.Formatter
import java.util.Locale

import pl.droidsonroids.gif.GifImageView

import timber.log.Timber

class VideoPlayerView @JvmOverloads constructor(context: Context,
                                                attrs: AttributeSet? = null,
                                                defStyleAttr: Int = 0) :
        FrameLayout(context, attrs, defStyleAttr) {

    private val playerFrame: ConstraintLayout
    private val aspectRatioFrame: AspectRatioFrameLayout
    private val shutter: FrameLayout
    private val videoSurface: TextureView
    private val subtitleView: SubtitleView
    private val controller: PlayerControlView
    private val prevButton: ImageButton
    private val pausePlayFrame: FrameLayout
    private val playAgainButton: ImageButton
    private val countdownView: TextView
    private val nextButton: ImageButton
    private val bottomContainer: ConstraintLayout
    /**
     * Both paddings are read from the inflated layout in init, so FULLSCREEN placement can restore
     * them after STREAM placement has zeroed them.
     */
    private val bottomContainerBottomPadding: Int
    private val bottomContainerTopPadding: Int
    private val durationView: TextView
    private val ccButton: ImageButton
    private val shareButton: ImageButton
    private val topInfoView: ConstraintLayout
    private val exitButton: ImageButton
    private val titleView: TextView
    private val spinner: ProgressBar
    private val errorLayout: RelativeLayout
    private val errorGifSurface: GifImageView
    private val stillImageView: ImageView
    private val stillPlayIcon: ImageView
    private val seekGroup : View
    val adViewBits : AdViewBits

    /**
     * Holds the caption track index found by ExoUtils when tracks change; -1 means no captions,
     * and onTracksChanged hides the CC button in that case.
     */
    private var ccIndex: Int = -1

    /**
     * Guards showPlayAgain and hidePlayAgain so their pause or play side effects run only on a
     * real change, since onPlayerStateChanged calls one of them on every state callback.
     */
    private var playAgain: Boolean = false
    private var ccOn: Boolean = false
    /**
     * The skip click handlers check these flags, so a greyed button set by disablePrev or
     * disableNext does not reach the listener even though it still has a click handler.
     */
    private var canPrevious: Boolean = false
    private var canNext: Boolean = false
    private var mediaSourceObject: MediaSourceObject? = null

    /**
     * Auto-hide delay in milliseconds used while playing; when paused, onPlayerStateChanged sets 0
     * instead, which keeps the PlayerControlView from hiding itself.
     */
    private val defaultTimeout = 4000
    /**
     * Stays false until onRenderedFirstFrame, so taps and state changes before the first video
     * frame cannot bring up the controller.
     */
    private var allowController = false

    /**
     * Records the listeners added through addListener, so removeAddedListeners can detach them
     * from the player when it is removed.
     */
    private val listenerList: MutableList<EventListener> = ArrayList()
    private var controlListener: OnControlClick? by WeakRef<OnControlClick>()

    /**
     * Read in onMeasure to set the visibility of shareButton and seekGroup;
     * configureViewForPlacement writes isShareShowing.
     */
    var isShareShowing : Boolean by changeWatcher(true, true, this)
    var isSeekShowing : Boolean by changeWatcher(true, true, this)

    private var configuredForStream = false

    /**
     * Public read-only views of the backing fields, which only setPlayer, removePlayer and
     * removeTrackSelector change.
     */
    val player: SimpleExoPlayer?
        get() = _player
    private var _player: SimpleExoPlayer? = null

    val trackSelector: DefaultTrackSelector?
        get() = _trackSelector
    private var _trackSelector: DefaultTrackSelector? = null

    /**
     * Installed on the still image by prepare when playback should not start at once; a tap hides
     * the still and starts playback through the controller.
     */
    private val stillClickListener = OnClickListener {
        setStillVisibility(View.INVISIBLE)
        play()
    }

    init {

        // attachToRoot is true, so the layout's views become children of this FrameLayout and the
        // lookups below can find them.
        LayoutInflater.from(context).inflate(R.layout.video_player_layout, this, true)
        playerFrame = findViewOrThrow(R.id.constraint_container)
        // A tap anywhere on the frame asks for the controller, but showController ignores it until
        // the first frame has rendered.
        playerFrame.setOnClickListener(OnClickListener {showController() })

            aspectRatioFrame = findViewOrThrow(R.id.video_frame)

            // The starting aspect ratio is the display's: 1080 by 1920 pixels gives 0.5625, and
            // ZOOM fills the frame by cropping until onVideoSizeChanged supplies the video's own
            // ratio and switches to FIT.
            val displayMetrics = DisplayMetrics()
            (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).run {
                defaultDisplay.getMetrics(displayMetrics)
                aspectRatioFrame.setAspectRatio(displayMetrics.widthPixels / displayMetrics.heightPixels.toFloat())
                aspectRatioFrame.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
            }

            shutter = findViewOrThrow(R.id.shutter)
            videoSurface = findViewOrThrow(R.id.video_surface)
            subtitleView = findViewOrThrow(R.id.subtitle_view)
            subtitleView.setUserDefaultStyle()
            subtitleView.setUserDefaultTextSize()
            controller = findViewOrThrow(R.id.playback_controller)
            // These views belong to the controller's layout, so they are looked up on the
            // controller rather than on this view.
            prevButton = controller.findViewOrThrow(R.id.previous)

            this.pausePlayFrame = controller.findViewById(R.id.pause_play_frame)

            this.playAgainButton = controller.findViewOrThrow(R.id.play_again)
            // Play-again seeks to the start, then hidePlayAgain restores the pause/play frame and
            // resumes playback.
            playAgainButton.setOnClickListener {
                _player?.seekTo(0)
                hidePlayAgain()
            }
            this.countdownView = controller.findViewOrThrow(R.id.next_countdown)
            nextButton = controller.findViewOrThrow(R.id.next)
            bottomContainer = controller.findViewOrThrow(R.id.control_container)
            bottomContainerBottomPadding = bottomContainer.paddingBottom
            bottomContainerTopPadding = bottomContainer.paddingTop
            durationView = controller.findViewOrThrow(R.id.duration)
            ccButton = controller.findViewOrThrow(R.id.closed_caption)
            ccButton.setOnClickListener { toggleCC() }
            shareButton = controller.findViewOrThrow(R.id.share)
            topInfoView = controller.findViewOrThrow(R.id.top_info)
            exitButton = controller.findViewOrThrow(R.id.exit_fullscreen)
            titleView = controller.findViewOrThrow(R.id.title)
            spinner = findViewOrThrow(R.id.progress_spinner)
            errorLayout = findViewOrThrow(R.id.error_frame)
            errorGifSurface = findViewOrThrow(R.id.error_gif_surface)
            stillImageView = findViewOrThrow(R.id.still_image)
            stillImageView.visibility = View.GONE
            stillPlayIcon = findViewOrThrow(R.id.still_play_icon)
            stillPlayIcon.visibility = View.GONE

            seekGroup = findViewOrThrow(R.id.seek_group)
            adViewBits = AdViewBits(findViewOrThrow<FrameLayout>(R.id.ad_overlay), R.id.ad_overlay, playerFrame, R.id.video_frame, playerFrame)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // A change of isShareShowing or isSeekShowing asks for this layout pass, which applies it.
        shareButton.visibility = if (isShareShowing) View.VISIBLE else View.GONE
        seekGroup.visibility = if (isSeekShowing) View.VISIBLE else View.GONE
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * Acts only when the controller is hidden and the first frame has rendered, then starts the
     * once-a-second remaining-time refresh.
     */
    fun showController() {
        if (controller.isVisible.not() && allowController) {
            controller.show()
            updateDuration()
        }
    }

    fun hideController() {
        controller.hide()
    }

    /**
     * When the controller is on screen, calling show again restarts its hide timer, so the new
     * timeout takes effect at once.
     */
    fun setTimeoutMs(millis: Int) {
        controller.setShowTimeoutMs(millis)
        if (controller.isShown) {
            controller.show()
        }
    }

    fun setVolume(volume: Float) {
        _player?.volume = volume
    }

    enum class Placement {
        STREAM,
        FULLSCREEN,
    }

    /**
     * STREAM drops the bottom padding and hides the title bar and skip buttons, while FULLSCREEN
     * restores the saved padding and shows them; both show the share button only when shareable is
     * true.
     */
    fun configureViewForPlacement(placement: Placement, shareable : Boolean = false) {

        if (placement == Placement.STREAM) {
            configuredForStream = true
            bottomContainer.setPadding(0, 0, 0, 0)
            hideTopInfo()
            hideSkip()
            isShareShowing = shareable
        } else if (placement == Placement.FULLSCREEN) {
            configuredForStream = false
            bottomContainer.setPadding(0, bottomContainerTopPadding, 0, bottomContainerBottomPadding)
            showTopInfo()
            showSkip()
            isShareShowing = shareable
        }
    }

    /**
     * Swaps the pause/play frame for the play-again button, pauses, and brings the controller up
     * so the button can be reached.
     */
    private fun showPlayAgain() {
        if (playAgain) return
        playAgain = true
        playAgainButton.visibility = View.VISIBLE
        pausePlayFrame.visibility = View.GONE
        pause()
        showController()
    }

    /**
     * Reverses showPlayAgain, resumes playback and clears the next-video countdown text.
     */
    private fun hidePlayAgain() {
        if (!playAgain) return
        playAgain = false
        pausePlayFrame.visibility = View.VISIBLE
        playAgainButton.visibility = View.GONE
        play()
        clearCountdownText()
    }

    private fun clearCountdownText() {
        countdownView.text = ""
    }

    fun hideCC() {
        ccButton.visibility = View.GONE
    }

    fun showCC() {
        ccButton.visibility = View.VISIBLE
    }

    private fun toggleCC() {
        if (ccOn) {
            disableCC()
        } else {
            enableCC()
        }
    }

    /**
     * Runs only with a track selector; ccOn becomes the negation of what ExoUtils.enableTextTrack
     * returns when asked to turn track ccIndex off.
     */
    private fun clearCC() {
        _trackSelector?.let {
            ccOn = !ExoUtils.enableTextTrack(it, ccIndex, false)
        }
    }

    /**
     * Clears any caption selection before enabling track ccIndex, so ccOn follows the result of
     * the enabling call; the icon turns white only when a track selector is present.
     */
    private fun enableCC() {
        clearCC()
        _trackSelector?.let {
            ccOn = ExoUtils.enableTextTrack(it, ccIndex, true)
            ccButton.setImageResource(R.drawable.ic_closed_caption_white)
        }
    }

    /**
     * Forces ccOn to false and greys the icon whatever clearCC reported, including when no track
     * selector is attached.
     */
    private fun disableCC() {
        clearCC()
        ccButton.setImageResource(R.drawable.ic_closed_caption_grey)
        ccOn = false
    }

    /**
     * The flag is what gates the click in setControlClickListener; the drawable only shows the
     * state.
     */
    fun enablePrev() {
        canPrevious = true
        prevButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_skip_previous_white))
    }

    fun disablePrev() {
        canPrevious = false
        prevButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_skip_previous_grey))
    }

    fun enableNext() {
        canNext = true
        nextButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_skip_next_white))
    }

    fun disableNext() {
        canNext = false
        nextButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_skip_next_grey))
    }

    fun hideSkip() {
        prevButton.visibility = View.GONE
        nextButton.visibility = View.GONE
    }

    fun showSkip() {
        prevButton.visibility = View.VISIBLE
        nextButton.visibility = View.VISIBLE
    }

    /**
     * A single Runnable instance, posted by updateDuration to run its refresh again one second
     * later.
     */
    private val updateDurationAction = Runnable { updateDuration() }

    /**
     * Reschedules itself every 1000 ms while the controller is VISIBLE; the first run after the
     * controller hides stops the loop.
     */
    private fun updateDuration() {
        if (controller.visibility != View.VISIBLE) {
            return
        }
        durationView.text = remainingTime()
        durationView.postDelayed(updateDurationAction, 1000)
    }

    private fun remainingTime(): String {
        // With no player or an unset duration this gives "0:00". With a duration of 90000 ms and a
        // position of 30000 ms, this shows 60000 ms as "1:00".
        val position: Long = _player?.currentPosition ?: 0
        val duration: Long = _player?.duration?.takeIf { it != C.TIME_UNSET }?.minus(position) ?: 0
        val formatBuilder = StringBuilder()
        // Util.getStringForTime writes into formatBuilder through this Formatter and returns the
        // formatted text.
        val formatter = Formatter(formatBuilder, Locale.getDefault())
        return Util.getStringForTime(formatBuilder, formatter, duration)
    }

    /**
     * The handlers read controlListener when clicked rather than capturing the argument, so clicks
     * go to whichever listener is current; passing null removes all four handlers.
     */
    fun setControlClickListener(listener: OnControlClick?) {
        controlListener = listener
        if (listener != null) {
            shareButton.setOnClickListener { controlListener?.onControlClick(OnControlClick.Control.SHARE) }
            prevButton.setOnClickListener { if (canPrevious) { controlListener?.onControlClick(OnControlClick.Control.PREVIOUS) } }
            nextButton.setOnClickListener { if (canNext) { controlListener?.onControlClick(OnControlClick.Control.NEXT) } }
            exitButton.setOnClickListener { controlListener?.onControlClick(OnControlClick.Control.EXIT_FULLSCREEN) }
        } else {
            shareButton.setOnClickListener(null)
            prevButton.setOnClickListener(null)
            nextButton.setOnClickListener(null)
            exitButton.setOnClickListener(null)
        }
    }

    /**
     * The image and its play icon share one handler, so a tap on either starts the same action.
     */
    private fun setStillClickListener(listener: OnClickListener?) {
        stillImageView.setOnClickListener(listener)
        stillPlayIcon.setOnClickListener(listener)
    }

    fun setTitle(title: String) {
        titleView.text = title
    }

    fun clearTitle() {
        titleView.text = ""
    }

    fun setExitDrawable(drawable: Drawable) {
        exitButton.setImageDrawable(drawable)
    }

    fun hideExitDrawable() {
        exitButton.visibility = View.GONE
    }

    fun showExitDrawable() {
        exitButton.visibility = View.VISIBLE
    }

    fun hideTopInfo() {
        topInfoView.visibility = View.GONE
    }

    fun showTopInfo() {
        topInfoView.visibility = View.VISIBLE
    }

    fun setSpinnerColor(colorFilter: ColorFilter) {
        spinner.indeterminateDrawable.setColorFilter(colorFilter)
    }

    /**
     * Turns player callbacks into view changes: caption availability on track changes, controller
     * timeout, spinner and play-again on state changes, and the error frame on errors.
     */
    private val playerEventListener = object : EventListener {
        override fun onTracksChanged(trackGroups: TrackGroupArray,
                                     trackSelections: TrackSelectionArray) {
            // With tracks present, the caption index is looked up only when both player and
            // selector are attached. An empty track list, as while a new source is loading, is
            // shown as loading: the error frame is cleared and the spinner shown.
            if (trackGroups.length > 0) {
                ccIndex = if (_player != null && _trackSelector != null)
                    ExoUtils.findClosedCaptionsIndex(_player!!, _trackSelector!!)
                else -1
            } else {
                hideError()
                showSpinner()
                ccIndex = -1
            }

            if (ccIndex == -1) {
                hideCC()
            } else {
                showCC()
            }
        }

        // Playing sets the default auto-hide, while paused shows the controller with a 0 timeout
        // so it stays up. Only BUFFERING shows the spinner, and every other state hides it. ENDED
        // brings up play-again, and any other state clears it.
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            if (playWhenReady) {
                setTimeoutMs(defaultTimeout)
            }

            if (!playWhenReady) {
                showController()
                setTimeoutMs(0)
            }

            if (playbackState == Player.STATE_BUFFERING) {
                hideController()
                showSpinner()
            } else if (playbackState == Player.STATE_READY && playWhenReady) {
                hideSpinner()
            } else {
                hideSpinner()
            }

            if (playbackState == Player.STATE_ENDED) {
                showPlayAgain()
            } else {
                hidePlayAgain()
            }
        }

        // Logs the error, hides the still and spinner so the error frame is visible, and pauses
        // playback.
        override fun onPlayerError(error: ExoPlaybackException) {
            Timber.e(error, "Video Player Error")
            setStillVisibility(View.GONE)
            hideSpinner()
            showError()
            pause()
        }
    }

    fun showSpinner() {
        spinner.visibility = View.VISIBLE
    }

    fun hideSpinner() {
        spinner.visibility = View.GONE
    }

    /**
     * INVISIBLE hides the pause/play frame but keeps its layout space, so the other controls do
     * not shift.
     */
    fun showError() {
        errorLayout.visibility = View.VISIBLE
        pausePlayFrame.visibility = View.INVISIBLE
        showController()
    }

    fun hideError() {
        errorLayout.visibility = View.GONE
        pausePlayFrame.visibility = View.VISIBLE
    }

    /**
     * A null argument falls back to a DefaultControlDispatcher, so the controller always has one
     * to send commands through.
     */
    fun setControlDispatcher(controlDispatcher: ControlDispatcher?) {
        controller.setControlDispatcher(controlDispatcher ?: DefaultControlDispatcher())
    }

    /**
     * A previously attached player is removed and released first. The new one is then wired to
     * this view's listeners, texture surface, subtitle output and controller, and the controller
     * starts hidden only if the player is already set to play.
     */
    fun setPlayer(player: SimpleExoPlayer, trackSelector: DefaultTrackSelector) {
        if (this._player != null) {
            Timber.i("VideoPlayerView about to release previously attached player")
            removePlayer(true)
        }
        this._trackSelector = trackSelector
        this._player = player
        _player?.addListener(playerEventListener)
        _player?.addVideoListener(videoListener)
        _player?.setVideoTextureView(videoSurface)
        _player?.addTextOutput(subtitleView)
        controller.player = _player
        setTimeoutMs(defaultTimeout)
        if (player.playWhenReady) {
            hideController()
        } else {
            showController()
        }
    }

    /**
     * Detaches the controller, outputs and this view's listeners before stopping, shows the
     * shutter over the surface, and releases the player only when asked; the track selector is
     * dropped as well.
     */
    fun removePlayer(release: Boolean) {
        controller.player = null
        _player?.removeTextOutput(subtitleView)
        _player?.clearVideoTextureView(videoSurface)
        _player?.removeListener(playerEventListener)
        _player?.removeVideoListener(videoListener)
        removeAddedListeners()
        _player?.stop()
        showShutter()
        if (release) _player?.release()
        _player = null
        removeTrackSelector()
    }

    /**
     * playWhenReady is set before prepare so playback starts as soon as the source is ready. A
     * null source, or one without a media source, leaves the player unprepared. true hides the
     * still and plays, while false shows the still with its tap-to-play listener and pauses.
     */
    fun prepare(sourceObject: MediaSourceObject?, playWhenReady: Boolean = true) {
        mediaSourceObject = sourceObject
        mediaSourceObject?.setPlayer(_player)
        _player?.playWhenReady = playWhenReady
        mediaSourceObject?.getMediaSource()?.let { _player?.prepare(it) }

        if (playWhenReady) {
            setStillVisibility(View.GONE)
            play()
        } else {
            setStillVisibility(View.VISIBLE)
            setStillClickListener(stillClickListener)
            pause()
        }
    }

    fun removeTrackSelector() {
        _trackSelector = null
    }

    /**
     * Attaches to the current player, if any, and records the listener for removeAddedListeners.
     */
    fun addListener(listener: EventListener) {
        _player?.addListener(listener)
        listenerList.add(listener)
    }

    fun removeListener(listener: EventListener) {
        _player?.removeListener(listener)
        listenerList.remove(listener)
    }

    /**
     * Detaches every recorded listener from the current player, then empties the list.
     */
    fun removeAddedListeners() {
        for (listener in listenerList) {
            _player?.removeListener(listener)
        }
        listenerList.clear()
    }

    /**
     * The shutter covers the surface from removePlayer until onRenderedFirstFrame hides it.
     */
    fun showShutter() {
        shutter.visibility = View.VISIBLE
    }

    fun hideShutter() {
        shutter.visibility = View.GONE
    }

    /**
     * Null without a player; it reports playWhenReady, so it is also true while buffering.
     */
    val isPlaying: Boolean?
        get() = _player?.playWhenReady

    /**
     * Playback commands are sent as media key events through the controller, so they pass through
     * its control dispatcher.
     */
    fun play() {
        Timber.i("player play called " + _player)
        play(controller)
    }

    fun pause() {
        Timber.i("player pause called " + _player)
        pause(controller)
    }

    fun playPause() {
        Timber.i("player playPause called " + _player)
        playPause(controller)
    }

    /**
     * Only an ACTION_DOWN event is sent; PlayerControlView acts on key-down events.
     */
    private fun play(playerControl: PlayerControlView) {
        val ev = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY)
        playerControl.dispatchMediaKeyEvent(ev)
    }

    private fun pause(playerControl: PlayerControlView) {
        val ev = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE)
        playerControl.dispatchMediaKeyEvent(ev)
    }

    private fun playPause(playerControl: PlayerControlView) {
        val ev = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)
        playerControl.dispatchMediaKeyEvent(ev)
    }

    /**
     * A later onVideoSizeChanged replaces this ratio with the video's own.
     */
    fun setRatio(ratio: Float) {
        aspectRatioFrame.setAspectRatio(ratio)
    }

    /**
     * Rejects any value other than VISIBLE, INVISIBLE or GONE before changing both still views
     * together.
     */
    private fun setStillVisibility(visibility: Int) {
        if (visibility != View.VISIBLE && visibility != View.INVISIBLE && visibility != View.GONE) {
            throw IllegalStateException("cannot set view visibility to unknown:" + visibility)
        }

        stillImageView.visibility = visibility
        stillPlayIcon.visibility = visibility
    }

    fun setStillImage(drawable: Drawable) {
        stillImageView.setImageDrawable(drawable)
    }

    /**
     * A null url falls back to the default still string resource; Picasso shows the placeholder
     * drawable while the image loads.
     */
    fun setStillImage(url: String?) {
        var stillUrl = url
        if (stillUrl == null) {
            stillUrl = context.getString(R.string.default_video_still)
        }
        Picasso.get()
                .load(Uri.parse(stillUrl))
                .placeholder(R.drawable.image_placeholder)
                .into(stillImageView)
    }

    fun clearStillImage() {
        stillImageView.setImageDrawable(ColorDrawable(Color.BLACK))
    }

    /**
     * Removes the player before releasing the media source, then drops the still and control click
     * handlers.
     */
    fun destroy(release: Boolean) {
        removePlayer(release)
        mediaSourceObject?.release()
        mediaSourceObject = null

        setStillClickListener(null)
        setControlClickListener(null)
    }

    /**
     * Receives clicks from the share, skip and exit buttons once registered through
     * setControlClickListener.
     */
    interface OnControlClick {

        enum class Control {
            PREVIOUS,
            NEXT,
            SHARE,
            EXIT_FULLSCREEN
        }

        fun onControlClick(control: Control)
    }

    /**
     * The ratio is width times pixel ratio over height: 1920 by 1080 at 1.0 gives about 1.78, and
     * 1440 by 1080 at 1.333 also gives about 1.78. A height of 0 gives 1, and the frame switches
     * to FIT so the whole picture shows.
     */
    private val videoListener = object: VideoListener {
        override fun onVideoSizeChanged(width: Int, height: Int, unappliedRotationDegrees: Int, pixelWidthHeightRatio: Float) {
            val ratio = if (height == 0) 1f else {
                width * pixelWidthHeightRatio / height
            }
            aspectRatioFrame.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
            aspectRatioFrame.setAspectRatio(ratio)
        }
        // The first rendered frame unlocks the controller, keeps it hidden for now, and removes
        // the shutter so the video shows.
        override fun onRenderedFirstFrame() {
            allowController = true
            hideController()
            hideShutter()
        }
    }
}

// Looks up a child view of type T, failing with a descriptive message when it is missing or of another type.
private inline fun <reified T : View> View.findViewOrThrow(id: Int): T =
        findViewById<View>(id) as? T
                ?: throw IllegalStateException("Unable to find view with id " + resources.getResourceEntryName(id)
                        + " and type " + T::class.java.simpleName)
