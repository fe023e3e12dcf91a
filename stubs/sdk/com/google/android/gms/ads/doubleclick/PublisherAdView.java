// Stand-in for the Google Mobile Ads SDK's com.google.android.gms.ads.doubleclick.PublisherAdView (the SDK is not
// served here).
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.PlaceholderAdService;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.squareup.picasso.Picasso;

/**
 * A display ad view. It loads from the {@link PlaceholderAdService} and shows the placeholder ad as its image over
 * its headline and body.
 */
public class PublisherAdView extends LinearLayout {

    private String adUnitId;
    private AdListener adListener = new AdListener() {
    };
    private boolean destroyed;

    public PublisherAdView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(PublisherAdRequest request) {
        PlaceholderAdService.request(getContext(), adUnitId, request, new PlaceholderAdService.Callback() {
            @Override
            public void onAdLoaded(UnifiedNativeAd ad) {
                if (!destroyed) {
                    show(ad);
                    adListener.onAdLoaded();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (!destroyed) {
                    adListener.onAdFailedToLoad(errorCode);
                }
            }
        });
    }

    private void show(UnifiedNativeAd ad) {
        removeAllViews();
        ImageView image = new ImageView(getContext());
        image.setAdjustViewBounds(true);
        addView(image, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Picasso.get().load(ad.getImages().get(0).getUri()).into(image);
        TextView text = new TextView(getContext());
        text.setText(ad.getHeadline() + "\n" + ad.getBody());
        addView(text);
    }

    /** Drops the ad; a response still under way is ignored. */
    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
