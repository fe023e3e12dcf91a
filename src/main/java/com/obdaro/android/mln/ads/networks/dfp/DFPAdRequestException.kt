package com.obdaro.android.mln.ads.networks.dfp

import com.google.android.gms.ads.doubleclick.PublisherAdRequest

/**
 * An ad request that failed, with the ad SDK's error code.
 */
class DFPAdRequestException(val errorCode: Int, message: String) : Exception("$message (code $errorCode)") {

    companion object {
        /**
         * Null for no fill: the server had no ad to give, which is not a failure.
         */
        @JvmStatic
        fun fromCode(errorCode: Int): DFPAdRequestException? = when (errorCode) {
            PublisherAdRequest.ERROR_CODE_NO_FILL -> null
            PublisherAdRequest.ERROR_CODE_INTERNAL_ERROR -> DFPAdRequestException(errorCode, "Internal error")
            PublisherAdRequest.ERROR_CODE_INVALID_REQUEST -> DFPAdRequestException(errorCode, "Invalid request")
            PublisherAdRequest.ERROR_CODE_NETWORK_ERROR -> DFPAdRequestException(errorCode, "Network error")
            else -> DFPAdRequestException(errorCode, "Unknown error")
        }
    }
}
