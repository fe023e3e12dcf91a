/*
 * Checks the Google Analytics recorder through a helper that counts the trackers already held by
 * the shared GoogleAnalytics instance. The helper runs attach, startSession and the given events,
 * then returns only the trackers made after that count. Tracker entries with an empty id are
 * skipped. attach and startSession each make one tracker per remaining id. The last tracker holds
 * the session-start screen view followed by the event and screen hits. An admin recorder names
 * screens by their type, and a config whose only entry has an empty id makes no tracker at all.
 */
package com.obdaro.android.mln.session.google.analytics

import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.gms.analytics.Tracker
import com.obdaro.android.mln.push.PushUtils
import com.obdaro.android.mln.session.events.Event
import com.obdaro.android.mln.session.events.generic.MediaViewEvent
import com.obdaro.android.mln.session.events.generic.PushOptEvent
import com.obdaro.android.mln.session.events.view.FrontPageViewEvent
import com.obdaro.android.mln.session.events.view.SubcategoryViewEvent
import com.obdaro.mlndata.content.SubcategoryType
import com.obdaro.mlndata.content.impl.MediaItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.threeten.bp.Instant

@RunWith(RobolectricTestRunner::class)
class GoogleAnalyticsRecorderTest {
    private val app = RuntimeEnvironment.getApplication()
    private val now = Instant.now()
    private val subcategoryView = SubcategoryViewEvent(now, SubcategoryType.VIDEO, "News", null)

    /** The trackers that a recorder made, attached and started, for these events. */
    private fun record(json: String, isAdmin: Boolean, vararg events: Event): List<Tracker> {
        // Trackers pile up in the one GoogleAnalytics instance across calls, so the count taken
        // first separates this call's trackers from earlier ones.
        val made = GoogleAnalytics.getInstance(app).trackers.size
        val recorder = GoogleAnalyticsRecorder(json, isAdmin)
        recorder.attach(app, "MLN", "1.0")
        // No session info is passed.
        recorder.startSession(app, "MLN", "1.0", null)
        events.forEach(recorder::onEvent)
        return GoogleAnalytics.getInstance(app).trackers.drop(made)
    }

    @Test
    fun trackersFromJsonGetEventAndScreenHits() {
        val trackers = record("""{"trackers": [{"trackerId": "UA-1"}, {"trackerId": ""},
            {"trackerId": "UA-2", "samplingRate": 50}]}""", false, subcategoryView,
            PushOptEvent(now, PushUtils.OPTED_OUT, PushUtils.OPTED_IN),
            MediaViewEvent(now, "News", "Local", "Clip", "u", MediaItem.MediaType.VIDEO))

        // attach sets up the trackers with an id, and startSession again, starting a session.
        assertEquals(listOf("UA-1", "UA-2", "UA-1", "UA-2"), trackers.map { it.trackingId })
        val hits = trackers.last().hits
        // The first hit is the session start: sampling rate 50 shows as "50.0", alongside the app
        // name, version and "aip" of "1".
        assertEquals(mapOf("tid" to "UA-2", "an" to "MLN", "av" to "1.0", "aip" to "1", "sf" to "50.0",
            "t" to "screenview", "sc" to "start"), hits[0])
        // Event hits are rendered as category/action/label/value and screen hits by their screen
        // name. A subcategory view gives both an event and a screen, while the push option and
        // media events give events only.
        assertEquals(listOf("Navigation/Subcategory Selected/News - Unknown/0", "screen News - Unknown",
            "Application/Push Option/Opted out > Opted in/0", "Content/Video Played/Clip/0"),
            hits.drop(1).map { if (it["t"] == "event") "${it["ec"]}/${it["ea"]}/${it["el"]}/${it["ev"]}" else "screen ${it["cd"]}" })
    }

    @Test
    fun adminsGetAdminScreenNamesAndGroupsWithoutIdsTrackNothing() {
        // mapNotNull keeps only hits with a screen name, which leaves out the session-start hit
        // and any event hits.
        val admin = record("""{"trackers": [{"trackerId": "UA-1"}]}""", true, subcategoryView, FrontPageViewEvent(now))
        assertEquals(listOf("Video Subcategory Screen", "Front Page Screen"), admin.last().hits.mapNotNull { it["cd"] })
        // With the only entry's id empty, the helper returns no trackers.
        assertTrue(record("""{"trackers": [{"trackerId": ""}]}""", false, subcategoryView).isEmpty())
    }
}
