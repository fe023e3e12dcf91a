/*
 * Records how the app was opened and hands the destination back to Firebase through getOpenToName.
 * Three static factories cover a push URL, a launcher start into a root category and a launcher
 * start onto the front page, and each passes an origin and a destination to the generic base
 * event.
 */
package com.obdaro.android.mln.session.events.generic;

import com.obdaro.android.mln.session.firebase.FirebaseEvents;

import org.jetbrains.annotations.NotNull;
import org.threeten.bp.Instant;

public class AppOpenEvent extends GenericRecordableEvent implements FirebaseEvents.AppOpen {
    private String destination;
    private String originAction;

    /**
     * Private, so every instance comes from one of the factories below, which fix the origin to
     * "Push" or "Launcher".
     */
    private AppOpenEvent(Instant instant, String originAction, String destination) {
        super(instant, "App Open", originAction, destination);
        this.destination = destination;
        this.originAction = originAction;
    }

    @NotNull
    @Override
    public String getOpenToName() {
        return destination;
    }


    public static AppOpenEvent fromPush(Instant instant, String url) {
        return new AppOpenEvent(instant, "Push", url);
    }

    public static AppOpenEvent fromLauncherToCategory(Instant instant, String cat) {
        // The category name is prefixed, so "Sports" becomes "Root Category: Sports".
        return new AppOpenEvent(instant, "Launcher", "Root Category: " + cat);
    }

    public static AppOpenEvent fromLauncherToFrontPage(Instant instant) {
        return new AppOpenEvent(instant, "Launcher", "Front Page");
    }
}
