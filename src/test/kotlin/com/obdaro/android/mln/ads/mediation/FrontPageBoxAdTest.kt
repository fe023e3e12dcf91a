/*
 * Tests the front-page box ad from two sides: inside the started home screen, where it must appear
 * as a card in its front-page form, and through AdRequests directly, where a failed request must
 * give an absent Optional rather than an error. Both paths go through PlaceholderAdService, which
 * logs every request it receives and can be set to fail the next one. StubServerRule is a class
 * rule, so one stub server serves content to both tests.
 */
package com.obdaro.android.mln.ads.mediation

import android.view.View
import android.view.ViewGroup
import androidx.cardview.widget.CardView
import com.google.android.gms.ads.PlaceholderAdService
import com.google.android.gms.ads.doubleclick.PublisherAdRequest
import com.google.android.gms.ads.doubleclick.PublisherAdView
import com.obdaro.android.mln.R
import com.obdaro.android.mln.testing.AppLauncher
import com.obdaro.android.mln.testing.StubServerRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class FrontPageBoxAdTest {

    companion object {
        /**
         * The annotation targets the getter, and JvmStatic gives JUnit the static member it needs
         * to treat the rule as a class rule.
         */
        @get:ClassRule
        @JvmStatic
        val server = StubServerRule()
    }

    @Test
    fun boxAdRequestedWhileLoadingShowsInTheHomeStreamInItsFrontPageForm() {
        val home = AppLauncher.startHome()

        val card = AppLauncher.idleUntil { home.findViewById<CardView>(R.id.root_card) }
        assertEquals(View.VISIBLE, card.findViewById<View>(R.id.title).visibility)
        // The front-page form shows the title and hides the bottom text.
        assertEquals(View.GONE, card.findViewById<View>(R.id.bottom_textview).visibility)
        // The ad view itself sits as the first child of the card's frame.
        assertTrue(card.findViewById<ViewGroup>(R.id.ad_view_frame).getChildAt(0) is PublisherAdView)
        // single() also requires that exactly one ad request was logged; its text must carry the
        // FRONTPAGE context and the BOX type.
        assertTrue(ShadowLog.getLogsForTag("PlaceholderAdService").single().msg.contains("AdContext=FRONTPAGE, AdType=BOX"))
    }

    @Test
    fun failedRequestGivesNoAd() {
        PlaceholderAdService.failNextRequest(PublisherAdRequest.ERROR_CODE_NETWORK_ERROR)
        val ad = AdRequests.frontPageBoxAd(RuntimeEnvironment.getApplication(), AdTargeting.FRONTPAGE).test()

        // The first value is an Optional; being absent means the network error was turned into "no
        // ad" and not into an error event.
        assertFalse(AppLauncher.idleUntil { ad.onNextEvents.firstOrNull() }.isPresent)
    }
}
