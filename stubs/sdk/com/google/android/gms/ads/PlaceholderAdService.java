// Not part of the Google Mobile Ads SDK: the ad service behind this folder's stand-in of that SDK (AdLoader and
// PublisherAdView ask it for ads).
package com.google.android.gms.ads;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.obdaro.android.mln.R;

import java.util.Collections;

/**
 * Answers every ad request with the same plain placeholder ad: a headline, a body and the image images/ad.png on the
 * app's content server (the stub server). The answer comes later on the main thread, as a real ad response would.
 * A request fails only after a test has called {@link #failNextRequest}.
 */
public final class PlaceholderAdService {

    public static final String HEADLINE = "Placeholder ad";
    public static final String BODY = "Served by the stand-in ad service";

    private static Integer nextFailure;

    private PlaceholderAdService() {
    }

    /** Makes the next request fail with errorCode (one of PublisherAdRequest's ERROR_CODE_* values). */
    public static synchronized void failNextRequest(int errorCode) {
        nextFailure = errorCode;
    }

    private static synchronized Integer takeFailure() {
        Integer failure = nextFailure;
        nextFailure = null;
        return failure;
    }

    public interface Callback {
        void onAdLoaded(UnifiedNativeAd ad);

        void onAdFailedToLoad(int errorCode);
    }

    public static void request(Context context, String adUnitId, PublisherAdRequest request, Callback callback) {
        Integer failure = takeFailure();
        Log.i("PlaceholderAdService", adUnitId + " " + request + (failure == null ? "" : " fails with " + failure));
        Uri image = Uri.parse(context.getString(R.string.content_server_url)).buildUpon()
                .appendEncodedPath("images/ad.png").build();
        UnifiedNativeAd ad = new UnifiedNativeAd(HEADLINE, BODY, Collections.singletonList(new NativeAd.Image(image)));
        new Handler(Looper.getMainLooper()).post(() -> {
            if (failure != null) {
                callback.onAdFailedToLoad(failure);
            } else {
                callback.onAdLoaded(ad);
            }
        });
    }
}
