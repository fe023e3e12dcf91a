/*
 * Robolectric tests for VideoPlayerView driving a real ExoPlayer from ExoUtils. setUp gives the
 * shadow codec list one H.264 decoder that copies input to output, puts a fresh view into a
 * resumed activity and hands it the player and track selector. load() prepares a progressive
 * source for a file under the stub server's media path, then fires the texture view's
 * surface-available callback so video has somewhere to render. The tests check the controller, the
 * caption button, play again, the spinner and error overlay, and the share and seek flags. They
 * also check the ExoUtils and ResolveMediaTypeMapper type mapping, which needs no playback.
 */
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
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.obdaro.android.mln.R
import com.obdaro.android.mln.testing.AppLauncher.idleUntil
import com.obdaro.android.mln.testing.StubServerRule
import java.time.Duration
import okhttp3.MediaType
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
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
class VideoPlayerTest {
    companion object {
        /**
         * As a JUnit class rule the stub server is set up once around all tests of the class, so
         * every URL under StubServerRule.BASE_URL that these tests use reaches it.
         */
        @ClassRule @JvmField val server = StubServerRule()
    }

    private lateinit var view: VideoPlayerView
    /**
     * Kept apart from the player so the caption test can read the selector's parameters after the
     * view has changed them.
     */
    private lateinit var selector: DefaultTrackSelector

