package com.obdaro.android.mln.session.events

import org.threeten.bp.Instant

/**
 * An event stamped with the time it happened.
 */
abstract class BaseEvent(val timestamp: Instant) : Event
