package com.obdaro.android.mln.session.google

import com.google.common.base.Optional

/**
 * An event hit for the Google trackers; an absent value is sent as 0.
 */
interface GoogleAnalyticsEvent {
    val eventCategory: String
    val eventAction: String
    val eventLabel: String
    val eventValue: Optional<Long>
}
