/*
 * Runs the loading screen with no server answering. It shows the error view and hides the progress
 * view. Retry shows the progress view again until the next attempt also fails. No other activity
 * is started along the way.
 */
package com.obdaro.android.mln.application.loading

import android.view.View
import com.obdaro.android.mln.R
import com.obdaro.android.mln.testing.AppLauncher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** No stub server runs for this class, so the content server does not answer. */
@RunWith(RobolectricTestRunner::class)
class AppLoadingOfflineTest {

    @Test
    fun anUnansweringServerShowsAnErrorAndARetry() {
        // setup() runs the lifecycle through resume, which starts the first load attempt.
        val loading = Robolectric.buildActivity(AppLoadingActivity::class.java).setup().get()
        val error = loading.findViewById<View>(R.id.loading_error)
        // Waits for the failed load to show the error view.
        AppLauncher.idleUntil { error.takeIf { it.visibility == View.VISIBLE } }
        assertEquals(View.GONE, loading.findViewById<View>(R.id.loading_progress).visibility)

        // The progress and error views switch as soon as retry is clicked, before the second
        // attempt has failed.
        loading.findViewById<View>(R.id.loading_retry).performClick()
        assertEquals(View.VISIBLE, loading.findViewById<View>(R.id.loading_progress).visibility)
        assertEquals(View.GONE, error.visibility)
        AppLauncher.idleUntil { error.takeIf { it.visibility == View.VISIBLE } }
        // The home screen was never started, since loading did not succeed.
        assertNull(shadowOf(loading).nextStartedActivity)
    }
}
