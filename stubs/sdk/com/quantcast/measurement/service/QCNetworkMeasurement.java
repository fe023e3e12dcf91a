// Stand-in for Quantcast's measurement SDK (not served under any name): counts the activities
// being measured, issues a session id while any is, and records the events logged.
package com.quantcast.measurement.service;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class QCNetworkMeasurement {
    public static final List<String> events = new ArrayList<>();
    public static int activeActivities;
    public static String apiKey;
    public static String networkCode;
    public static String sessionId;

    public static synchronized String activityStart(Activity activity, String apiKey, String networkCode,
                                                    String userId, String[] appLabels, String[] networkLabels,
                                                    boolean directedAtKids) {
        QCNetworkMeasurement.apiKey = apiKey;
        QCNetworkMeasurement.networkCode = networkCode;
        if (activeActivities++ == 0) {
            sessionId = UUID.randomUUID().toString();
        }
        return sessionId;
    }

    public static synchronized void activityStop(String[] appLabels, String[] networkLabels) {
        if (activeActivities > 0 && --activeActivities == 0) {
            sessionId = null;
        }
    }

    public static synchronized void logEvent(String name, String[] appLabels, String[] networkLabels) {
        events.add(name);
    }
}
