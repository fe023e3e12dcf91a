/*
 * Checks that the gallery screen, opened after the home screen, places a banner ad in its
 * coordinator layout. The ad request has to be logged under the PlaceholderAdService tag with a
 * category ad context. The home screen is started first, and its activity serves as the context
 * for the gallery intent.
 */
package com.obdaro.android.mln.application

import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.gms.ads.doubleclick.PublisherAdView
import com.obdaro.android.mln.R
import com.obdaro.android.mln.app.ui.stream.gallery.activities.GalleryActivity
import com.obdaro.android.mln.testing.AppLauncher
import com.obdaro.android.mln.testing.StubServerRule
import com.obdaro.mlndata.content.uri.MlnNavUri
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AudioEnabledActivityTest {

    companion object {
        @get:ClassRule
        @JvmStatic
        val server = StubServerRule()
    }

    @Test
    fun galleryAdComesThroughConfigureAdRequestIntoTheCoordinatorLayout() {
        val home = AppLauncher.startHome()

        val gallery = AppLauncher.start(GalleryActivity.newIntent(home, MlnNavUri("photos", "photos-gallery")))

        val container = gallery.findViewById<CoordinatorLayout>(R.id.coordinator_layout)
        // Waits until a PublisherAdView is a direct child of the coordinator layout, not a view
        // nested deeper.
        AppLauncher.idleUntil { (0 until container.childCount).map(container::getChildAt).firstOrNull { it is PublisherAdView } }
        // Only the last entry under the tag is checked, so that entry is the gallery's request and
        // not one made earlier by the home screen.
        assertTrue(ShadowLog.getLogsForTag("PlaceholderAdService").last().msg.contains("AdContext=CATEGORY, AdType=BANNER"))
    }
}
