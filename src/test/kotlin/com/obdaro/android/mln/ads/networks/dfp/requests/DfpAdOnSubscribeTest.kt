/*
 * Tests the two Rx request wrappers, one for unified native ads and one for custom template ads,
 * against PlaceholderAdService. On success each must emit exactly one ad and then complete; on a
 * real error it must end with DFPAdRequestException; on no fill it must complete without a value,
 * matching what DFPAdRequestException.fromCode returns for each code. Each failNextRequest call is
 * placed just before the request it is meant to affect, and the run helper idles the main looper
 * so the answer arrives before the assertions.
 */
package com.obdaro.android.mln.ads.networks.dfp.requests

import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.google.android.gms.ads.PlaceholderAdService
import com.google.android.gms.ads.doubleclick.PublisherAdRequest
import com.obdaro.android.mln.ads.networks.dfp.DFPAdRequestException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import rx.Observable
import rx.observers.AssertableSubscriber

@RunWith(RobolectricTestRunner::class)
class DfpAdOnSubscribeTest {

    private val context = RuntimeEnvironment.getApplication()
    /**
     * One empty request is reused by every call; the placeholder service's answers depend only on
     * failNextRequest.
     */
    private val request = PublisherAdRequest.Builder().build()

    // The request starts on the main thread and the ad service answers there too.
    private fun <T> Observable<T>.run(): AssertableSubscriber<T> = test().also { shadowOf(Looper.getMainLooper()).idle() }

    @Test
    fun unifiedNativeAdIsEmittedThenCompletes() {
        // assertValueCount(1) together with assertCompleted shows that the ad is emitted once and
        // that the stream then ends.
        val ad = DfpUnifiedNativeAdOnSubscribe.create(context, "/unit", request).run()
            .assertValueCount(1).assertCompleted().onNextEvents.single()

        assertEquals(PlaceholderAdService.HEADLINE, ad.headline)
        // The image URI comes from the placeholder ad's single image.
        assertEquals("http://localhost:8080/images/ad.png", ad.images.single().uri.toString())
    }

    @Test
    fun unifiedNativeAdFailureEndsAsFromCodeSays() {
        PlaceholderAdService.failNextRequest(PublisherAdRequest.ERROR_CODE_NETWORK_ERROR)
        val error = DfpUnifiedNativeAdOnSubscribe.create(context, "/unit", request).run()
            .assertNoValues().assertError(DFPAdRequestException::class.java).onErrorEvents.single()
        // The cast is needed because onErrorEvents holds plain Throwables; the code from the
        // failure is kept in the exception.
        assertEquals(PublisherAdRequest.ERROR_CODE_NETWORK_ERROR, (error as DFPAdRequestException).errorCode)

        // No fill is not a failure: the stream ends empty.
        PlaceholderAdService.failNextRequest(PublisherAdRequest.ERROR_CODE_NO_FILL)
        DfpUnifiedNativeAdOnSubscribe.create(context, "/unit", request).run().assertNoValues().assertCompleted()
    }

    @Test
    fun templateAdIsEmittedThenCompletesOrEndsAsFromCodeSays() {
        val ad = DfpTemplateAdOnSubscribe.create(context, "/unit", "1234", request).run()
            .assertValueCount(1).assertCompleted().onNextEvents.single()
        // The template id passed to create is the one the returned ad reports, and its text asset
        // is read by the name "Body".
        assertEquals("1234", ad.customTemplateId)
        assertEquals(PlaceholderAdService.BODY, ad.getText("Body"))

        PlaceholderAdService.failNextRequest(PublisherAdRequest.ERROR_CODE_INTERNAL_ERROR)
        // An internal error ends with an error in the same way as the network error above.
        DfpTemplateAdOnSubscribe.create(context, "/unit", "1234", request).run()
            .assertNoValues().assertError(DFPAdRequestException::class.java)
        PlaceholderAdService.failNextRequest(PublisherAdRequest.ERROR_CODE_NO_FILL)
        DfpTemplateAdOnSubscribe.create(context, "/unit", "1234", request).run().assertNoValues().assertCompleted()
    }
}
