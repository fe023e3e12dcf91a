/*
 * Describes the user selecting a category for Google Analytics, Firebase select-content and
 * Quantcast, all from one stored category name. That name is the analytics label, the Firebase
 * content id and the input to the navigation description. The category and action are fixed
 * strings, and no numeric value is reported.
 */
package com.obdaro.android.mln.session.events.generic;

import com.obdaro.android.mln.session.events.BaseEvent;
import com.obdaro.android.mln.session.events.MLNEventUtils;
import com.obdaro.android.mln.session.firebase.FirebaseEvents;
import com.obdaro.android.mln.session.google.GoogleAnalyticsEvent;
import com.obdaro.android.mln.session.quantcast.analytics.QuantcastEvent;
import com.google.common.base.Optional;

import org.jetbrains.annotations.NotNull;
import org.threeten.bp.Instant;

public class CategoryOpenEvent extends BaseEvent implements GoogleAnalyticsEvent,
        FirebaseEvents.SelectContent, QuantcastEvent {
    /**
     * Set once in the constructor and read by every getter that varies between instances.
     */
    private String categoryName;

    public CategoryOpenEvent(Instant instant, String categoryName) {
        super(instant);
        this.categoryName = categoryName;
    }

    @Override
    public String getEventLabel() {
        return categoryName;
    }

    @Override
    public String getEventCategory() {
        return "Navigation";
    }

    @Override
    public String getEventAction() {
        return "Category Selected";
    }

    @Override
    public Optional<Long> getEventValue() {
        return Optional.absent();
    }

    @Override
    public String getNavigationContextString() {
        // Passes the single name to the shared description builder, which the media and article
        // events call with more parts.
        return MLNEventUtils.buildDescription(categoryName);
    }

    @NotNull
    @Override
    public String getContentId() {
        return categoryName;
    }

    @NotNull
    @Override
    public Type getContentType() {
        return Type.CATEGORY;
    }
}
