/*
 * Wraps a loaded unified native ad as a stream item whose id is a hash of its text, first image
 * URL and width flag, and whose destroy releases the ad.
 */
package com.obdaro.android.mln.ads.networks.dfp.stream

import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.common.hash.HashFunction
import com.google.common.hash.Hashing
import com.ixrotor.android.mln.streams.adapter.StreamData

data class DfpAdStreamData constructor(val nativeAd: UnifiedNativeAd, override val id: String, override val isWide: Boolean, val imageUrl: String) : StreamData, StreamData.Spannable, StreamData.Destroyable {

    override fun destroy() {
        nativeAd.destroy()
    }

    companion object {
        @JvmField
        val HASH_FUNCTION: HashFunction = Hashing.goodFastHash(12)

        @JvmStatic
        fun fromUnifiedNativeAd(nativeAd: UnifiedNativeAd, isWide: Boolean): DfpAdStreamData {
            // An ad with no images, or whose first image has no uri, is rejected with
            // IllegalStateException.
            val imageUrl = nativeAd.images.firstOrNull()?.uri?.toString() ?: throw IllegalStateException("Stream Ad must have valid image asset")

            val id = HASH_FUNCTION.newHasher()
                    .apply {
                        // A null headline or body is skipped rather than hashed, so headline "A"
                        // with no body hashes the same as no headline with body "A".
                        nativeAd.headline?.let { putString(it, Charsets.UTF_8) }
                        nativeAd.body?.let { putString(it, Charsets.UTF_8) }
                        putString(imageUrl, Charsets.UTF_8)
                        putBoolean(isWide)
                    }
                    .hash().toString()

            return DfpAdStreamData(nativeAd, id, isWide, imageUrl)
        }
    }
}
