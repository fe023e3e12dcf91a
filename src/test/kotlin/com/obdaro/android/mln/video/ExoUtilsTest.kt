package com.obdaro.android.mln.video

import android.net.Uri
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource
import com.obdaro.android.mln.testing.AppLauncher.idleUntil
import com.obdaro.android.mln.testing.StubServerRule
import okhttp3.MediaType
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ExoUtilsTest {
    companion object {
        @ClassRule @JvmField val server = StubServerRule()
    }

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun buildsASourceForEachMediaType() {
        val url = "http://localhost:8080/media/clip"
        mapOf(C.TYPE_DASH to DashMediaSource::class, C.TYPE_SS to SsMediaSource::class, C.TYPE_HLS to HlsMediaSource::class,
            C.TYPE_OTHER to ProgressiveMediaSource::class).forEach { (type, source) ->
            assertEquals(source, ExoUtils.getMediaSourceObject(context, url, type).getMediaSource()!!::class)
        }
        assertNull(ExoUtils.getMediaSourceObject(context, url, 42).getMediaSource())

        val overlay = FrameLayout(context).apply { id = 1 }
        val parent = ConstraintLayout(context).apply { addView(overlay) }
        val ads = ExoUtils.AdBuilder(Uri.parse(url), ExoUtils.AdViewBits(overlay, 1, parent, 2, parent), null, null)
        assertTrue(ExoUtils.getMediaSourceObject(context, url, C.TYPE_OTHER, null, ads).hasAdSource())
    }

    @Test
    fun resolvesTheMediaTypeFromTheResponse() {
        var served: Int? = null
        ExoUtils.resolveMediaType(StubServerRule.BASE_URL + "media/clip.wav").subscribe { served = it }
        assertEquals(C.TYPE_OTHER, idleUntil { served })

        fun map(url: String, contentType: String?) = ResolveMediaTypeMapper().call(Response.Builder()
            .request(Request.Builder().url(url).build()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
            .body(ResponseBody.create(contentType?.let { MediaType.parse(it) }, "")).build())
        assertEquals(C.TYPE_DASH, map("http://h/a", "application/dash+xml"))
        assertEquals(C.TYPE_SS, map("http://h/a", "application/vnd.ms-sstr+xml"))
        assertEquals(C.TYPE_HLS, map("http://h/a", "application/vnd.apple.mpegURL; charset=utf-8"))
        assertEquals(C.TYPE_OTHER, map("http://h/a.m3u8", "video/mp4"))
        // Without a media content type the URL's path decides.
        assertEquals(C.TYPE_HLS, map("http://h/a.m3u8?x=1", "text/plain"))
        assertEquals(C.TYPE_DASH, map("http://h/a.mpd", null))
        assertEquals(C.TYPE_OTHER, map("http://h/a", "application/octet-stream"))
    }
}
