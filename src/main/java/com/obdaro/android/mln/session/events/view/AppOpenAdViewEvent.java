/*
 * Describes the screen shown while an app-open ad is displayed, for Google Analytics screens,
 * Firebase screens and Quantcast. getScreenName and the navigation description read the inherited
 * screen title, while the page name and page title return TITLE directly. Both admin names are
 * absent.
 */
package com.obdaro.android.mln.session.events.view;

import com.obdaro.android.mln.session.firebase.FirebaseEvents;
import com.obdaro.android.mln.session.google.GoogleAnalyticsScreen;
import com.obdaro.android.mln.session.quantcast.analytics.QuantcastEvent;
import com.google.common.base.Optional;

import org.jetbrains.annotations.NotNull;
import org.threeten.bp.Instant;

public class AppOpenAdViewEvent extends ViewEvent implements GoogleAnalyticsScreen, FirebaseEvents.Screen, QuantcastEvent {

    /**
     * Passed to the base constructor and returned by the page getters, so one constant names this
     * screen everywhere.
     */
    private static final String TITLE = "AppOpen Ad Screen";

    public AppOpenAdViewEvent(Instant instant) {
        super(instant, TITLE);
    }

    @NotNull
    @Override
    public String getScreenName() {
        return getScreenTitle();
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
}
