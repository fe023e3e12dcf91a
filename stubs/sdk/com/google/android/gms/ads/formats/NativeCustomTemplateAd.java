// Stand-in for the Google Mobile Ads SDK's com.google.android.gms.ads.formats.NativeCustomTemplateAd (the SDK is not
// served here).
package com.google.android.gms.ads.formats;

/** A native ad of an ad-server-defined template, whose assets are read by name. */
public interface NativeCustomTemplateAd {

    String getCustomTemplateId();

    /** The text asset of that name ("Headline", "Body"), or null. */
    CharSequence getText(String assetName);

    interface OnCustomTemplateAdLoadedListener {
        void onCustomTemplateAdLoaded(NativeCustomTemplateAd ad);
    }

    interface OnCustomClickListener {
        void onCustomClick(NativeCustomTemplateAd ad, String assetName);
    }
}
