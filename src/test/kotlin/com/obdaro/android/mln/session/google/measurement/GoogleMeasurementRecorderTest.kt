/*
 * Reads the user's stored sampling value and builds a measurement recorder with two trackers whose
 * rates straddle it. It starts a session and sends a subcategory view and an image screen with no
 * title. The test then reads back six stored hits, each parsed from its query string. Every one
 * belongs to the tracker whose rate is above the value. The hits split into three screen views,
 * two page views and one event, and the untitled image screen's page title is "Unknown_Page".
 */
package com.obdaro.android.mln.session.google.measurement

import android.net.Uri
import com.ixrotor.android.mln.measurement.keepHits
import com.ixrotor.android.mln.measurement.storedHits
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.application.Persistence
import com.obdaro.android.mln.session.ReadableSessionInfo
import com.obdaro.android.mln.session.events.view.ImageScreenEvent
import com.obdaro.android.mln.session.events.view.SubcategoryViewEvent
import com.obdaro.mlndata.content.SubcategoryType
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.threeten.bp.Instant

@RunWith(RobolectricTestRunner::class)
class GoogleMeasurementRecorderTest {

    @Test
    fun onlyTrackersSamplingTheUserStoreHits() {
        val app = RuntimeEnvironment.getApplication()
        // keepHits is called before the recorder is built, and storedHits reads those hits back
        // below.
        keepHits()
        val sample = Persistence.getUserSamplingValue(MobileLocalNews.getSharedPreferences(app))
        // A tracker samples the user when the user's value is below its rate.
        val recorder = GoogleMeasurementRecorder("""{"trackers": [{"trackerId": "UA-IN", "samplingRate": ${sample + 1}},
            {"trackerId": "UA-OUT", "samplingRate": $sample}]}""", false)
        recorder.attach(app, "MLN", "1.0")
        recorder.startSession(app, "MLN", "1.0", object : ReadableSessionInfo {})
        recorder.onEvent(SubcategoryViewEvent(Instant.now(), SubcategoryType.VIDEO, "News", "Local"))
        recorder.onEvent(ImageScreenEvent(Instant.now(), "News", "Local", SubcategoryType.PHOTO_GALLERY, null))

        // Six hits are asked for. Each is split on "&" into key and URI-decoded value, so "t",
        // "tid" and "dt" can be compared directly.
        val hits = storedHits(app, 6).map { hit -> hit.split("&").associate { it.substringBefore("=") to Uri.decode(it.substringAfter("=")) } }
        assertEquals(setOf("UA-IN"), hits.map { it["tid"] }.toSet())
        // The session start, then a screen view and a page view for each screen, and the event.
        assertEquals(listOf("event", "pageview", "pageview", "screenview", "screenview", "screenview"),
            hits.mapNotNull { it["t"] }.sorted())
        // An image screen without a title goes out as the unknown page.
        assertEquals(setOf("Local", "Unknown_Page"), hits.filter { it["t"] == "pageview" }.map { it["dt"] }.toSet())
    }
}
