/*
 * Tests the fullscreen video viewer at three levels. Before each test, content is loaded from the
 * stub server, the session is started and earlier Comscore calls are cleared. Whole-activity tests
 * check that a tapped video shows its title, plays to its end and reports one start and one stop
 * to Comscore, and that a missing article ends the screen. A proxy Player drives the Comscore
 * listener to check that each start and stop is sent once. A recording view drives the presenter
 * to check the start position, content updates, sharing and the ad flag across detach and attach.
 */
package com.obdaro.android.mln.video

import android.app.Activity
import android.view.ViewGroup
import android.widget.TextView
import com.comscore.streaming.ReducedRequirementsStreamingAnalytics
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.obdaro.android.mln.R
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.session.MLNSession
import com.obdaro.android.mln.session.comscore.ComscoreEventRecorder.ComscoreEventListener
import com.obdaro.android.mln.session.comscore.ComscoreEventRecorder.ComscoreVideoData
import com.obdaro.android.mln.testing.AppLauncher.idleUntil
import com.obdaro.android.mln.testing.StubServerRule
import com.obdaro.mlndata.content.Article
import com.obdaro.mlndata.content.ContentRetriever
import com.obdaro.mlndata.content.impl.MediaEntry
import com.obdaro.mlndata.content.impl.MediaItem
import com.obdaro.mlndata.content.impl.Shareable
import com.obdaro.mlndata.content.uri.MlnNavUri
import com.obdaro.mlndata.content.uri.MlnWrappedUri
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FullscreenVideoViewerTest {
    companion object {
        @ClassRule @JvmField val server = StubServerRule()
    }

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Only the first word of each call is kept, so the kinds can be compared without their numbers
     * and data.
     */
    private val comscoreCalls get() = ReducedRequirementsStreamingAnalytics.calls.map { it.substringBefore(' ') }

    @Before
    fun loadContentAndStartSession() {
        // The content loads through the blocking value() before the session starts, so the
        // activity finds it already set.
        MobileLocalNews.setContentRetriever(
            ContentRetriever.load(MobileLocalNews.getNetworkService(), StubServerRule.BASE_URL, "mln").toBlocking().value())
        MLNSession.getExistingInstance(app).start(MobileLocalNews.getSettingRetriever())
        // Clearing after the session start means the lists checked below hold only this test's
        // calls.
        ReducedRequirementsStreamingAnalytics.calls.clear()
    }

    /**
     * The intent names the "video" section's "video-clips" entry with the given article guid as
     * the start point.
     */
    private fun start(articleGuid: String): Activity = Robolectric.buildActivity(FullscreenVideoViewerActivity::class.java,
        FullscreenVideoViewerActivity.newIntent(app, MlnWrappedUri.from(MlnNavUri("video", "video-clips")).withArticle(articleGuid).build())
    ).setup().get()

    @Test
    fun playsTheTappedVideoAfterTheAdServiceAndReportsItToComscore() {
        val activity = start("video-2")
        // The activity's own content view holds the player view as its first child.
        val view = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as VideoPlayerView
        // An empty title becomes null, so idleUntil keeps polling until the loaded title is shown.
        assertEquals("Parade highlights", idleUntil { view.findViewById<TextView>(R.id.title).text.toString().ifEmpty { null } })
        // Waiting for the ended state lets the whole clip play out, so its stop is recorded before
        // the calls are checked.
        idleUntil { view.player!!.playbackState.takeIf { it == Player.STATE_ENDED } }
        assertTrue("ns_st_ci=clip-2" in ReducedRequirementsStreamingAnalytics.calls.first())
        assertEquals(listOf("content", "stop"), comscoreCalls)
    }

    @Test
    fun endsWhenTheStartArticleHasNoPlayableVideo() {
        val activity = start("no-such-article")
        // Nothing else is checked: the activity finishing is the expected result for an unknown
        // guid.
        idleUntil { activity.takeIf { it.isFinishing } }
    }

    @Test
    fun comscoreRecordsEachStartAndStopOnce() {
        var duration = 2000L
        var isAd = false
        // The proxy answers only duration and ad state from the two vars, so each step can change
        // them before calling the listener.
        val player = Proxy.newProxyInstance(Player::class.java.classLoader, arrayOf(Player::class.java)) { _, method, _ ->
            when (method.name) { "getDuration" -> duration; "isPlayingAd" -> isAd; else -> null }
        } as Player
        val listener = ComscoreEventListener(app, player, ComscoreVideoData("v", "T"))
        listener.onPlayerStateChanged(true, Player.STATE_READY)
        listener.onTracksChanged(TrackGroupArray.EMPTY, TrackSelectionArray()) // the same content again
        // With the ad flag now set, a track change must end the content and start an ad.
        isAd = true
        listener.onTracksChanged(TrackGroupArray.EMPTY, TrackSelectionArray()) // an ad: the content stops first
        // Pausing while ready sends the ad's stop.
        listener.onPlayerStateChanged(false, Player.STATE_READY)
        listener.onPlayerStateChanged(false, Player.STATE_ENDED) // stopped already
        // A start with an unset duration must add nothing.
        duration = C.TIME_UNSET
        listener.onPlayerStateChanged(true, Player.STATE_READY) // no known duration
        assertEquals(listOf("content", "stop", "ad", "stop"), comscoreCalls)
    }


    /**
     * Each call the presenter makes on its view is kept as a short string, so whole sequences can
     * be compared.
     */
    private class RecordingView : FullscreenVideoViewerPresenter.View {
        val calls = mutableListOf<String>()
        override fun loadVideo(video: FullscreenVideoViewerPresenter.Video, withAds: Boolean) { calls += "load ${video.guid} ads=$withAds" }
        override fun unloadVideo() { calls += "unload" }
        override fun enablePlayingLocks(enable: Boolean) { calls += "locks $enable" }
        override fun share(shareData: Shareable.Share) { calls += "share ${shareData.url}" }
        override fun endView() { calls += "end" }
    }

    /**
     * Each article's link is its guid under the local stub address, which the share check relies
     * on.
     */
    private fun article(guid: String, vararg media: MediaEntry) = Article(guid, "Title $guid", link = "http://localhost:8080/$guid", media = media.toList())

    private fun video(url: String) = MediaEntry(url, type = MediaItem.MediaType.VIDEO)

    private val a = article("a", video("http://localhost:8080/a.mp4"))
    /**
     * b has only an image entry, so it is never a video to load.
     */
    private val b = article("b", MediaEntry("http://localhost:8080/b.png"))
    private val c = article("c", video("http://localhost:8080/c.mp4"))

    @Test
    fun startsAtTheTappedVideoAndKeepsTheCurrentOneAcrossContent() {
        val view = RecordingView()
        val presenter = FullscreenVideoViewerPresenter(false, null).apply { attach(view) }
        // Starting at c gives the play locks, then a load of c with ads, since no ad has been
        // shown yet.
        presenter.setContent(listOf(a, b, c), { it.guid == "c" })
        assertEquals(listOf("locks true", "load c ads=true"), view.calls)

        // New content without the current video: it is put back at the start position, not reloaded.
        presenter.setContent(listOf(a), { it.guid == "a" })
        assertEquals("c", presenter.currentVideo!!.guid)
        // The call count stays at 2: the new content triggered no load or unload.
        assertEquals(2, view.calls.size)

        presenter.shareVideo()
        // Sharing uses the current video's article link, which is c's.
        assertEquals("share http://localhost:8080/c", view.calls.last())

        // Once an ad was shown, the next load asks for none.
        presenter.updateHasShownAd(true)
        presenter.detach()
        presenter.attach(view)
        // The first three calls (locks, load, share) are dropped. Detach unloads and releases the
        // locks, and attach takes them again and reloads c with no ads.
        assertEquals(listOf("unload", "locks false", "locks true", "load c ads=false"), view.calls.drop(3))
    }
}
