package com.obdaro.android.mln.session.events.generic

import com.google.common.base.Optional
import com.obdaro.android.mln.session.events.BaseEvent
import com.obdaro.android.mln.session.google.GoogleAnalyticsEvent
import org.threeten.bp.Instant

/**
 * An event that is recorded as its category, action and label, with no value.
 */
open class GenericRecordableEvent(
    timestamp: Instant,
    override val eventCategory: String,
    override val eventAction: String,
    override val eventLabel: String
) : BaseEvent(timestamp), GoogleAnalyticsEvent {
    override val eventValue: Optional<Long>
        get() = Optional.absent()
}
