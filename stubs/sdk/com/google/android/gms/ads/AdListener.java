// Stand-in for the Google Mobile Ads SDK's com.google.android.gms.ads.AdListener (the SDK is not served here).
package com.google.android.gms.ads;

/** Hears how an ad request ends. The stand-in calls it on the main thread. */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    /** errorCode is one of PublisherAdRequest's ERROR_CODE_* values. */
    public void onAdFailedToLoad(int errorCode) {
    }
}
