/*
 * Records a tap on the weather widget using a fixed navigation category, action and label. For
 * Firebase it reports selecting content of type WEATHER with the constant id "weather", and it
 * stores nothing beyond what the base event receives.
 */
package com.obdaro.android.mln.session.events.generic;

import com.obdaro.android.mln.session.firebase.FirebaseEvents;

import org.jetbrains.annotations.NotNull;
import org.threeten.bp.Instant;

public class WeatherWidgetClickEvent extends GenericRecordableEvent implements FirebaseEvents.SelectContent {
    public WeatherWidgetClickEvent(Instant instant) {
        super(instant, "Navigation", "Weather Widget Clicked", "User Click");
    }

    @NotNull
    @Override
    public Type getContentType() {
        return Type.WEATHER;
    }

    @NotNull
    @Override
    public String getContentId() {
        return "weather";
    }
}
