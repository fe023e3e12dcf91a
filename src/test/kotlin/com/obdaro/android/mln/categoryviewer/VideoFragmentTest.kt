/*
 * Plays the stub video of the video-clips subcategory. It checks audio focus and keep-screen-on
 * during playback, and fullscreen by button, by landscape and by back. Before each test the
 * content retriever is loaded straight from the stub server. The activity is then set up through a
 * controller, which the tests keep to pause, stop and change configuration. readyPlayerView
 * searches the whole activity for the player view, so it finds the view in the fragment or on the
 * decor view. It returns only once the player reports STATE_READY.
 */
package com.obdaro.android.mln.categoryviewer

import android.content.Context
import android.content.pm.ActivityInfo
import android.media.AudioManager
import android.view.View
import android.view.WindowManager
import com.google.android.exoplayer2.Player
import com.obdaro.android.mln.R
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.testing.AppLauncher.idleUntil
import com.obdaro.android.mln.testing.StubServerRule
import com.obdaro.android.mln.video.VideoPlayerView
import com.obdaro.mlndata.content.ContentRetriever
import com.obdaro.mlndata.content.uri.MlnNavUri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class VideoFragmentTest {
    companion object {
        /**
         * A JvmField on the companion property exposes the static field that ClassRule needs.
         */
        @ClassRule @JvmField val server = StubServerRule()
    }

    /**
     * Set in the Before method, so every test starts with a set-up activity.
     */
    private lateinit var controller: ActivityController<SubcategoryActivity>

    @Before
    fun startVideoSubcategory() {
        val app = RuntimeEnvironment.getApplication()
        // value() blocks until the content has loaded, so the activity can resolve the video
        // subcategory.
        MobileLocalNews.setContentRetriever(
            ContentRetriever.load(MobileLocalNews.getNetworkService(), StubServerRule.BASE_URL, "mln").toBlocking().value())
        controller = Robolectric.buildActivity(SubcategoryActivity::class.java,
            SubcategoryActivity.newIntent(app, MlnNavUri("video", "video-clips"))).setup()
    }

    /** The fragment's player view, in its fragment or pinned to the decor view, once its stream is ready. */
    private fun readyPlayerView(): VideoPlayerView = idleUntil {
        controller.get().findViewById<VideoPlayerView>(R.id.video_player)?.takeIf { it.player?.playbackState == Player.STATE_READY }
    }

    @Test
    fun playsTheStreamWithAudioFocusAndTheScreenKeptOn() {
        val view = readyPlayerView()
        val audio = shadowOf(controller.get().getSystemService(Context.AUDIO_SERVICE) as AudioManager)
        val window = controller.get().window
        // The flag is recorded at the moment playback starts, because by the time the stream ends
        // it has already been cleared.
        var keptOnWhilePlaying = false
        view.addListener(object : Player.EventListener {
            override fun onIsPlayingChanged(isPlaying: Boolean) {
                // Checks a single bit of the window flags; any other nonzero bit does not count.
                if (isPlaying) keptOnWhilePlaying = window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0
            }
        })
        // A stream without captions; the still is shown until it is tapped.
        assertEquals(View.GONE, view.findViewById<View>(R.id.closed_caption).visibility)
        // The still must be visible before the tap, and the tap starts playback.
        view.findViewById<View>(R.id.still_image).apply { assertEquals(View.VISIBLE, visibility) }.performClick()
        assertNotNull(audio.lastAudioFocusRequest)
        // Waits for the stream to play to its end.
        idleUntil { view.player?.playbackState?.takeIf { it == Player.STATE_ENDED } }
        assertTrue(keptOnWhilePlaying)
        // After playback ends the keep-screen-on bit is zero again.
        assertEquals(0, window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        controller.pause().stop()
        // Pausing and stopping abandons focus with the same listener the focus request used.
        assertSame(audio.lastAudioFocusRequest.listener, audio.lastAbandonedAudioFocusListener)
    }

    @Test
    fun togglesFullscreenByTheButtonAndLandscapeAndLeavesItOnBack() {
        var view = readyPlayerView()
        // The original parent is kept to check that the view goes back there after leaving
        // fullscreen.
        val home = view.parent
        val manager = FullscreenManagerService.Util.getService(controller.get())!!
        // Clicking this button while not in fullscreen enters fullscreen.
        view.findViewById<View>(R.id.exit_fullscreen).performClick()
        val decor = controller.get().window.decorView
        assertTrue(manager.isFullscreen)
        assertSame(decor, view.parent)
        // In fullscreen the decor hides the system bars and the orientation follows the sensor.
        assertTrue(decor.systemUiVisibility and View.SYSTEM_UI_FLAG_FULLSCREEN != 0)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, controller.get().requestedOrientation)

        // Back in fullscreen only leaves fullscreen, so the activity keeps running.
        controller.get().onBackPressed()
        assertFalse(manager.isFullscreen)
        assertSame(home, view.parent)
        assertFalse(controller.get().isFinishing)

        // Adding the land qualifier and applying the change enters fullscreen without any click.
        // The view and the manager are looked up again afterwards rather than reused.
        RuntimeEnvironment.setQualifiers("+land")
        controller.configurationChange()
        view = readyPlayerView()
        val landscapeManager = FullscreenManagerService.Util.getService(controller.get())!!
        assertTrue(landscapeManager.isFullscreen)
        assertSame(controller.get().window.decorView, view.parent)

        // Leaving fullscreen in landscape holds portrait until the device is turned.
        controller.get().onBackPressed()
        assertFalse(landscapeManager.isFullscreen)
        // After leaving fullscreen in landscape, the requested orientation is portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, controller.get().requestedOrientation)
        // A second back, with no fullscreen left, finishes the activity.
        controller.get().onBackPressed()
        assertTrue(controller.get().isFinishing)
    }
}
