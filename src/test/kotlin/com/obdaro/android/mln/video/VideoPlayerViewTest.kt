package com.obdaro.android.mln.video

import android.app.Activity
import android.graphics.SurfaceTexture
import android.media.MediaCodecInfo.CodecCapabilities
import android.media.MediaCodecInfo.CodecProfileLevel
import android.media.MediaFormat
import android.os.Looper
import android.view.TextureView
import android.view.View
import android.widget.TextView
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.obdaro.android.mln.R
import com.obdaro.android.mln.testing.AppLauncher.idleUntil
import com.obdaro.android.mln.testing.StubServerRule
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.MediaCodecInfoBuilder.CodecCapabilitiesBuilder
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList

@RunWith(RobolectricTestRunner::class)
class VideoPlayerViewTest {
    companion object {
        @ClassRule @JvmField val server = StubServerRule()
    }

    private lateinit var view: VideoPlayerView

    @Before
    fun setUp() {
        // The device's part: a pass-through H.264 decoder.
        MediaCodecUtil.clearDecoderInfoCache()
        val level = CodecProfileLevel().apply { profile = CodecProfileLevel.AVCProfileBaseline; level = CodecProfileLevel.AVCLevel1 }
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("passthrough.avc").setCapabilities(
            CodecCapabilitiesBuilder.newBuilder().setMediaFormat(MediaFormat.createVideoFormat("video/avc", 16, 16))
                .setProfileLevels(arrayOf(level)).setColorFormats(intArrayOf(CodecCapabilities.COLOR_FormatYUV420Flexible)).build()
        ).build())
        ShadowMediaCodec.addDecoder("passthrough.avc", ShadowMediaCodec.CodecConfig(1024, 1024) { input, output -> output.put(input) })
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        view = VideoPlayerView(activity)
        activity.setContentView(view)
        val (player, trackSelector) = ExoUtils.buildPlayerBits(activity, DefaultBandwidthMeter.Builder(activity).build())
        view.setPlayer(player, trackSelector)
    }

    private fun load(name: String, play: Boolean = true) {
        view.prepare(ExoUtils.getMediaSourceObject(view.context, StubServerRule.BASE_URL + "media/" + name, C.TYPE_OTHER), play)
        // The device's part: the texture view's surface becomes available.
        find<TextureView>(R.id.video_surface).surfaceTextureListener!!.onSurfaceTextureAvailable(SurfaceTexture(0), 16, 16)
    }

    private fun <T : View> find(id: Int): T = view.findViewById(id)

    private fun visibility(id: Int) = find<View>(id).visibility

    private fun textSelection() = view.player!!.let { player ->
        player.currentTrackSelections[(0 until player.rendererCount).first { player.getRendererType(it) == C.TRACK_TYPE_TEXT }]
    }

    @Test
    fun showsControllerRemainingTimeCaptionsAndPlayAgain() {
        load("clip.mp4")
        idleUntil { find<View>(R.id.shutter).takeIf { it.visibility == View.GONE } }
        view.showController()
        assertEquals(View.VISIBLE, visibility(R.id.playback_controller))
        assertEquals("00:02", find<TextView>(R.id.duration).text.toString())

        // The clip has a caption track: the button shows and switches it on and off.
        assertEquals(View.VISIBLE, visibility(R.id.closed_caption))
        find<View>(R.id.closed_caption).performClick()
        idleUntil { textSelection() }
        find<View>(R.id.closed_caption).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        assertNull(textSelection())

        idleUntil { view.player!!.playbackState.takeIf { it == Player.STATE_ENDED } }
        assertEquals(View.VISIBLE, visibility(R.id.play_again))
        assertEquals(View.GONE, visibility(R.id.pause_play_frame))
        find<View>(R.id.play_again).performClick()
        idleUntil { view.player!!.playbackState.takeIf { it == Player.STATE_READY } }
        assertEquals(View.GONE, visibility(R.id.play_again))
    }

    @Test
    fun showsStillAndSpinnerThenPlays() {
        load("clip.wav", play = false)
        assertEquals(View.VISIBLE, visibility(R.id.still_image))
        assertEquals(View.VISIBLE, visibility(R.id.progress_spinner))
        idleUntil { view.player!!.playbackState.takeIf { it == Player.STATE_READY } }
        assertEquals(View.GONE, visibility(R.id.progress_spinner))
        assertEquals(View.GONE, visibility(R.id.closed_caption))

        find<View>(R.id.still_play_icon).performClick()
        assertEquals(View.INVISIBLE, visibility(R.id.still_image))
        idleUntil { view.player!!.playbackState.takeIf { it == Player.STATE_ENDED } }
    }

    @Test
    fun showsTheErrorOverlayOnAPlayerError() {
        load("missing.mp4")
        idleUntil { view.player!!.playerError }
        assertEquals(View.VISIBLE, visibility(R.id.error_frame))
        assertEquals(View.GONE, visibility(R.id.progress_spinner))
    }

    @Test
    fun hidesShareAndSeekThroughTheirFlags() {
        view.isShareShowing = false
        view.isSeekShowing = false
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(View.GONE, visibility(R.id.share))
        assertEquals(View.GONE, visibility(R.id.seek_group))
        view.isShareShowing = true
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(View.VISIBLE, visibility(R.id.share))
    }
}
