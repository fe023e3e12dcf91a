// Stand-in for the Google Mobile Ads SDK's com.google.android.gms.ads.doubleclick.PublisherAdRequest (the SDK is not
// served here).
package com.google.android.gms.ads.doubleclick;

import android.location.Location;

import java.util.Map;
import java.util.TreeMap;

/** What an ad request carries: key-value targeting and the user's location. */
public final class PublisherAdRequest {

    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    private final Map<String, String> customTargeting;
    private final Location location;

    private PublisherAdRequest(Builder builder) {
        customTargeting = new TreeMap<>(builder.customTargeting);
        location = builder.location;
    }

    @Override
    public String toString() {
        return "PublisherAdRequest" + customTargeting + (location == null ? "" : " @ " + location.getLatitude() + "," + location.getLongitude());
    }

    /**
     * This stub's builder carries only custom targeting and a location, while the SDK's builder
     * also takes keywords, a content URL, category exclusions and more.
     */
    public static final class Builder {

        private final Map<String, String> customTargeting = new TreeMap<>();
        private Location location;

        public Builder addCustomTargeting(String key, String value) {
            customTargeting.put(key, value);
            return this;
        }

        public Builder setLocation(Location location) {
            this.location = location;
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest(this);
        }
    }
}
