package com.obdaro.android.mln.video

import android.app.Activity
import android.graphics.SurfaceTexture
import android.media.MediaCodecInfo.CodecProfileLevel
import android.media.MediaFormat
import android.view.TextureView
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.obdaro.android.mln.R
import com.obdaro.android.mln.testing.AppLauncher.idleUntil
import com.obdaro.android.mln.testing.StubServerRule
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.MediaCodecInfoBuilder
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
        // The device's part: a pass-through H.264 decoder and a surface for the texture view.
        MediaCodecUtil.clearDecoderInfoCache()
        val level = CodecProfileLevel().apply { profile = CodecProfileLevel.AVCProfileBaseline; level = CodecProfileLevel.AVCLevel1 }
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("passthrough.avc")
            .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                .setMediaFormat(MediaFormat.createVideoFormat("video/avc", 16, 16)).setProfileLevels(arrayOf(level)).build())
            .build())
        ShadowMediaCodec.addDecoder("passthrough.avc", ShadowMediaCodec.CodecConfig(1024, 1024) { input, output -> output.put(input) })
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        view = VideoPlayerView(activity)
        activity.setContentView(view)
        val (player, trackSelector) = ExoUtils.buildPlayerBits(activity, DefaultBandwidthMeter.Builder(activity).build())
        view.setPlayer(player, trackSelector)
    }

    private fun load(name: String, play: Boolean = true) {
        view.prepare(ExoUtils.getMediaSourceObject(view.context, StubServerRule.BASE_URL + "media/" + name, C.TYPE_OTHER), play)
        view.findViewById<TextureView>(R.id.video_surface).surfaceTextureListener!!
            .onSurfaceTextureAvailable(SurfaceTexture(0), 16, 16)
    }

    private fun <T : View> find(id: Int): T = view.findViewById(id)

    @Test
    fun showsControllerRemainingTimeCaptionsAndPlayAgain() {
        load("clip.mp4")
        idleUntil { find<View>(R.id.shutter).takeIf { it.visibility == View.GONE } }
        view.showController()
        assertEquals(View.VISIBLE, find<View>(R.id.playback_controller).visibility)
        assertEquals("0:01", find<TextView>(R.id.duration).text.toString())
        assertEquals(View.VISIBLE, find<ImageButton>(R.id.closed_caption).visibility)
        idleUntil { view.player!!.playbackState.takeIf { it == Player.STATE_ENDED } }
        assertEquals(View.VISIBLE, find<View>(R.id.play_again).visibility)
    }
}
