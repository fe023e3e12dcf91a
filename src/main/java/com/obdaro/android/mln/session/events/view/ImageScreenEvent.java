/*
 * Describes the image viewer screen for Google Analytics screens, Firebase screens and Quantcast.
 * Category and subcategory build both a dashed screen name and a sanitized slash page path. The
 * subcategory type appears in both admin names through its displayable name, and the article title
 * is passed through unchanged as the page title.
 */
package com.obdaro.android.mln.session.events.view;

import com.obdaro.android.mln.ads.mediation.AdTargeting;
import com.obdaro.android.mln.session.firebase.FirebaseEvents;
import com.obdaro.android.mln.session.google.GoogleAnalyticsScreen;
import com.obdaro.android.mln.session.quantcast.analytics.QuantcastEvent;
import com.obdaro.mlndata.content.SubcategoryType;
import com.google.common.base.Optional;

import org.jetbrains.annotations.NotNull;
import org.threeten.bp.Instant;

public class ImageScreenEvent extends ViewEvent implements GoogleAnalyticsScreen, FirebaseEvents.Screen, QuantcastEvent {
    private static final String TITLE = "Image Viewer Screen";
    private static final String PHOTO_FMT = "%s:Photos";

    private String articleTitle;
    private String subcategoryName;
    private String categoryName;
    /**
     * Read only by the two admin-name getters, through SubcategoryType.getDisplayableName.
     */
    private SubcategoryType type;

    public ImageScreenEvent(Instant instant, String categoryName, String subcategoryName,
                            SubcategoryType type, String articleTitle) {
        super(instant, TITLE);
        this.articleTitle = articleTitle;
        this.subcategoryName = subcategoryName;
        this.categoryName = categoryName;
        this.type = type;
    }

    @NotNull
    @Override
    public String getScreenName() {
        // Built like the article screen name, for example "News - Local - Image Viewer Screen".
        return categoryName + " - " + subcategoryName + " - " + TITLE;
    }

    @Override
    public String getNavigationContextString() {
        return getScreenTitle();
    }

    @Override
    public Optional<String> getScreenNameForAdmin() {
        // Appends the subcategory type's displayable name in parentheses, so admin names separate
        // image views by type but not by category; getPageNameForAdmin builds the identical
        // string.
        return Optional.of(TITLE + " (" + SubcategoryType.getDisplayableName(type) + ")");
    }

    @NotNull
    @Override
    public String getPageName() {
        // Same sanitized slash path as the article event, ending in this screen's TITLE instead.
        return
                AdTargeting.sanitize(categoryName) + "/" +
                        AdTargeting.sanitize(subcategoryName) + "/" +
                        TITLE;
    }

    @Override
    public String getPageTitle() {
        // Returned as stored with no fallback, so a null article title gives a null page title,
        // unlike the fallback chain in the article event.
        return articleTitle;
    }

    @Override
    public Optional<String> getPageNameForAdmin() {
        return Optional.of(TITLE + " (" + SubcategoryType.getDisplayableName(type) + ")");
    }
}
