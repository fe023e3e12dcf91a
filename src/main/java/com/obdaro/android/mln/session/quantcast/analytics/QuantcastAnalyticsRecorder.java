/*
 * Reports activity lifecycle and navigation events to Quantcast measurement. Each started Activity
 * opens a measurement with the API key and network code, and each stopped one closes it. Events
 * that implement QuantcastEvent are logged by their navigation context string, and all other
 * events are ignored.
 */
package com.obdaro.android.mln.session.quantcast.analytics;

import android.app.Activity;

import com.obdaro.android.mln.session.events.BaseEventRecorder;
import com.obdaro.android.mln.session.events.Event;
import com.quantcast.measurement.service.QCNetworkMeasurement;

import org.jetbrains.annotations.NotNull;

import timber.log.Timber;

public class QuantcastAnalyticsRecorder extends BaseEventRecorder {
    private String mApiKey;
    private final String mNetworkCode = "QUANTCAST_NETWORK_CODE";

    public QuantcastAnalyticsRecorder(String apiKey) {
        mApiKey = apiKey;
        Timber.d("Quantcast is setup.");
    }

    @Override
    public void onActivityStarted(@NotNull Activity activity) {
        // The base recorder's lifecycle handling runs before the Quantcast call.
        super.onActivityStarted(activity);
        Timber.d("onActivityStarted: " +activity.toString());
        QCNetworkMeasurement.activityStart(activity, mApiKey, mNetworkCode, null, null, null, false);
    }

    @Override
    public void onActivityStopped(@NotNull Activity activity) {
        super.onActivityStopped(activity);
        Timber.d( "onActivityStopped: " + activity.toString());
        // Unlike activityStart, the stop call is not passed the Activity or the key.
        QCNetworkMeasurement.activityStop(null, null);
    }

    @Override
    public void onEvent(@NotNull Event event) {
        if (event instanceof QuantcastEvent) {
            QuantcastEvent quantcastEvent = (QuantcastEvent) event;
            Timber.d("onEvent: " + event.toString());
            QCNetworkMeasurement.logEvent(quantcastEvent.getNavigationContextString(), null, null);
        }
    }
}
