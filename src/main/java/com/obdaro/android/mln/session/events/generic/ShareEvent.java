/*
 * Records sharing a URL through Android sharing; the same URL is passed as the base event's label
 * and returned as the Firebase share id.
 */
package com.obdaro.android.mln.session.events.generic;

import com.obdaro.android.mln.session.firebase.FirebaseEvents;

import org.jetbrains.annotations.NotNull;
import org.threeten.bp.Instant;

public class ShareEvent extends GenericRecordableEvent implements FirebaseEvents.Share {
    private final String url;

    /**
     * Takes the URL before the instant, unlike most constructors in this package.
     */
    public ShareEvent(String url, Instant instant) {
        super(instant, "Application", "Share via Android", url);
        this.url = url;
    }

    @NotNull
    @Override
    public String getShareId() {
        return url;
    }
}
