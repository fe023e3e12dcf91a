package com.ixrotor.android.mln.measurement

import android.content.Context
import com.ixrotor.android.mln.measurement.dispatcher.ServiceProvider
import com.ixrotor.android.mln.measurement.register.GAHitsRegister
import com.obdaro.android.mln.testing.AppLauncher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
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

/** The query strings of the stored hits, once there are [count]. */
fun storedHits(context: Context, count: Int): List<String> {
    val dao = GAHitsRegister.getInstance(context).hitDao()
    val reader = Executors.newSingleThreadExecutor() // Room refuses the main thread
    return AppLauncher.idleUntil {
        reader.submit(Callable { dao.nextTwenty() }).get().takeIf { it.size >= count }
    }.map { it.queryParams }
}

@RunWith(RobolectricTestRunner::class)
class TrackerTest {

    @Test
    fun buildersMakeTheirParameterMaps() {
        assertEquals(mapOf("t" to "event", "ec" to "C", "ea" to "A", "el" to "L", "ev" to "0", "sc" to "start", "cd2" to "x"),
            EventBuilder().setCategory("C").setAction("A").setLabel("L").setValue("0").setNewSession()
                .apply { setCustomDimension(2, "x") }.build())
        // "&" is stripped from keys, a null key changes nothing, and a null name removes the parameter.
        assertEquals(mapOf("t" to "screenview", "sc" to "start"),
            ScreenViewBuilder().set("&t", "screenview").set(null, "x").setNewSession()
                .setScreenName("S").setScreenName(null).build())
        assertEquals(mapOf("t" to "pageview", "dt" to "T"),
            PageViewBuilder().setPageName("P").setPageName(null).setPageTitle("T").build())
        val builder = EventBuilder()
        val built = builder.build()
        builder.setLabel("later")
        assertEquals(mapOf("t" to "event"), built)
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

        val hit = storedHits(app, 1).single()
        val keys = hit.split("&").map { it.substringBefore("=") }
        assertEquals(listOf("aid", "an", "av", "cd", "cid", "dl", "ds", "dt", "sr", "t", "tid", "ul", "v"), keys)
        for (pair in listOf("an=My%20App", "cd=Hit", "cid=client", "dl=Page%20%26%20Co", "dt=Unknown_Page",
                "t=screenview", "tid=UA-9", "aid=${app.packageName}", "ds=app_android", "v=1")) {
            assertTrue(hit, pair in hit.split("&"))
        }
    }
}
