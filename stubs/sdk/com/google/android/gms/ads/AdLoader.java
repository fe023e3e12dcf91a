// Stand-in for the Google Mobile Ads SDK's com.google.android.gms.ads.AdLoader (the SDK is not served here).
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeCustomTemplateAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

/**
 * Loads native ads from the {@link PlaceholderAdService}: a unified native ad when a listener for one is set, else a
 * custom template ad of the given template.
 */
public final class AdLoader {

    private final Builder builder;

    private AdLoader(Builder builder) {
        this.builder = builder;
    }

    public void loadAd(PublisherAdRequest request) {
        PlaceholderAdService.request(builder.context, builder.adUnitId, request, new PlaceholderAdService.Callback() {
            @Override
            public void onAdLoaded(UnifiedNativeAd ad) {
                if (builder.unifiedListener != null) {
                    builder.unifiedListener.onUnifiedNativeAdLoaded(ad);
                } else {
                    builder.templateListener.onCustomTemplateAdLoaded(new TemplateAd(builder.templateId, ad));
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                builder.adListener.onAdFailedToLoad(errorCode);
            }
        });
    }

    public static final class Builder {

        private final Context context;
        private final String adUnitId;
        private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener unifiedListener;
        private String templateId;
        private NativeCustomTemplateAd.OnCustomTemplateAdLoadedListener templateListener;
        private AdListener adListener = new AdListener() {
        };

        public Builder(Context context, String adUnitId) {
            this.context = context;
            this.adUnitId = adUnitId;
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            unifiedListener = listener;
            return this;
        }

        /** The placeholder ad has nothing to click, so clickListener is never called. */
        public Builder forCustomTemplateAd(String templateId,
                                           NativeCustomTemplateAd.OnCustomTemplateAdLoadedListener listener,
                                           NativeCustomTemplateAd.OnCustomClickListener clickListener) {
            this.templateId = templateId;
            templateListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        /**
         * The options are ignored here, whereas the real AdLoader applies them to the ads it
         * loads.
         */
        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }

    private static final class TemplateAd implements NativeCustomTemplateAd {

        private final String templateId;
        private final UnifiedNativeAd ad;

        TemplateAd(String templateId, UnifiedNativeAd ad) {
            this.templateId = templateId;
            this.ad = ad;
        }

        @Override
        public String getCustomTemplateId() {
            return templateId;
        }

        @Override
        public CharSequence getText(String assetName) {
            // Only "Headline" and "Body" give text, both taken from the loaded unified ad, and any
            // other asset name gives null. The real custom template ad instead returns whatever
            // text asset the template defines under that name.
            switch (assetName) {
                case "Headline":
                    return ad.getHeadline();
                case "Body":
                    return ad.getBody();
                default:
                    return null;
            }
        }
    }
}
