// Stand-in for comScore's Analytics (com.comscore android-analytics 5.x, not served; 6.x's native
// library is built for Android and does not load on a desktop JVM): keeps the clients, whether it
// was started, and the foreground notices.
package com.comscore;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Analytics {
    private static final Configuration configuration = new Configuration();
    public static Context startedWith;
    /** "enter" and "exit", in the order given. */
    public static final List<String> foregroundNotices = new ArrayList<>();

    public static Configuration getConfiguration() {
        return configuration;
    }

    public static void start(Context context) {
        startedWith = context;
    }

    public static void notifyEnterForeground() {
        foregroundNotices.add("enter");
    }

    public static void notifyExitForeground() {
        foregroundNotices.add("exit");
    }

    public static class Configuration {
        public final List<PublisherConfiguration> clients = new ArrayList<>();

        public void addClient(PublisherConfiguration client) {
            clients.add(client);
        }
    }
}
