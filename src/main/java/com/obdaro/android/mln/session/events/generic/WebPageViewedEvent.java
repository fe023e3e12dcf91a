/*
 * Records viewing a web page by URL and replaces a null URL with "Unknown" before it reaches the
 * generic base event. The Firebase content id, name and category all read back the inherited
 * getEventLabel, so the three always match each other. The content type is always WEB.
 */
package com.obdaro.android.mln.session.events.generic;

import androidx.annotation.NonNull;

import com.obdaro.android.mln.session.firebase.FirebaseEvents;
import com.google.common.base.MoreObjects;

import org.jetbrains.annotations.NotNull;
import org.threeten.bp.Instant;

public class WebPageViewedEvent extends GenericRecordableEvent implements FirebaseEvents.ViewContent {
    public WebPageViewedEvent(String url, Instant instant) {
        // firstNonNull turns a null URL into "Unknown", so the base event is never handed a null
        // label.
        super(instant, "Content", "Web Page Viewed", MoreObjects.firstNonNull(url, "Unknown"));
    }

    @NotNull
    @Override
    public String getContentId() {
        return getEventLabel();
    }

    @NonNull
    @Override
    public String getContentName() {
        return getEventLabel();
    }

    @NonNull
    @Override
    public String getContentCategory() {
        return getEventLabel();
    }

    @NotNull
    @Override
    public Type getContentType() {
        return Type.WEB;
    }
}
