// Stand-in for Google Analytics v4's Tracker (play-services-analytics): keeps the values set on it
// and records each hit that it is sent, with those values under the hit's own parameters.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Tracker {
    public final String trackingId;
    public final Map<String, String> values = new TreeMap<>();
    public final List<Map<String, String>> hits = new ArrayList<>();

    Tracker(String trackingId) {
        this.trackingId = trackingId;
        values.put("tid", trackingId);
    }

    public void setAppName(String appName) {
        values.put("an", appName);
    }

    public void setAppVersion(String appVersion) {
        values.put("av", appVersion);
    }

    public void setAnonymizeIp(boolean anonymize) {
        values.put("aip", anonymize ? "1" : "0");
    }

    public void setSampleRate(double percent) {
        values.put("sf", Double.toString(percent));
    }

    public void setScreenName(String screenName) {
        values.put("cd", screenName);
    }

    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new TreeMap<>(values);
        hit.putAll(params);
        hits.add(hit);
    }
}
