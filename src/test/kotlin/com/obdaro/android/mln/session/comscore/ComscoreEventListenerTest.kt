package com.obdaro.android.mln.session.comscore

import com.comscore.streaming.ReducedRequirementsStreamingAnalytics
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.session.MLNSession
import com.obdaro.android.mln.testing.StubServerRule
import com.obdaro.mlndata.content.ContentRetriever
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ComscoreEventListenerTest {
    companion object {
        @ClassRule @JvmField val server = StubServerRule()
    }

    @Test
    fun recordsEachStartAndStopOnce() {
        val app = RuntimeEnvironment.getApplication()
        MobileLocalNews.setContentRetriever(
            ContentRetriever.load(MobileLocalNews.getNetworkService(), StubServerRule.BASE_URL, "mln").toBlocking().value())
        MLNSession.getExistingInstance(app).start(MobileLocalNews.getSettingRetriever())
        ReducedRequirementsStreamingAnalytics.calls.clear()
        var duration = 2000L
        var isAd = false
        val player = Proxy.newProxyInstance(Player::class.java.classLoader, arrayOf(Player::class.java)) { _, method, _ ->
            when (method.name) { "getDuration" -> duration; "isPlayingAd" -> isAd; else -> null }
        } as Player
        val listener = ComscoreEventRecorder.ComscoreEventListener(app, player, ComscoreEventRecorder.ComscoreVideoData("v", "T"))

        listener.onPlayerStateChanged(true, Player.STATE_READY)
        listener.onTracksChanged(TrackGroupArray.EMPTY, TrackSelectionArray()) // the same content again
        isAd = true
        listener.onTracksChanged(TrackGroupArray.EMPTY, TrackSelectionArray()) // an ad: the content stops first
        listener.onPlayerStateChanged(false, Player.STATE_READY)
        listener.onPlayerStateChanged(false, Player.STATE_ENDED) // stopped already
        duration = C.TIME_UNSET
        listener.onPlayerStateChanged(true, Player.STATE_READY) // no known duration
        assertEquals(listOf("content", "stop", "ad", "stop"), ReducedRequirementsStreamingAnalytics.calls.map { it.substringBefore(' ') })
    }
}
