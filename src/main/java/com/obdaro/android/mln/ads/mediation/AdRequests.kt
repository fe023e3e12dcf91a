package com.obdaro.android.mln.ads.mediation

import android.content.Context
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.doubleclick.PublisherAdRequest
import com.google.android.gms.ads.doubleclick.PublisherAdView
import com.google.common.base.Optional
import com.obdaro.ads.config.constants.ContextId
import com.obdaro.ads.config.constants.PlacementId
import com.obdaro.android.mln.R
import com.obdaro.android.mln.ads.networks.dfp.DFPAdRequestException
import rx.Single
import rx.android.schedulers.AndroidSchedulers
import timber.log.Timber

object AdRequests {

    /**
     * The front page's box ad; absent when none is served or the request fails. The ad outlives
     * the screen that asks for it, so its view is built on the application's context.
     */
    @JvmStatic
    fun frontPageBoxAd(context: Context, targeting: AdTargeting): Single<Optional<AdResponse.Stream>> =
            displayAd(context.applicationContext, targeting.withAdvice(ContextId.FRONTPAGE, PlacementId.BOX, emptyMap()))
                    .map { adView -> adView.transform { AdResponse.Stream(it!!) } }
                    .onErrorReturn { e ->
                        Timber.w(e, "No front page ad for %s", targeting.toLoggable())
                        Optional.absent()
                    }

    /**
     * Loads one display ad, on the main thread. Absent when the targeting disables ads or the ad
     * server has none for it; an error when fromCode makes one of the failure.
     */
    @JvmStatic
    fun displayAd(context: Context, targeting: AdTargeting): Single<Optional<PublisherAdView>> {
        if (!targeting.enableAds) {
            return Single.just(Optional.absent())
        }
        return Single.create<Optional<PublisherAdView>> { subscriber ->
            val adView = PublisherAdView(context)
            adView.adUnitId = context.getString(R.string.dfp_ad_unit_id)
            adView.setAdListener(object : AdListener() {
                override fun onAdLoaded() {
                    // Nobody will show an ad that arrives after unsubscribing.
                    if (subscriber.isUnsubscribed) {
                        adView.destroy()
                    } else {
                        subscriber.onSuccess(Optional.of(adView))
                    }
                }

                override fun onAdFailedToLoad(errorCode: Int) {
                    adView.destroy()
                    val e = DFPAdRequestException.fromCode(errorCode)
                    if (e != null) {
                        subscriber.onError(e)
                    } else {
                        subscriber.onSuccess(Optional.absent())
                    }
                }
            })
            adView.loadAd(targeting.toPublisherAdRequest())
        }.subscribeOn(AndroidSchedulers.mainThread())
    }

    /**
     * The targeting's advice goes as key-values, with its location.
     */
    private fun AdTargeting.toPublisherAdRequest(): PublisherAdRequest = PublisherAdRequest.Builder()
            .apply {
                advice.forEach { (key, value) -> addCustomTargeting(key, value) }
                location?.let { setLocation(it) }
            }
            .build()
}
