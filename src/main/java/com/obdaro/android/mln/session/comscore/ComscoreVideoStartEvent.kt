/*
 * Start event carrying the ad/content type and the field map, which the listener compares to
 * detect a change and the recorder passes to Comscore.
 */
package com.obdaro.android.mln.session.comscore

import com.obdaro.android.mln.session.events.BaseEvent
import org.threeten.bp.Instant

interface ComscoreVideoStartEvent {
    val type: ComscoreEventRecorder.ComscoreContentType
    val data: Map<String, String>

    /**
     * Both properties return the constructor values unchanged.
     */
    class Impl(timestamp: Instant, val contentType: ComscoreEventRecorder.ComscoreContentType, val dataMap: Map<String, String>) : BaseEvent(timestamp), ComscoreVideoStartEvent {
        override val type: ComscoreEventRecorder.ComscoreContentType
            get() = contentType

        override val data: Map<String, String>
            get() = dataMap
    }
}
