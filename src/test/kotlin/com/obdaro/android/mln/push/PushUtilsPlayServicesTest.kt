/*
 * Checks that opting in and out switches push on a device that has Google Play services.
 * LazyApplication defers creating the application until it is first used. That lets Play services
 * be installed into the system context before the app starts. The home screen is then started, and
 * its session is used to opt in and out.
 */
package com.obdaro.android.mln.push

import android.app.ActivityThread
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.session.MLNSession
import com.obdaro.android.mln.testing.AppLauncher
import com.obdaro.android.mln.testing.StubServerRule
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.experimental.LazyApplication

/** On a device that has Google Play services when the app starts, so the app gets a push token. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class PushUtilsPlayServicesTest {

    @Test
    fun optingSwitchesPushWhenThereIsAToken() {
        // This must run before anything creates the application.
        PushUtilsTest.installPlayServices((RuntimeEnvironment.getActivityThread() as ActivityThread).systemContext)
        // The session is taken from the started home screen.
        val session = MLNSession.getExistingInstance(AppLauncher.startHome())
        val pushManager = MobileLocalNews.getPushModule().getPushManager()

        // Push turns on only because the app got a token at start.
        PushUtils.optIn(session)
        assertTrue(pushManager.isPushEnabled)
        PushUtils.optOut(session)
        assertFalse(pushManager.isPushEnabled)
    }

    /**
     * The companion object sits after the tests, and the rule still applies to the whole class.
     */
    companion object {
        @ClassRule
        @JvmField
        val server = StubServerRule()
    }
}
