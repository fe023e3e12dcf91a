/*
 * Stop event carrying only a timestamp; its class alone ends the current Comscore playback part.
 */
package com.obdaro.android.mln.session.comscore

import com.obdaro.android.mln.session.events.BaseEvent
import org.threeten.bp.Instant

interface ComscoreVideoStopEvent {

    class Impl(timestamp: Instant) : BaseEvent(timestamp), ComscoreVideoStopEvent
}
