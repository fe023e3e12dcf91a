package com.obdaro.android.mln.session.events

/**
 * Anything that MLNSession.recordEvent hands to the recorders. Each recorder picks out the events
 * that implement the interfaces it knows and ignores the rest.
 */
interface Event
