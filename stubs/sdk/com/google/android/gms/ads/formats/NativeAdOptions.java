// Stand-in for the Google Mobile Ads SDK's com.google.android.gms.ads.formats.NativeAdOptions (the SDK is not served here).
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoOptions;

/** The placeholder ad has one landscape image and no video, so these options change nothing in the stand-in. */
public final class NativeAdOptions {

    public static final int NATIVE_MEDIA_ASPECT_RATIO_LANDSCAPE = 2;

    private NativeAdOptions() {
    }

    public static final class Builder {

        public Builder setVideoOptions(VideoOptions videoOptions) {
            return this;
        }

        public Builder setMediaAspectRatio(int mediaAspectRatio) {
            return this;
        }

        public Builder setRequestMultipleImages(boolean requestMultipleImages) {
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
