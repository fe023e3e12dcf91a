/*
 * Plays the same sequence through two Comscore recorders: resume, content start, stop, ad start,
 * pause. The first recorder has an empty publisher id and is only attached, and nothing reaches
 * the Comscore statics. The second recorder has an id and has started a session. It leaves exactly
 * one configured client with its id, secret, name and version, and it starts Analytics with the
 * application. It records enter and exit notices and the three streaming calls in order.
 */
package com.obdaro.android.mln.session.comscore

import android.app.Activity
import com.comscore.Analytics
import com.comscore.streaming.ReducedRequirementsStreamingAnalytics
import com.obdaro.android.mln.session.MLNSession
import com.obdaro.android.mln.session.ReadableSessionInfo
import com.obdaro.android.mln.session.comscore.ComscoreEventRecorder.ComscoreContentType
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ComscoreEventRecorderTest {

    @Test
    fun videoPartsAndForegroundNoticesReachComscoreOnlyOnceConfigured() {
        val app = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        val factory = MLNSession.getExistingInstance(app).eventFactory
        val data = mapOf("ns_st_ci" to "v1")
        // The same steps run for both recorders, so any difference in the statics comes from how
        // each one was built and set up.
        fun play(recorder: ComscoreEventRecorder) {
            recorder.onActivityResumed(activity)
            recorder.onEvent(factory.createComscoreVideoStartEvent(ComscoreContentType.CONTENT, data))
            recorder.onEvent(factory.createComscoreVideoStopEvent())
            recorder.onEvent(factory.createComscoreVideoStartEvent(ComscoreContentType.AD, data))
            recorder.onActivityPaused(activity)
        }

        // An empty publisher id with attach alone must leave the client list, the foreground
        // notices and the streaming calls all at zero.
        play(ComscoreEventRecorder("", "secret").apply { attach(app, "MLN", "1.0") })
        assertEquals(listOf(0, 0, 0), listOf(Analytics.getConfiguration().clients.size,
            Analytics.foregroundNotices.size, ReducedRequirementsStreamingAnalytics.calls.size))

        // startSession is called here without a separate attach, and the client list below still
        // holds only this recorder's client.
        play(ComscoreEventRecorder("1234", "secret").apply {
            startSession(app, "MLN", "1.0", object : ReadableSessionInfo {})
        })
        val client = Analytics.getConfiguration().clients.single()
        assertEquals(listOf("1234", "secret", "MLN", "1.0"),
            listOf(client.publisherId, client.publisherSecret, client.applicationName, client.applicationVersion))
        assertEquals(app, Analytics.startedWith)
        assertEquals(listOf("enter", "exit"), Analytics.foregroundNotices)
        // Each streaming call is its kind, a number and the data map; the stop between the two
        // starts is kept as its own call.
        assertEquals(listOf("content 112 {ns_st_ci=v1}", "stop", "ad 211 {ns_st_ci=v1}"),
            ReducedRequirementsStreamingAnalytics.calls)
    }
}
