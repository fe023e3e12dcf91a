/*
 * Records scrolling through a content stream for Google Analytics events and Firebase
 * scroll-content. The constructor combines the subcategory type's displayable name and the
 * subcategory title into one label, used as both the event label and the Firebase content id. The
 * length it is given becomes the scroll count, reported as the event value and as the scroll
 * distance.
 */
package com.obdaro.android.mln.session.events.view;

import com.obdaro.android.mln.session.firebase.FirebaseEvents;
import com.obdaro.android.mln.session.google.GoogleAnalyticsEvent;
import com.obdaro.mlndata.content.SubcategoryType;
import com.google.common.base.Optional;

import org.jetbrains.annotations.NotNull;
import org.threeten.bp.Instant;

public class StreamScrollEvent extends ViewEvent implements GoogleAnalyticsEvent,
        FirebaseEvents.ScrollContent {

    private final String label;
    private final long scrollCount;

    public StreamScrollEvent(Instant instant, SubcategoryType subcatType, String subcategoryTitle, long length) {
        super(instant, "Scrollable Stream");
        // Formats as displayable-name/title; for example, a displayable name "Gallery" and the
        // title "Local" give "Gallery/Local".
        label = String.format("%s/%s", SubcategoryType.getDisplayableName(subcatType), subcategoryTitle);
        scrollCount = length;
    }

    @Override
    public String getEventCategory() {
        return "Navigation";
    }

    @Override
    public String getEventAction() {
        return "Scrolled Stream";
    }

    @Override
    public String getEventLabel() {
        return label;
    }

    @Override
    public Optional<Long> getEventValue() {
        // Unlike the other events in this package, reports a numeric value: the length given at
        // construction, also returned by getDistance.
        return Optional.of(scrollCount);
    }

    @NotNull
    @Override
    public String getContentId() {
        return label;
    }

    @NotNull
    @Override
    public Type getContentType() {
        return Type.STREAM;
    }

    @Override
    public long getDistance() {
        return scrollCount;
    }
}
