// Stand-in for the Google Mobile Ads SDK's com.google.android.gms.ads.VideoOptions (the SDK is not served here).
package com.google.android.gms.ads;

/** The placeholder ads have no video, so these options change nothing in the stand-in. */
public final class VideoOptions {

    private VideoOptions() {
    }

    public static final class Builder {

        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
