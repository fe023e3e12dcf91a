package com.obdaro.android.mln.video

import android.app.Activity
import android.view.ViewGroup
import android.widget.TextView
import com.comscore.streaming.ReducedRequirementsStreamingAnalytics
import com.google.android.exoplayer2.Player
import com.obdaro.android.mln.R
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.session.MLNSession
import com.obdaro.android.mln.testing.AppLauncher.idleUntil
import com.obdaro.android.mln.testing.StubServerRule
import com.obdaro.mlndata.content.ContentRetriever
import com.obdaro.mlndata.content.uri.MlnNavUri
import com.obdaro.mlndata.content.uri.MlnWrappedUri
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
class FullscreenVideoViewerActivityTest {
    companion object {
        @ClassRule @JvmField val server = StubServerRule()
    }

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun loadContent() {
        MobileLocalNews.setContentRetriever(
            ContentRetriever.load(MobileLocalNews.getNetworkService(), StubServerRule.BASE_URL, "mln").toBlocking().value())
    }

    private fun start(articleGuid: String): Activity = Robolectric.buildActivity(FullscreenVideoViewerActivity::class.java,
        FullscreenVideoViewerActivity.newIntent(app, MlnWrappedUri.from(MlnNavUri("video", "video-clips")).withArticle(articleGuid).build())
    ).setup().get()

    @Test
    fun playsTheTappedVideoAfterTheAdServiceAndReportsItToComscore() {
        MLNSession.getExistingInstance(app).start(MobileLocalNews.getSettingRetriever())
        ReducedRequirementsStreamingAnalytics.calls.clear()
        val activity = start("video-2")
        val view = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as VideoPlayerView
        assertEquals("Parade highlights", idleUntil { view.findViewById<TextView>(R.id.title).text.toString().ifEmpty { null } })
        idleUntil { view.player!!.playbackState.takeIf { it == Player.STATE_ENDED } }

        val calls = ReducedRequirementsStreamingAnalytics.calls
        assertTrue(calls.toString(), calls.first().startsWith("content 112") && "ns_st_ci=clip-2" in calls.first())
        assertEquals(listOf("content", "stop"), calls.map { it.substringBefore(' ') })
    }

    @Test
    fun endsWhenTheStartArticleHasNoPlayableVideo() {
        val activity = start("no-such-article")
        idleUntil { activity.takeIf { it.isFinishing } }
    }
}
