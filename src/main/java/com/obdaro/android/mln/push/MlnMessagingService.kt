package com.obdaro.android.mln.push

import android.os.Handler
import android.os.Looper
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.content.data.PushMessage

/**
 * Where Firebase Cloud Messaging delivers the app's push messages: each one with a text, from its
 * notification body or else its data, goes to the PushManager on the main thread.
 */
class MlnMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(message: RemoteMessage) {
        val text = message.notification?.body ?: message.data[DATA_TEXT] ?: return
        val push = PushMessage(message.messageId.orEmpty(), text)
        Handler(Looper.getMainLooper()).post { MobileLocalNews.getPushModule().getPushManager().onPushReceived(push) }
    }

    companion object {
        const val DATA_TEXT = "text"
    }
}
