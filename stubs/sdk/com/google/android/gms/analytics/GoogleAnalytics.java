// Stand-in for Google Analytics v4 (play-services-analytics), which can't be used here
// (served only at 8.4.0, which needs Play services internals that the other Play services jars
// lack): keeps the trackers that it makes and its dispatch period.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    public final List<Tracker> trackers = new ArrayList<>();
    public int localDispatchPeriodSeconds;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public void setLocalDispatchPeriod(int seconds) {
        localDispatchPeriodSeconds = seconds;
    }

    public synchronized Tracker newTracker(String trackingId) {
        Tracker tracker = new Tracker(trackingId);
        trackers.add(tracker);
        return tracker;
    }
}
