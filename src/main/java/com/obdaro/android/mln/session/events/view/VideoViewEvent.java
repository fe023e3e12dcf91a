/*
 * Describes one view of a media item for Google Analytics, Firebase screen tracking and Quantcast,
 * always under the fixed title "Media Screen". The constructor keeps the category, subcategory,
 * type and article title, and each getter builds from them the string that one service expects.
 */
package com.obdaro.android.mln.session.events.view;

import com.obdaro.android.mln.ads.mediation.AdTargeting;
import com.obdaro.android.mln.session.firebase.FirebaseEvents;
import com.obdaro.android.mln.session.google.GoogleAnalyticsScreen;
import com.obdaro.android.mln.session.quantcast.analytics.QuantcastEvent;
import com.obdaro.mlndata.content.SubcategoryType;
import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;

import org.jetbrains.annotations.NotNull;
import org.threeten.bp.Instant;

public class VideoViewEvent extends ViewEvent implements GoogleAnalyticsScreen, FirebaseEvents.Screen , QuantcastEvent {
    private static final String TITLE = "Media Screen";
    private String articleTitle;
    private String subcategoryName;
    private String categoryName;

    private SubcategoryType type;

    public VideoViewEvent(Instant eventTime, String categoryName, String subcategoryName, SubcategoryType type, String articleTitle) {
        super(eventTime, TITLE);
        this.articleTitle = articleTitle;
        this.subcategoryName = subcategoryName;
        this.categoryName = categoryName;
        this.type = type;
    }

    @Override
    public Optional<String> getScreenNameForAdmin() {
        // Admin mode groups views by content type, giving "Media Screen (X)" where X is the type's
        // displayable name; getPageNameForAdmin builds the same string.
        return Optional.of(TITLE + " (" + SubcategoryType.getDisplayableName(type)  + ")");
    }

    @Override
    @NotNull
    public String getScreenName() {
        // The names are joined as given, with no "Unknown" default, for example "Sports - Football
        // - Media Screen".
        return categoryName  + " - " + subcategoryName + " - " + TITLE;
    }

    @Override
    @NotNull
    public String getPageName() {
        return AdTargeting.sanitize(categoryName) + "/" + AdTargeting.sanitize(subcategoryName) + "/" + TITLE;
    }

    @Override
    public String getPageTitle() {
        // Only the page title falls back to "Unknown" when the article title is null.
        return MoreObjects.firstNonNull(articleTitle, "Unknown");
    }

    @Override
    public Optional<String> getPageNameForAdmin() {
        return Optional.of(TITLE + " (" + SubcategoryType.getDisplayableName(type)  + ")");
    }

    @Override
    public String getNavigationContextString() {
        return getScreenTitle();
    }
}
