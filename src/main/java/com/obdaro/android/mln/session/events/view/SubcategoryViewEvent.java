/*
 * Describes one visit to a subcategory listing so that several analytics back ends can read it.
 * The constructor stores the category, subcategory and its type, and each getter derives the text
 * one service needs. Google Analytics reads both a screen and a Navigation event. Firebase reads a
 * screen plus a select-content record whose id reuses the event label, and Quantcast and Chartbeat
 * read the navigation context and names. Missing names become "Unknown" in the labels, while the
 * plain name getters return the raw values.
 */
package com.obdaro.android.mln.session.events.view;

import com.obdaro.android.mln.ads.mediation.AdTargeting;
import com.obdaro.android.mln.session.chartbeat.ChartbeatNavigationEvent;
import com.obdaro.android.mln.session.events.MLNEventUtils;
import com.obdaro.android.mln.session.firebase.FirebaseEvents;
import com.obdaro.android.mln.session.google.GoogleAnalyticsEvent;
import com.obdaro.android.mln.session.google.GoogleAnalyticsScreen;
import com.obdaro.android.mln.session.quantcast.analytics.QuantcastEvent;
import com.obdaro.mlndata.content.SubcategoryType;
import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;

import org.jetbrains.annotations.NotNull;
import org.threeten.bp.Instant;

public class SubcategoryViewEvent extends ViewEvent implements GoogleAnalyticsScreen,
        GoogleAnalyticsEvent,
        FirebaseEvents.Screen,
        FirebaseEvents.SelectContent,
        QuantcastEvent,
        ChartbeatNavigationEvent {

    private static String TITLE_SUFFIX = " Subcategory Screen";
    private static final String LABEL_FORMAT = "%s - %s";

    private final String categoryName;
    private final String subcategoryName;
    private final SubcategoryType type;

    public SubcategoryViewEvent(Instant instant,
                                SubcategoryType type,
                                String categoryName,
                                String subcategoryName) {
        // The title depends only on the type, so it comes from a static helper that can run before
        // this object's fields are set.
        super(instant, subcategoryTypeToTitle(type));
        this.categoryName = categoryName;
        this.subcategoryName = subcategoryName;
        this.type = type;
    }

    @Override
    @NotNull
    public String getScreenName() {
        // With category "News" and a null subcategory this gives "News - Unknown", the same text
        // getEventLabel builds.
        return String.format(LABEL_FORMAT,
                MoreObjects.firstNonNull(categoryName, "Unknown"),
                MoreObjects.firstNonNull(subcategoryName, "Unknown"));
    }

    @Override
    public Optional<String> getScreenNameForAdmin() {
        // Admin mode names the screen by the subcategory type instead of by the category names:
        // the type's displayable name followed by " Subcategory Screen".
        return Optional.of(subcategoryTypeToTitle(type));
    }

    @Override
    @NotNull
    public String getPageName() {
        String category = MoreObjects.firstNonNull(categoryName, "Unknown");
        String subCategory = MoreObjects.firstNonNull(subcategoryName, "Unknown");
        // Each part is sanitized on its own and then joined with "/", so the separator itself
        // never passes through sanitize.
        return AdTargeting.sanitize(category) + "/" + AdTargeting.sanitize(subCategory);
    }

    @Override
    public String getPageTitle() {
        return MoreObjects.firstNonNull(subcategoryName, "Unknown");
    }

    @Override
    public Optional<String> getPageNameForAdmin() {
        return Optional.of(subcategoryTypeToTitle(type));
    }

    private static String subcategoryTypeToTitle(SubcategoryType type) {
        return SubcategoryType.getDisplayableName(type) + TITLE_SUFFIX;
    }

    @Override
    public String getEventLabel() {
        return String.format(LABEL_FORMAT,
                MoreObjects.firstNonNull(categoryName, "Unknown"),
                MoreObjects.firstNonNull(subcategoryName, "Unknown"));
    }

    @Override
    public Optional<Long> getEventValue() {
        // Absent, so the Google Analytics recorder sends a value of 0 for this event.
        return Optional.absent();
    }

    @Override
    public String getEventAction() {
        return "Subcategory Selected";
    }

    @Override
    public String getEventCategory() {
        return "Navigation";
    }


    @Override
    public String getNavigationContextString() {
        return MLNEventUtils.buildDescription(categoryName, subcategoryName);
    }

    /**
     * Unlike the label getters, this and getSubcategoryName return the stored names without the
     * "Unknown" default, so they may be null.
     */
    @Override
    public String getCategoryName() {
        return categoryName;
    }

    @Override
    public String getSubcategoryName() {
        return subcategoryName;
    }

    @Override
    @NotNull
    public String getContentId() {
        // Reusing the event label keeps the Firebase content id and the Google Analytics label
        // identical.
        return getEventLabel();
    }

    @Override
    @NotNull
    public FirebaseEvents.SelectContent.Type getContentType() {
        return FirebaseEvents.SelectContent.Type.SUBCATEGORY;
    }
}
