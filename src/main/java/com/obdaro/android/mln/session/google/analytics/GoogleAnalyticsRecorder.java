/*
 * Forwards app events to a group of Google Analytics trackers described by a JSON string. The
 * constructor parses that JSON and swaps in an empty group when nothing usable is found, so the
 * group field is never null afterwards. attach and startSession both go through setup, which
 * creates the shared GoogleAnalytics instance once and hands it to the group. onEvent then sends
 * event hits and screen views, and returns at once while the group is empty.
 */
package com.obdaro.android.mln.session.google.analytics;

import android.content.Context;

import com.obdaro.android.mln.session.ReadableSessionInfo;
import com.obdaro.android.mln.session.events.BaseEventRecorder;
import com.obdaro.android.mln.session.events.Event;
import com.obdaro.android.mln.session.google.GoogleAnalyticsEvent;
import com.obdaro.android.mln.session.google.GoogleAnalyticsScreen;
import com.obdaro.android.mln.session.google.TrackerConfig;
import com.obdaro.android.tools.data.DataUtils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.common.base.Optional;
import com.google.common.base.Strings;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import timber.log.Timber;

public class GoogleAnalyticsRecorder extends BaseEventRecorder {

    private GoogleAnalytics mGAInstance;
    private TrackerGroup mTrackerGroup;

    private final static boolean DEBUG = false;
    private boolean mIsAdmin;

    public GoogleAnalyticsRecorder(String googleAnalyticsGroup, boolean isAdmin) {
        mIsAdmin = isAdmin;
        try {
            // The shared Gson only reads fields marked @Expose; a parse failure is rethrown
            // unchecked, so a malformed configuration stops construction.
            mTrackerGroup = DataUtils.gson().fromJson(googleAnalyticsGroup, TrackerGroup.class);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new RuntimeException(ex);
        }

        if (mTrackerGroup != null) {
            List<TrackerConfig> trackers = mTrackerGroup.getTrackers();
            // A null or empty tracker list skips this check and keeps the parsed group as it is.
            if (trackers != null && trackers.size() > 0) {

                int goodTrackerCount = 0;
                for (int i = 0; i < trackers.size(); i++) {
                    if (!Strings.isNullOrEmpty(trackers.get(i).getTrackerId()))
                        goodTrackerCount++;
                }

                // With two trackers whose ids are "" and null the count stays 0, so the whole
                // group is dropped.
                if (goodTrackerCount == 0) {
                    Timber.d(" Found no valid trackers, preventing group start");
                    mTrackerGroup = null;
                }
            }
        }
        if (mTrackerGroup == null) {
            Timber.d("Did not find any Google Analytics trackers.");
            mTrackerGroup = TrackerGroup.EMPTY_GROUP;
        }
    }


    @Override
    public void attach(@NotNull Context context, @NotNull String appName, @NotNull String appVersion) {
        setup(context, appName, appVersion, false);
    }

    @Override
    public void onEvent(@NotNull Event event) {
        if (mTrackerGroup.isEmpty()) {
            return;
        }

        // An event may implement both interfaces; a SubcategoryViewEvent, for example, produces
        // one event hit and then one screen view.
        if (event instanceof GoogleAnalyticsEvent) {
            GoogleAnalyticsEvent gaEvent = (GoogleAnalyticsEvent) event;
            String category = gaEvent.getEventCategory();
            String action = gaEvent.getEventAction();
            String label = gaEvent.getEventLabel();
            Optional<Long> value = gaEvent.getEventValue();

            // An absent value is sent as 0.
            mTrackerGroup.trackEvent(category, action, label, value.or(0L));
        }

        if (event instanceof GoogleAnalyticsScreen) {
            GoogleAnalyticsScreen screenEvent = (GoogleAnalyticsScreen) event;

            String trackedViewName = screenEvent.getScreenName();

            if (mIsAdmin) {
                // when using admin mode use different analytics page title
                trackedViewName = screenEvent.getScreenNameForAdmin().or(trackedViewName);
            }

            mTrackerGroup.trackView(trackedViewName);
        }
    }

    private void setup(Context context, String appName, String appVersion, boolean restart) {
        Context appContext = context.getApplicationContext();
        if (mGAInstance == null) {
            // Created only on the first setup call, from the application context so no Activity is
            // held; later calls reuse it.
            mGAInstance = GoogleAnalytics.getInstance(appContext);
            // Queued hits are dispatched every 60 seconds.
            mGAInstance.setLocalDispatchPeriod(60);
        }

        // restart is false from attach and true from startSession.
        mTrackerGroup.setupTrackers(mGAInstance, appName, appVersion, restart);
    }

    @Override
    public void startSession(@NotNull Context context, @NotNull String appName, @NotNull String appVersion, ReadableSessionInfo info) {
        setup(context, appName, appVersion, true);
    }
}
