/*
 * Describes the view of one article for Google Analytics screens and events, Firebase screen and
 * view-content, Quantcast and Chartbeat, all from six constructor values. Category and subcategory
 * build the screen name, the sanitized page path and the content category. The article title
 * supplies the event label and the content name, and, through a fallback chain, the page title.
 * The link is both the content id and the Chartbeat link. Getters handle null differently: some
 * substitute "Unknown" or walk the fallbacks, while others return the stored value as it is.
 */
package com.obdaro.android.mln.session.events.view;

import androidx.annotation.NonNull;

import com.obdaro.android.mln.ads.mediation.AdTargeting;
import com.obdaro.android.mln.session.chartbeat.ChartbeatArticleEvent;
import com.obdaro.android.mln.session.events.MLNEventUtils;
import com.obdaro.android.mln.session.firebase.FirebaseEvents;
import com.obdaro.android.mln.session.google.GoogleAnalyticsEvent;
import com.obdaro.android.mln.session.google.GoogleAnalyticsScreen;
import com.obdaro.android.mln.session.quantcast.analytics.QuantcastEvent;
import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;

import javax.annotation.Nullable;

import org.jetbrains.annotations.NotNull;
import org.threeten.bp.Instant;

public class ArticleViewEvent extends ViewEvent implements GoogleAnalyticsScreen, GoogleAnalyticsEvent,
        FirebaseEvents.Screen, FirebaseEvents.ViewContent,
        QuantcastEvent, ChartbeatArticleEvent {
    /**
     * Used as the base screen title, the end of the screen name and page path, the admin name, and
     * the last page-title fallback.
     */
    private static final String TITLE = "Article Screen";
    private String link;
    private String articleTitle;
    private String subcategoryName;
    private String categoryName;
    private String author;

    public ArticleViewEvent(Instant instant, String categoryName, String subcategoryName,
                            String author, String articleTitle, String link) {
        super(instant, TITLE);
        this.link = link;
        this.articleTitle = articleTitle;
        this.subcategoryName = subcategoryName;
        this.categoryName = categoryName;
        this.author = author;
    }

    @NotNull
    @Override
    public String getScreenName() {
        // Joins category, subcategory and TITLE with spaced dashes, for example "News - Local -
        // Article Screen"; unlike getPageName, these parts are not sanitized.
        return categoryName + " - " + subcategoryName + " - " + TITLE;
    }

    @Override
    public Optional<String> getScreenNameForAdmin() {
        // The admin screen and page names reduce every article to the bare TITLE and drop the
        // category and subcategory.
        return Optional.of(TITLE);
    }

    @NotNull
    @Override
    public String getPageName() {
        // Each section name goes through AdTargeting.sanitize before being joined with slashes,
        // giving a path shaped like category/subcategory/Article Screen.
        return
                AdTargeting.sanitize(categoryName) + "/" +
                        AdTargeting.sanitize(subcategoryName) + "/" + TITLE;
    }

    @Override
    public String getPageTitle() {
        // Tries the article title, then the link, then the subcategory, then TITLE, and stops at
        // the first non-null. With no title but a link, the link becomes the page title. TITLE
        // ensures a non-null result even when all three are null.
        String title = articleTitle;
        if (title == null) {
            title = link;
            if (title == null) {
                title = subcategoryName;
                if (title == null) {
                    title = TITLE;
                }
            }
        }
        return title;
    }

    @Override
    public Optional<String> getPageNameForAdmin() {
        return Optional.of(TITLE);
    }

    @Override
    public String getEventCategory() {
        return "Content";
    }

    @Override
    public String getEventAction() {
        return "Article Viewed";
    }

    @Override
    public String getEventLabel() {
        // Only the title is replaced with "Unknown" here; the link and subcategory fallbacks of
        // getPageTitle are not used for the analytics label.
        return MoreObjects.firstNonNull(articleTitle, "Unknown");
    }

    @Override
    public Optional<Long> getEventValue() {
        return Optional.absent();
    }

    @Override
    public String getNavigationContextString() {
        // Each of the three parts is replaced with "Unknown" when null before the shared
        // description builder sees it.
        return MLNEventUtils.buildDescription(
                MoreObjects.firstNonNull(categoryName, "Unknown"),
                MoreObjects.firstNonNull(subcategoryName, "Unknown"),
                MoreObjects.firstNonNull(articleTitle, "Unknown")
        );
    }

    @Nullable
    @Override
    public String getLink() {
        return link;
    }

    @Nullable
    @Override
    public String getTitle() {
        return articleTitle;
    }

    @Nullable
    @Override
    public String getAuthor() {
        return author;
    }

    @Override
    public String getSection() {
        // The Chartbeat section is the subcategory alone, without the category.
        return subcategoryName;
    }

    @NotNull
    @Override
    public String getContentId() {
        return link;
    }

    @NonNull
    @Override
    public String getContentName() {
        return articleTitle;
    }

    @NonNull
    @Override
    public String getContentCategory() {
        // Uses the same "category - subcategory" form as the media view event.
        return categoryName + " - " + subcategoryName;
    }

    @NotNull
    @Override
    public Type getContentType() {
        return Type.ARTICLE;
    }
}
