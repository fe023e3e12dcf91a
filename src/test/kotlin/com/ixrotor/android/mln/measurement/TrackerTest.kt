package com.ixrotor.android.mln.measurement

import android.content.Context
import com.ixrotor.android.mln.measurement.dispatcher.ServiceProvider
import com.ixrotor.android.mln.measurement.register.GAHitsRegister
import com.obdaro.android.mln.testing.AppLauncher
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.Callable
import java.util.concurrent.Executors

/** Nothing listens there, so a dispatcher made after this keeps every hit. */
fun keepHits() {
    ServiceProvider.baseUrl = "http://localhost:9/"
}

/** The query strings of the stored hits, once there are [count]; read off the main thread, as Room asks. */
fun storedHits(context: Context, count: Int): List<String> {
    val dao = GAHitsRegister.getInstance(context).hitDao()
    val reader = Executors.newSingleThreadExecutor()
    return AppLauncher.idleUntil {
        reader.submit(Callable { dao.nextTwenty() }).get().takeIf { it.size >= count }
    }.map { it.queryParams }
}

@RunWith(RobolectricTestRunner::class)
class TrackerTest {

    @Test
    fun buildersMakeTheirParameterMaps() {
        assertEquals(mapOf("t" to "event", "ec" to "C", "ea" to "A", "el" to "L", "ev" to "0", "sc" to "start"),
            EventBuilder().setCategory("C").setAction("A").setLabel("L").setValue("0").setNewSession().build())
        // "&" is stripped from keys, a null key changes nothing, and a null name removes the parameter.
        assertEquals(mapOf("t" to "screenview", "cd1" to "x"),
            ScreenViewBuilder().set("&t", "screenview").set(null, "y").setScreenName("S").setScreenName(null)
                .apply { setCustomDimension(1, "x") }.build())
        assertEquals(mapOf("t" to "pageview", "dt" to "T"),
            PageViewBuilder().setPageName("P").setPageName(null).setPageTitle("T").build())
    }

    @Test
    fun sendPutsTheHitOverTheGlobalValuesOverTheDefaultsAndEncodesThem() {
        val app = RuntimeEnvironment.getApplication()
        keepHits()
        val tracker = GoogleAnalytics.getInstance(app).newTracker("UA-9")
        tracker.setAppName("My App")
        tracker.setPage("Page & Co", null)
        tracker.setScreenName("Global")
        tracker.clientId = "client"
        tracker.send(mapOf("cd" to "Hit", "t" to "screenview"))

        val pairs = storedHits(app, 1).single().split("&")
        // Sorted by key, each key and value encoded.
        val keys = pairs.map { it.substringBefore("=") }
        assertEquals(keys.sorted(), keys)
        assertEquals(listOf("aid=${app.packageName}", "an=My%20App", "cd=Hit", "cid=client", "dl=Page%20%26%20Co",
            "ds=app_android", "dt=Unknown_Page", "t=screenview", "tid=UA-9", "v=1"),
            pairs.filter { it.substringBefore("=") !in setOf("av", "sr", "ul") })
    }
}
