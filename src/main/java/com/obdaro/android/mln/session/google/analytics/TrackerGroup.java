package com.obdaro.android.mln.session.google.analytics;

import com.obdaro.android.mln.session.google.TrackerConfig;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.common.base.Strings;
import com.google.gson.annotations.Expose;
import com.ixrotor.android.mln.measurement.EventBuilder;
import com.ixrotor.android.mln.measurement.ScreenViewBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import timber.log.Timber;

/**
 * The Google Analytics v4 trackers of one group, read from JSON as {"trackers": [...]}. Nothing is
 * tracked until setupTrackers has made the trackers, one for each config with an id.
 */
public class TrackerGroup {
    public static final TrackerGroup EMPTY_GROUP = new TrackerGroup();

    @Expose
    private List<TrackerConfig> trackers;

    private List<Tracker> trackerList = Collections.emptyList();

    public List<TrackerConfig> getTrackers() {
        return trackers;
    }

    public synchronized boolean isEmpty() {
        return trackerList.isEmpty();
    }

    /**
     * Replaces the trackers of earlier calls. Each tracker samples its config's share of users;
     * restart (true from startSession) starts a new session on each.
     */
    public synchronized void setupTrackers(GoogleAnalytics instance, String appName, String appVersion, boolean restart) {
        List<Tracker> list = new ArrayList<>();
        for (TrackerConfig config : trackers == null ? Collections.<TrackerConfig>emptyList() : trackers) {
            if (Strings.isNullOrEmpty(config.getTrackerId())) {
                continue;
            }
            Tracker tracker = instance.newTracker(config.getTrackerId());
            tracker.setAppName(appName);
            tracker.setAppVersion(appVersion);
            tracker.setAnonymizeIp(true);
            tracker.setSampleRate(config.getSamplingRate());
            if (restart) {
                tracker.send(new ScreenViewBuilder().setNewSession().build());
            }
            Timber.i("GA tracker %s for %s/%s", config.getTrackerId(), appName, appVersion);
            list.add(tracker);
        }
        trackerList = list;
    }

    public synchronized void trackEvent(String category, String action, String label, long value) {
        for (Tracker tracker : trackerList) {
            tracker.send(new EventBuilder().setCategory(category).setAction(action).setLabel(label)
                    .setValue(Long.toString(value)).build());
        }
    }

    /**
     * The screen name stays on each tracker, so later hits carry it too.
     */
    public synchronized void trackView(String screenName) {
        for (Tracker tracker : trackerList) {
            tracker.setScreenName(screenName);
            tracker.send(new ScreenViewBuilder().setScreenName(screenName).build());
        }
    }
}
