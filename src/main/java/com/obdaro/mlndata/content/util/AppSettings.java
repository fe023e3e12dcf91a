/*
 * Declares the config's setting keys as a source-only string annotation, so lint can check that
 * strings passed to SettingRetriever's getSettingForKey are among them; nothing of it remains at
 * run time.
 */
package com.obdaro.mlndata.content.util;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The settings of the content server's config ("settings" in config/&lt;appId&gt;.json).
 */
public final class AppSettings {

    /** Every settings key the app reads. */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({
            "FEATURE_PAGE_DOMAIN",
            "FEATURED_STYLE_ARTICLE_COUNT",
            "DEFAULT_LATITUDE",
            "DEFAULT_LONGITUDE",
            "LIVE_TILE_URL",
            "COMSCORE_VOD_PUBLISHER_NAME",
            "COMSCORE_VOD_STATION_NAME",
            "COMSCORE_VOD_STATION_URL",
            "MEASUREMENT_BASE_URL",
            "ANALYTICS_ADMIN",
            "GOOGLE_ANALYTICS_TRACKERS",
            "GOOGLE_MEASUREMENT_TRACKERS",
            "COMSCORE_CLIENT_ID",
            "COMSCORE_PUBLISHER_SECRET",
            "QUANTCAST_API_KEY",
            "VIDEO_AD_TAG_URL"
    })
    public @interface Key {
    }

    /**
     * Private, so the class serves only as a holder for the Key annotation.
     */
    private AppSettings() {
    }
}
