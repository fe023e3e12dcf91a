package com.obdaro.android.mln.video

import com.obdaro.mlndata.content.Article
import com.obdaro.mlndata.content.impl.MediaEntry
import com.obdaro.mlndata.content.impl.MediaItem
import com.obdaro.mlndata.content.impl.Shareable
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FullscreenVideoViewerPresenterTest {

    private class RecordingView : FullscreenVideoViewerPresenter.View {
        val calls = mutableListOf<String>()
        override fun loadVideo(video: FullscreenVideoViewerPresenter.Video, withAds: Boolean) { calls += "load ${video.guid} ads=$withAds" }
        override fun unloadVideo() { calls += "unload" }
        override fun enablePlayingLocks(enable: Boolean) { calls += "locks $enable" }
        override fun share(shareData: Shareable.Share) { calls += "share ${shareData.url}" }
        override fun endView() { calls += "end" }
    }

    private fun article(guid: String, vararg media: MediaEntry) = Article(guid, "Title $guid", link = "http://localhost:8080/$guid", media = media.toList())

    private fun video(url: String) = MediaEntry(url, type = MediaItem.MediaType.VIDEO)

    private val a = article("a", video("http://localhost:8080/a.mp4"))
    private val b = article("b", MediaEntry("http://localhost:8080/b.png"))
    private val c = article("c", video("http://localhost:8080/c.mp4"), video("http://localhost:8080/c.m3u8"))

    @Test
    fun startsAtTheTappedVideoAndKeepsTheCurrentOneAcrossContent() {
        val view = RecordingView()
        val presenter = FullscreenVideoViewerPresenter(false, null).apply { attach(view) }
        presenter.setContent(listOf(a, b, c), { it.guid == "c" })
        assertEquals(listOf("locks true", "load c ads=true"), view.calls)
        // The most compatible entry of the article is played.
        assertEquals("http://localhost:8080/c.m3u8", presenter.currentVideo!!.url)

        // New content without the current video: it is put back at the start position, not reloaded.
        presenter.setContent(listOf(a), { it.guid == "a" })
        assertEquals("c", presenter.currentVideo!!.guid)
        assertEquals(2, view.calls.size)

        presenter.shareVideo()
        assertEquals("share http://localhost:8080/c", view.calls.last())

        // Once an ad was shown, the next load asks for none.
        presenter.updateHasShownAd(true)
        presenter.detach()
        presenter.attach(view)
        assertEquals(listOf("unload", "locks false", "locks true", "load c ads=false"), view.calls.drop(3))
    }

    @Test
    fun endsTheViewWhenTheStartArticleHasNoVideo() {
        val view = RecordingView()
        val presenter = FullscreenVideoViewerPresenter(false, null).apply { attach(view) }
        presenter.setContent(listOf(a, b), { it.guid == "b" })
        assertEquals(listOf("end"), view.calls)
    }
}
