// Stand-in for the Google Mobile Ads SDK's com.google.android.gms.ads.formats.NativeAd (the SDK is not served here):
// only its Image.
package com.google.android.gms.ads.formats;

import android.net.Uri;

public abstract class NativeAd {

    /** An image asset of a native ad, by its URI. */
    public static class Image {

        private final Uri uri;

        public Image(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }
    }
}
