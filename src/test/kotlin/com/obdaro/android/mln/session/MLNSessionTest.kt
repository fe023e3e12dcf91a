package com.obdaro.android.mln.session

import com.comscore.Analytics
import com.google.android.gms.analytics.GoogleAnalytics
import com.google.firebase.analytics.FirebaseAnalytics
import com.ixrotor.android.mln.measurement.getAppName
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.application.loading.AppLoadingActivity
import com.obdaro.android.mln.testing.AppLauncher
import com.obdaro.android.mln.testing.StubServerRule
import com.quantcast.measurement.service.QCNetworkMeasurement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MLNSessionTest {

    companion object {
        @get:ClassRule
        @JvmStatic
        val server = StubServerRule()
    }

    @Test
    fun theAppStartsTheSessionFromItsSettingsAndEveryRecorderGetsTheEvents() {
        val app = RuntimeEnvironment.getApplication()
        // As on a device: the loading screen pauses, the home screen comes up, then the loading screen stops.
        val loading = Robolectric.buildActivity(AppLoadingActivity::class.java,
            app.packageManager.getLaunchIntentForPackage(app.packageName)).setup()
        val next = AppLauncher.idleUntil { shadowOf(loading.get()).nextStartedActivity }
        loading.pause()
        val home = AppLauncher.start(next)
        loading.stop()

        // attach and startSession ran on each recorder, built from the stub server's settings.
        val firebase = FirebaseAnalytics.getInstance(app)
        assertEquals(getAppName(app), firebase.userProperties["app_name"])
        val tracker = GoogleAnalytics.getInstance(app).trackers.last()
        assertEquals("UA-000001-1", tracker.trackingId)
        assertEquals("start", tracker.hits.first()["sc"])
        assertEquals("1000001", Analytics.getConfiguration().clients.last().publisherId)
        assertEquals("stub-api-key", QCNetworkMeasurement.apiKey)
        // The loading screen's view event and the home activity's callbacks were forwarded.
        assertTrue("Loading Screen" in QCNetworkMeasurement.events)
        // The recorders, built after the loading screen came up, got its callbacks too.
        assertEquals(1, QCNetworkMeasurement.activeActivities)
        assertNotNull(QCNetworkMeasurement.sessionId)
        assertTrue("enter" in Analytics.foregroundNotices)

        val session = MLNSession.getExistingInstance(home)
        session.recordEvent(session.eventFactory.createCategoryOpenEvent(MobileLocalNews.getContentRetriever().categories[0]))

        assertEquals(FirebaseAnalytics.Event.SELECT_CONTENT, firebase.events.last().first)
        assertEquals("Category Selected", tracker.hits.last()["ea"])
        assertEquals("News", QCNetworkMeasurement.events.last())
    }
}
