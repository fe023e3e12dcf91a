/*
 * Drives push opt-in and opt-out on a device with no Google Play services, then installs them. It
 * checks that opting still records the group events while leaving push disabled. It also checks
 * that the instance id call fails until Play services is installed, and afterwards yields the
 * token of the Firebase app named "push". A second test pins the option codes to their strings,
 * the "old > new" event label and the joining flag.
 */
package com.obdaro.android.mln.push

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.iid.FirebaseInstanceId
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.session.MLNSession
import com.obdaro.android.mln.session.events.generic.PushOptEvent
import com.obdaro.android.mln.testing.AppLauncher
import com.obdaro.android.mln.testing.StubServerRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.threeten.bp.Instant

/** On a device that has no Google Play services when the app starts. */
@RunWith(RobolectricTestRunner::class)
class PushUtilsTest {

    /**
     * With no token, optIn changes only what is recorded, and the later checks read what each step
     * left behind.
     */
    @Test
    fun withoutATokenOptingRecordsTheEventButLeavesPush() {
        // Following the launcher intent to the home screen is what creates the session fetched on
        // the next line.
        val home = AppLauncher.startHome()
        val session = MLNSession.getExistingInstance(home)
        PushUtils.optIn(session)
        assertFalse(MobileLocalNews.getPushModule().getPushManager().isPushEnabled)
        PushUtils.optOut(session)
        // Only events carrying a group id are kept, each written as "name:group", so other
        // analytics events from startup are ignored.
        val groupEvents = FirebaseAnalytics.getInstance(home).events.filter { it.second.containsKey(FirebaseAnalytics.Param.GROUP_ID) }
            .map { it.first + ":" + it.second.getString(FirebaseAnalytics.Param.GROUP_ID) }
        assertEquals(listOf("join_group:main-topic", "leave_group:main-topic"), groupEvents)

        // materialize turns the failure into a notification, so the blocking first() returns it
        // instead of throwing, and its throwable can be read.
        val error = PushUtils.getInstanceId(home).toObservable().materialize().toBlocking().first().throwable
        assertEquals("GooglePlayServices not found", error.message)
        installPlayServices(home)
        var token: String? = null
        // The id comes back asynchronously, so token stays null until the looper has run;
        // idleUntil below polls for it.
        PushUtils.getInstanceId(home).subscribe { token = it }
        val pushToken = FirebaseInstanceId.getInstance(FirebaseApp.getInstance("push")).instanceId.result!!.token
        assertEquals(pushToken, AppLauncher.idleUntil { token })
    }

    @Test
    fun optionStringsAndTheJoiningFlag() {
        // Codes 1, 2 and 3 have their own strings, and 0 falls through to "Unknown".
        assertEquals(listOf("Opted in", "Opted out", "Not yet asked", "Unknown"), listOf(1, 2, 3, 0).map(PushUtils::getOptionString))
        // The label is the previous option's string, then " > ", then the new one's: 3 then 1
        // gives "Not yet asked > Opted in".
        assertEquals("Not yet asked > Opted in", PushOptEvent(Instant.now(), 3, 1).eventLabel)
        // Only a new value of 1 counts as joining, with the previous value fixed at 2.
        assertEquals(listOf(true, false, false), listOf(1, 2, 3).map { PushOptEvent(Instant.now(), 2, it).isJoining })
    }

    companion object {
        @ClassRule
        @JvmField
        val server = StubServerRule()

        /** The device's part: Google Play services, installed and enabled. */
        fun installPlayServices(context: Context) {
            // The shadow package manager gets a package with the Play services name and an enabled
            // application, so the next instance id request finds it.
            shadowOf(context.packageManager).installPackage(PackageInfo().apply {
                packageName = "com.google.android.gms"
                applicationInfo = ApplicationInfo().apply {
                    packageName = "com.google.android.gms"
                    enabled = true
                }
            })
        }
    }
}
