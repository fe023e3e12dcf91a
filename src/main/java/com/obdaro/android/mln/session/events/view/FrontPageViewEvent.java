/*
 * Describes the front page screen for Google Analytics screens, Firebase screens, Quantcast and
 * Chartbeat navigation. The screen name, page name and page title all return the TITLE constant,
 * and the navigation description reads the inherited screen title. Both admin names are absent,
 * and Chartbeat gets null for category and subcategory.
 */
package com.obdaro.android.mln.session.events.view;

import com.obdaro.android.mln.session.chartbeat.ChartbeatNavigationEvent;
import com.obdaro.android.mln.session.firebase.FirebaseEvents;
import com.obdaro.android.mln.session.google.GoogleAnalyticsScreen;
import com.obdaro.android.mln.session.quantcast.analytics.QuantcastEvent;
import com.google.common.base.Optional;

import org.jetbrains.annotations.NotNull;
import org.threeten.bp.Instant;

public class FrontPageViewEvent extends ViewEvent implements GoogleAnalyticsScreen, FirebaseEvents.Screen, QuantcastEvent,
        ChartbeatNavigationEvent {
    private static final String TITLE = "Front Page Screen";

    public FrontPageViewEvent(Instant instant) {
        super(instant, TITLE);
    }

    @Override
    public Optional<String> getScreenNameForAdmin() {
        return Optional.absent();
    }

    @Override
    public Optional<String> getPageNameForAdmin() {
        return Optional.absent();
    }

    @Override
    public String getNavigationContextString() {
        return getScreenTitle();
    }

    @NotNull
    @Override
    public String getPageName() {
        return TITLE;
    }

    @Override
    public String getPageTitle() {
        return TITLE;
    }

    @NotNull
    @Override
    public String getScreenName() {
        return TITLE;
    }

    @Override
    public String getCategoryName() {
        // Returns null rather than a placeholder, as getSubcategoryName does too, so code reading
        // these must accept a missing value.
        return null;
    }

    @Override
    public String getSubcategoryName() {
        return null;
    }
}
