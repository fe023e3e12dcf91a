// Stand-in for Firebase Analytics (firebase-analytics), which can't run here (without
// Play services it disables itself): one instance per application that keeps what it is given.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private final Context context;
    public final Map<String, String> userProperties = new HashMap<>();
    public final List<Pair<String, Bundle>> events = new ArrayList<>();
    public long sessionTimeoutMillis;
    public String currentScreen;

    private FirebaseAnalytics(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        Context app = context.getApplicationContext();
        // A new application context gets a fresh, empty instance here, while the SDK keeps one
        // instance per process.
        if (instance == null || instance.context != app) {
            instance = new FirebaseAnalytics(app);
        }
        return instance;
    }

    public void setUserProperty(String name, String value) {
        userProperties.put(name, value);
    }

    public void setSessionTimeoutDuration(long millis) {
        sessionTimeoutMillis = millis;
    }

    /**
     * Only the name is kept, while the SDK also takes the screen class from the activity or the
     * override.
     */
    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        currentScreen = screenName;
    }

    public void logEvent(String name, Bundle params) {
        events.add(Pair.create(name, params));
    }

    public static class Event {
        public static final String APP_OPEN = "app_open";
        public static final String JOIN_GROUP = "join_group";
        public static final String SELECT_CONTENT = "select_content";
        public static final String SHARE = "share";
        public static final String VIEW_ITEM = "view_item";
    }

    public static class Param {
        public static final String CONTENT_TYPE = "content_type";
        public static final String GROUP_ID = "group_id";
        public static final String ITEM_CATEGORY = "item_category";
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
        public static final String METHOD = "method";
    }
}
