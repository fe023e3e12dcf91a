/*
 * Wraps one Ad Manager custom-template native ad load as an RxJava 1 Observable that either emits
 * the loaded ad and completes, completes empty, or errors. The companion create builds the
 * Observable around this OnSubscribe and moves subscription and unsubscription to the main thread.
 * On subscribe, call builds an AdLoader with a single EmittingAdListener that receives both the
 * success and the failure callbacks and forwards each to the subscriber.
 */
package com.obdaro.android.mln.ads.networks.dfp.requests

import android.content.Context

import com.obdaro.android.mln.ads.networks.dfp.DFPAdRequestException
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.doubleclick.PublisherAdRequest
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.NativeCustomTemplateAd
import com.ixrotor.android.mln.kotlin.extensions.WeakRef

import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.observers.SafeSubscriber

class DfpTemplateAdOnSubscribe constructor(context: Context, private val adUnitId: String, private val templateId: String, private val adRequest: PublisherAdRequest) : Observable.OnSubscribe<NativeCustomTemplateAd> {

    private val contextRef by WeakRef(context)

    override fun call(subscriber: Subscriber<in NativeCustomTemplateAd>?) {
        // unsafeCreate passes the subscriber in unguarded, so wrapping it here makes any callback
        // arriving after the first terminal event be ignored.
        val safeSubscriber = SafeSubscriber<NativeCustomTemplateAd>(subscriber)
        // If contextRef yields null, no load is started and the stream completes without emitting.
        val context = contextRef ?: run {
            safeSubscriber.onCompleted()
            return
        }
        val listener = EmittingAdListener(safeSubscriber)

        // The same listener is registered for the template result and for failures, so either
        // callback ends the stream.
        AdLoader.Builder(context, adUnitId)
                .forCustomTemplateAd(templateId, listener, null)
                .withAdListener(listener)
                .withNativeAdOptions(NativeAdOptions.Builder()
                        .setMediaAspectRatio(NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_LANDSCAPE)
                        .setRequestMultipleImages(true)
                        .build()
                )
                .build()
                .loadAd(adRequest)
    }

    private class EmittingAdListener constructor(private val subscriber: Subscriber<NativeCustomTemplateAd>)
        : AdListener(), NativeCustomTemplateAd.OnCustomTemplateAdLoadedListener {

        override fun onCustomTemplateAdLoaded(ad: NativeCustomTemplateAd) {
            subscriber.onNext(ad)
            subscriber.onCompleted()
        }

        override fun onAdFailedToLoad(errorCode: Int) {
            super.onAdFailedToLoad(errorCode)
            // A code for which fromCode returns null ends the stream as an empty completion
            // instead of an error.
            val e = DFPAdRequestException.fromCode(errorCode)
            if (e != null) {
                subscriber.onError(e)
            } else {
                subscriber.onCompleted()
            }
        }
    }

    companion object {
        fun create(context: Context, adUnitId: String, templateId: String, adRequest: PublisherAdRequest): Observable<NativeCustomTemplateAd> {
            return Observable.unsafeCreate<NativeCustomTemplateAd>(DfpTemplateAdOnSubscribe(context, adUnitId, templateId, adRequest))
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .unsubscribeOn(AndroidSchedulers.mainThread())
        }
    }
}
