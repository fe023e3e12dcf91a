/*
 * Holds a ready PublisherAdView as a stream item; destroy forwards to the view's own destroy.
 */
package com.obdaro.android.mln.ads.networks.dfp.stream

import com.google.android.gms.ads.doubleclick.PublisherAdView
import com.ixrotor.android.mln.streams.adapter.StreamData

data class DfpAdStreamDisplayData constructor(val adView: PublisherAdView, override val id: String, override val isWide: Boolean) : StreamData, StreamData.Spannable, StreamData.Destroyable {

    override fun destroy() {
        adView.destroy()
    }
}
