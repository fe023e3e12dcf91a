package com.obdaro.android.mln.app.injection

import android.content.Context
import com.google.common.base.Optional
import com.obdaro.android.mln.app.ui.stream.pushtopic.PushTopicData
import com.obdaro.android.mln.push.ChannelRepos
import com.obdaro.android.mln.push.PushUtils
import com.obdaro.mlndata.channels.PushManager
import timber.log.Timber

/** Push for one app id: its [PushManager] over that app's stored channels, and the push token. */
class PushModule(context: Context, appId: String) {
    private val pushManager: PushManager
    private var fcmPushToken: String? = null

    init {
        val repos = ChannelRepos(appId)
        pushManager = PushManager(
            repos.stateRepo(context),
            repos.topicRepo(context),
            repos.userTopicRepo(context),
            repos.weatherRepo(context)
        )
        PushUtils.getInstanceId(context).subscribe(
            { token -> fcmPushToken = token },
            { error -> Timber.w(error, "No push token") }
        )
    }

    fun getPushManager(): PushManager = pushManager

    fun getFcmPushToken(): Optional<String> = Optional.fromNullable(fcmPushToken)

    /** The push topics, only those the user has subscribed to when [subscribedOnly]. */
    fun getTopicList(subscribedOnly: Boolean): List<PushTopicData> {
        val subscribed = pushManager.userChannels.map { it.id }.toSet()
        return pushManager.topics
            .filter { !subscribedOnly || it.id in subscribed }
            .map { PushTopicData(it.id, it.name) }
    }
}
