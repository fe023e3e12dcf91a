/*
 * Does the same as the template loader but for unified native ads, with video starting muted. The
 * companion create returns an RxJava 1 Observable that is subscribed on the main thread, where
 * call builds an AdLoader and emits the loaded ad, then completes. One EmittingListener serves as
 * both the unified-ad callback and the AdListener. A failure code becomes an error or an empty
 * completion, and a null context completes the stream at once.
 */
package com.obdaro.android.mln.ads.networks.dfp.requests

import android.content.Context

import com.obdaro.android.mln.ads.networks.dfp.DFPAdRequestException
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.doubleclick.PublisherAdRequest
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.ixrotor.android.mln.kotlin.extensions.WeakRef

import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.observers.SafeSubscriber

class DfpUnifiedNativeAdOnSubscribe constructor(context: Context, private val adUnitId: String, private val adRequest: PublisherAdRequest) : Observable.OnSubscribe<UnifiedNativeAd> {

    private val contextRef by WeakRef(context)

    override fun call(subscriber: Subscriber<in UnifiedNativeAd>?) {
        // The wrapper guards the subscriber that unsafeCreate passes in unguarded, so callbacks
        // arriving after completion are dropped.
        val safeSubscriber = SafeSubscriber<UnifiedNativeAd>(subscriber)
        val context = contextRef ?: run {
            safeSubscriber.onCompleted()
            return
        }

        val listener = EmittingListener(safeSubscriber)

        // Video ads start muted; the aspect ratio and multiple-image settings below match the
        // template loader.
        val videoOptions = VideoOptions.Builder()
                .setStartMuted(true)
                .build()

        AdLoader.Builder(context, adUnitId)
                .forUnifiedNativeAd(listener)
                .withAdListener(listener)
                .withNativeAdOptions(NativeAdOptions.Builder()
                        .setVideoOptions(videoOptions)
                        .setMediaAspectRatio(NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_LANDSCAPE)
                        .setRequestMultipleImages(true)
                        .build())
                .build().loadAd(adRequest)
    }

    private class EmittingListener constructor(val subscriber: Subscriber<UnifiedNativeAd>)
        : AdListener(), UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {

        override fun onUnifiedNativeAdLoaded(ad: UnifiedNativeAd) {
            subscriber.onNext(ad)
            subscriber.onCompleted()
        }

        override fun onAdFailedToLoad(errorCode: Int) {
            super.onAdFailedToLoad(errorCode)
            // A code that fromCode maps to no exception ends the stream with no item and no error.
            val e = DFPAdRequestException.fromCode(errorCode)
            if (e != null) {
                subscriber.onError(e)
            } else {
                subscriber.onCompleted()
            }
        }
    }

    companion object {
        fun create(context: Context, adUnitId: String, adRequest: PublisherAdRequest): Observable<UnifiedNativeAd> {
            // unsafeCreate fits because call wraps its own SafeSubscriber; subscribeOn keeps
            // building the AdLoader and calling loadAd on the main thread even when subscribed
            // from another thread.
            return Observable.unsafeCreate<UnifiedNativeAd>(DfpUnifiedNativeAdOnSubscribe(context, adUnitId, adRequest))
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .unsubscribeOn(AndroidSchedulers.mainThread())
        }
    }
}
