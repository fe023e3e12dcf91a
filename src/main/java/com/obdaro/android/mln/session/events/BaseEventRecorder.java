package com.obdaro.android.mln.session.events;

import android.app.Activity;
import android.content.Context;

import com.obdaro.android.mln.session.ReadableSessionInfo;

import org.jetbrains.annotations.NotNull;

/**
 * One analytics service. MLNSession calls attach and then startSession once the settings are
 * loaded, hands it every recorded event and forwards the application's activity callbacks.
 * Every step does nothing unless a recorder overrides it.
 * <p>
 * Java, so that Kotlin recorders may take {@code info} as nullable or not.
 */
public abstract class BaseEventRecorder {

    public void attach(@NotNull Context context, @NotNull String appName, @NotNull String appVersion) {
    }

    public void startSession(@NotNull Context context, @NotNull String appName, @NotNull String appVersion,
                             ReadableSessionInfo info) {
    }

    public void onEvent(@NotNull Event event) {
    }

    public void onActivityCreated(@NotNull Activity activity) {
    }

    public void onActivityStarted(@NotNull Activity activity) {
    }

    public void onActivityResumed(@NotNull Activity activity) {
    }

    public void onActivityPaused(@NotNull Activity activity) {
    }

    public void onActivityStopped(@NotNull Activity activity) {
    }

    public void onActivityDestroyed(@NotNull Activity activity) {
    }
}
