// Stand-in for the Google Mobile Ads SDK's com.google.android.gms.ads.formats.UnifiedNativeAd (the SDK is not served
// here).
package com.google.android.gms.ads.formats;

import java.util.List;

/** A native ad's assets. */
public class UnifiedNativeAd {

    private final String headline;
    private final String body;
    private final List<NativeAd.Image> images;

    public UnifiedNativeAd(String headline, String body, List<NativeAd.Image> images) {
        this.headline = headline;
        this.body = body;
        this.images = images;
    }

    public String getHeadline() {
        return headline;
    }

    public String getBody() {
        return body;
    }

    public List<NativeAd.Image> getImages() {
        return images;
    }

    /** Nothing is held outside this object, so there is nothing to release. */
    public void destroy() {
    }

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
