package com.obdaro.android.mln.session.quantcast.analytics;

/**
 * An event that Quantcast logs under its navigation context string.
 */
public interface QuantcastEvent {
    String getNavigationContextString();
}
