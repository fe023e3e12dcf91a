/*
 * Forwards push messages from the PushManager to one receiver at a time. Starting again first ends
 * the earlier subscription, so a receiver is never left attached once another replaces it.
 */
package com.obdaro.android.mln.app.interactor

import com.obdaro.android.mln.content.data.PushMessage
import com.obdaro.mlndata.channels.PushManager
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

interface PushNotificationInteractor {
    /** Hands every new push message to [receiver], on the main thread, until [endMonitoring]. */
    fun monitorAlerts(receiver: Receiver)

    fun endMonitoring()

    interface Receiver {
        fun onNewPush(message: PushMessage)
    }

    class Impl(private val pushManager: PushManager) : PushNotificationInteractor {
        private var subscription: Subscription? = null

        override fun monitorAlerts(receiver: Receiver) {
            // Ending first keeps at most one subscription, so a second call replaces the receiver
            // instead of adding one.
            endMonitoring()
            subscription = pushManager.messages
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { receiver.onNewPush(it) }
        }

        override fun endMonitoring() {
            subscription?.unsubscribe()
            subscription = null
        }
    }
}
