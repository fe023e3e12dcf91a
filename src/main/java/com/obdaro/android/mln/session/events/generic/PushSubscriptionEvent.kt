/*
 * Reports a push channel subscription change as an Application event labelled like "news : true",
 * and to Firebase as joining or leaving that channel's group.
 */
package com.obdaro.android.mln.session.events.generic

import com.obdaro.android.mln.session.firebase.FirebaseEvents
import org.threeten.bp.Instant

class PushSubscriptionEvent(timeStamp: Instant, channelId: String, isSubscribed: Boolean)
    : GenericRecordableEvent(
    timeStamp,
    "Application",
    "Push Subscription",
    "$channelId : $isSubscribed"),
        FirebaseEvents.ChangeGroup {
    override val group: String = channelId
    override val isJoining: Boolean = isSubscribed
}
