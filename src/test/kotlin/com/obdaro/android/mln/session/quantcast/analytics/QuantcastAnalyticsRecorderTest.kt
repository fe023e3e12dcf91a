/*
 * Starts a Quantcast recorder with an activity and checks that it counts one active activity and
 * holds the given key and a network code. It then sends three events and stops the activity. The
 * active count falls back to 0. Only the subcategory view and the article view are logged, each by
 * its navigation string, and the share event adds nothing.
 */
package com.obdaro.android.mln.session.quantcast.analytics

import android.app.Activity
import com.obdaro.android.mln.session.events.generic.ShareEvent
import com.obdaro.android.mln.session.events.view.ArticleViewEvent
import com.obdaro.android.mln.session.events.view.SubcategoryViewEvent
import com.obdaro.mlndata.content.SubcategoryType
import com.quantcast.measurement.service.QCNetworkMeasurement
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.threeten.bp.Instant

@RunWith(RobolectricTestRunner::class)
class QuantcastAnalyticsRecorderTest {

    @Test
    fun activitiesAreMeasuredAndEventsLoggedByTheirNavigationString() {
        val now = Instant.now()
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        val recorder = QuantcastAnalyticsRecorder("key")

        // Starting the activity must raise the active count to 1 and set the key before any event
        // is checked.
        recorder.onActivityStarted(activity)
        assertEquals(listOf(1, "key", "QUANTCAST_NETWORK_CODE"),
            listOf(QCNetworkMeasurement.activeActivities, QCNetworkMeasurement.apiKey, QCNetworkMeasurement.networkCode))
        recorder.onEvent(SubcategoryViewEvent(now, SubcategoryType.VIDEO, "News", null))
        // The share event is expected to log nothing, since the event list below holds only two
        // entries.
        recorder.onEvent(ShareEvent("http://localhost/a", now))
        // With the first argument null, the article is logged with "Unknown" in the first place of
        // its string.
        recorder.onEvent(ArticleViewEvent(now, null, "Local", null, "Title", "http://localhost/a"))
        recorder.onActivityStopped(activity)

        assertEquals(0, QCNetworkMeasurement.activeActivities)
        assertEquals(listOf("News", "Unknown - Local - Title"), QCNetworkMeasurement.events)
    }
}
