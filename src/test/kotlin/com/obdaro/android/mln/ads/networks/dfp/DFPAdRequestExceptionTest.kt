/*
 * Pins DFPAdRequestException.fromCode: the no-fill code maps to null, and every other code tested,
 * including 99, which is not one of the named constants, maps to an exception whose errorCode is
 * the code passed in.
 */
package com.obdaro.android.mln.ads.networks.dfp

import com.google.android.gms.ads.doubleclick.PublisherAdRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class DFPAdRequestExceptionTest {

    @Test
    fun noFillMapsToNullAndEveryOtherCodeToAnExceptionCarryingIt() {
        assertNull(DFPAdRequestException.fromCode(PublisherAdRequest.ERROR_CODE_NO_FILL))
        for (code in listOf(PublisherAdRequest.ERROR_CODE_INTERNAL_ERROR, PublisherAdRequest.ERROR_CODE_INVALID_REQUEST,
                PublisherAdRequest.ERROR_CODE_NETWORK_ERROR, 99)) {
            // The !! makes the test fail with a null-pointer error if any of these codes also maps
            // to null.
            assertEquals(code, DFPAdRequestException.fromCode(code)!!.errorCode)
        }
    }
}
