package com.obdaro.android.mln.ads.mediation

import com.google.android.gms.ads.doubleclick.PublisherAdView
import com.ixrotor.android.mln.streams.adapter.StreamData
import com.obdaro.android.mln.ads.networks.dfp.stream.DfpAdStreamDisplayData
import java.util.UUID

/**
 * A loaded ad, by where it is shown.
 */
sealed class AdResponse {

    /**
     * An ad shown as an item of a stream.
     */
    class Stream(private val adView: PublisherAdView) : AdResponse() {

        // One id for every item of this ad, whatever its width, so that a stream that swaps one
        // such item for another keeps the ad view alive.
        private val id = UUID.randomUUID().toString()

        fun getStreamData(isWide: Boolean): StreamData = DfpAdStreamDisplayData(adView, id, isWide)
    }
}
