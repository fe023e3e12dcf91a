/*
 * Checks how DfpAdStreamData is built from a unified native ad: the image URL is taken from the
 * ad's image, and the id is derived from the headline, the body, the image and the width flag. Two
 * ad objects with the same assets get the same id, a change in any one of these gives a different
 * id, and an ad with no image is refused with IllegalStateException.
 */
package com.obdaro.android.mln.ads.networks.dfp.stream

import android.net.Uri
import com.google.android.gms.ads.formats.NativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAd
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DfpAdStreamDataTest {

    /**
     * The defaults give a complete ad; passing a null image yields an empty image list through
     * listOfNotNull.
     */
    private fun ad(headline: String? = "Headline", body: String? = "Body", image: String? = "http://localhost:8080/images/ad.png") =
        UnifiedNativeAd(headline, body, listOfNotNull(image).map { NativeAd.Image(Uri.parse(it)) })

    /**
     * isWide defaults to true, so id(ad()) differs from the narrow data built in the test only by
     * width.
     */
    private fun id(ad: UnifiedNativeAd, isWide: Boolean = true) = DfpAdStreamData.fromUnifiedNativeAd(ad, isWide).id

    @Test
    fun idFollowsTheAssetsAndTheWidth() {
        val data = DfpAdStreamData.fromUnifiedNativeAd(ad(), false)
        assertEquals("http://localhost:8080/images/ad.png", data.imageUrl)
        // Another ad object with the same assets is the same item.
        assertEquals(data.id, id(ad(), false))

        val others = listOf(id(ad()), id(ad(headline = "Other")), id(ad(body = "Other")),
            id(ad(image = "http://localhost:8080/images/other.png")), id(ad(headline = null)))
        // distinct returns the list unchanged only if all six ids differ, which covers a change in
        // width, headline, body or image, and a null headline.
        assertEquals(listOf(data.id) + others, (listOf(data.id) + others).distinct())
    }

    @Test(expected = IllegalStateException::class)
    fun adWithoutImageIsRefused() {
        id(ad(image = null))
    }
}