    @Before
    fun setUp() {
        // The device's part: a pass-through H.264 decoder.
        MediaCodecUtil.clearDecoderInfoCache()
        // The decoder advertises this single AVC profile and level, a 16×16 video format and the
        // flexible YUV 4:2:0 colour format, and nothing else.
        val level = CodecProfileLevel().apply { profile = CodecProfileLevel.AVCProfileBaseline; level = CodecProfileLevel.AVCLevel1 }
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("passthrough.avc").setCapabilities(
            CodecCapabilitiesBuilder.newBuilder().setMediaFormat(MediaFormat.createVideoFormat("video/avc", 16, 16))
                .setProfileLevels(arrayOf(level)).setColorFormats(intArrayOf(CodecCapabilities.COLOR_FormatYUV420Flexible)).build()
        ).build())
        // 1024 and 1024 are the shadow decoder's input and output buffer sizes. The lambda copies
        // each input buffer straight into the output.
        ShadowMediaCodec.addDecoder("passthrough.avc", ShadowMediaCodec.CodecConfig(1024, 1024) { input, output -> output.put(input) })
        // setup() moves the activity through create, start and resume to visible, so the view set
        // as its content is attached to a live window.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        view = VideoPlayerView(activity)
        activity.setContentView(view)
        val (player, trackSelector) = ExoUtils.buildPlayerBits(activity, DefaultBandwidthMeter.Builder(activity).build())
        selector = trackSelector
        // The view gets the same selector the test holds, which is what lets the caption test see
        // the renderer being disabled.
        view.setPlayer(player, trackSelector)
    }

    private fun load(name: String) {
        // C.TYPE_OTHER yields a progressive source, as buildsASourceForEachMediaType shows.
        view.prepare(ExoUtils.getMediaSourceObject(view.context, StubServerRule.BASE_URL + "media/" + name, C.TYPE_OTHER))
        // The device's part: the texture view's surface becomes available.
        find<TextureView>(R.id.video_surface).surfaceTextureListener!!.onSurfaceTextureAvailable(SurfaceTexture(0), 16, 16)
    }

    private fun <T : View> find(id: Int): T = view.findViewById(id)

    private fun visibility(id: Int) = find<View>(id).visibility

    /**
     * Index of the first text renderer. first() throws if the player has none, which would fail
     * the test loudly rather than return a bogus index.
     */
    private fun textRenderer() = view.player!!.let { player ->
        (0 until player.rendererCount).first { player.getRendererType(it) == C.TRACK_TYPE_TEXT }
    }

    /**
     * Null while no text track is selected on that renderer.
     */
    private fun textSelection() = view.player!!.currentTrackSelections[textRenderer()]

    @Test
    fun showsControllerRemainingTimeCaptionsAndPlayAgain() {
        load("clip.mp4")
        idleUntil { find<View>(R.id.shutter).takeIf { it.visibility == View.GONE } }
        view.showController()
        assertEquals(View.VISIBLE, visibility(R.id.playback_controller))
        assertEquals("00:02", find<TextView>(R.id.duration).text.toString())

        // The clip has a caption track: the button shows and switches it on and off.
        assertEquals(View.VISIBLE, visibility(R.id.closed_caption))
        // The first click selects a caption track; the second one, below, removes it again.
        find<View>(R.id.closed_caption).performClick()
        idleUntil { textSelection() }
        find<View>(R.id.closed_caption).performClick()
        // Each idleUntil block here gives null until its condition holds. true.takeIf turns
        // "selection is gone" into that same form.
        idleUntil { true.takeIf { textSelection() == null } }
        // Off also disables the text renderer, so a default-flagged track is not picked again.
        assertTrue(selector.parameters.getRendererDisabled(textRenderer()))

        // The clip is left to play to its end before the end-of-playback controls are checked.
        idleUntil { view.player!!.playbackState.takeIf { it == Player.STATE_ENDED } }
        assertEquals(View.VISIBLE, visibility(R.id.play_again))
        assertEquals(View.GONE, visibility(R.id.pause_play_frame))
        // Play again restarts playback: the player returns to READY and the button hides again.
        find<View>(R.id.play_again).performClick()
        idleUntil { view.player!!.playbackState.takeIf { it == Player.STATE_READY } }
        assertEquals(View.GONE, visibility(R.id.play_again))
    }

    @Test
    fun showsTheSpinnerThenTheErrorOverlayOnAPlayerError() {
        load("missing.mp4")
        // Checked straight after load(), before any idling, so the spinner must already show while
        // the source is being prepared.
        assertEquals(View.VISIBLE, visibility(R.id.progress_spinner))
        idleUntil { view.player!!.playerError }
        // Once the player reports its error the error frame replaces the spinner.
        assertEquals(View.VISIBLE, visibility(R.id.error_frame))
        assertEquals(View.GONE, visibility(R.id.progress_spinner))
    }

    @Test
    fun hidesShareAndSeekThroughTheirFlags() {
        view.isShareShowing = false
        view.isSeekShowing = false
        // idleFor advances the paused main looper by 100 ms and runs the tasks due by then, before
        // the visibilities are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(View.GONE, visibility(R.id.share))
        assertEquals(View.GONE, visibility(R.id.seek_group))
    }

    @Test
    fun buildsASourceForEachMediaType() {
        val url = "http://localhost:8080/media/clip"
        mapOf(C.TYPE_DASH to DashMediaSource::class, C.TYPE_SS to SsMediaSource::class, C.TYPE_HLS to HlsMediaSource::class,
            C.TYPE_OTHER to ProgressiveMediaSource::class).forEach { (type, source) ->
            assertEquals(source, ExoUtils.getMediaSourceObject(view.context, url, type).getMediaSource()!!::class)
        }
        // 42 matches none of the four content types above, so no source is built and
        // getMediaSource() gives null.
        assertNull(ExoUtils.getMediaSourceObject(view.context, url, 42).getMediaSource())
    }

    @Test
    fun mapsTheResponseToAMediaType() {
        // Builds a minimal 200 OK response for the URL. A null content type gives a body without a
        // media type.
        fun map(url: String, contentType: String?) = ResolveMediaTypeMapper().call(Response.Builder()
            .request(Request.Builder().url(url).build()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
            .body(ResponseBody.create(contentType?.let { MediaType.parse(it) }, "")).build())
        assertEquals(C.TYPE_DASH, map("http://h/a", "application/dash+xml"))
        assertEquals(C.TYPE_SS, map("http://h/a", "application/vnd.ms-sstr+xml"))
        // A charset parameter after the HLS type still gives HLS.
        assertEquals(C.TYPE_HLS, map("http://h/a", "application/vnd.apple.mpegURL; charset=utf-8"))
        // A media content type wins over the URL: video/mp4 gives OTHER even though the path ends
        // in .m3u8.
        assertEquals(C.TYPE_OTHER, map("http://h/a.m3u8", "video/mp4"))
        // Without a media content type the URL's path decides.
        assertEquals(C.TYPE_HLS, map("http://h/a.m3u8?x=1", "text/plain"))
        // With no content type at all, the .mpd path gives DASH.
        assertEquals(C.TYPE_DASH, map("http://h/a.mpd", null))
    }
}
