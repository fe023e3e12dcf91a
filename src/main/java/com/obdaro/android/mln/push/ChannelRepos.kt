/*
 * Creates JSON-backed repositories for push channel data, each a SharedPrefJsonRepo built from the
 * ChannelUtils Gson plus a store name and a key. The topic, user-topic and state repos share
 * REPO_NAME and append the app id to their key, so each app id gets its own entry. The weather
 * repo uses its own store name and a fixed key. Every factory logs the app id it was asked for.
 */
package com.obdaro.android.mln.push

import android.content.Context
import com.obdaro.mlndata.channels.PushManager
import com.obdaro.mlndata.channels.topics.TopicChannel
import com.obdaro.mlndata.channels.users.UserChannel
import com.obdaro.mlndata.channels.utils.ChannelUtils
import com.obdaro.mlndata.channels.utils.JsonRepo
import timber.log.Timber

class ChannelRepos constructor(val buildAppId: String) {
    private val REPO_NAME = "com.obdaro.android.mln.ChannelRepos.DEFAULT_REPOS"

    private val MAIN_JSON_REPO_KEY = "MAIN_STORE"

    private val TOPIC_JSON_REPO_KEY = "TOPIC_STORE"

    private val USER_TOPIC_JSON_REPO_KEY = "USER_TOPIC_STORE"

    private val WEATHER_REPO = "ApplicationUserChannelStore.SHARED_PREFS_KEY"

    private val WEATHER_JSON_REPO_KEY = "ApplicationUserChannelStore.PREFS_CHANNEL_LIST"

    fun topicRepo(context: Context, appId: String = buildAppId): JsonRepo<List<TopicChannel>> {
        Timber.v("building topic repo for app:$appId")
        // With appId "abc" the key becomes "TOPIC_STOREabc", and when no appId is passed it
        // defaults to buildAppId.
        return SharedPrefJsonRepo(ChannelUtils.gson(), TopicChannel.LIST_TYPE, context, REPO_NAME, TOPIC_JSON_REPO_KEY + appId)
    }

    fun userTopicRepo(context: Context, appId: String = buildAppId): JsonRepo<List<UserChannel>> {
        Timber.v("building user topic repo for app:$appId")
        return SharedPrefJsonRepo(ChannelUtils.gson(), UserChannel.LIST_TYPE, context, REPO_NAME, USER_TOPIC_JSON_REPO_KEY + appId)
    }

    fun weatherRepo(context: Context, appId: String = buildAppId): JsonRepo<List<UserChannel>> {
        Timber.v("building weather repo for app:$appId")
        // The key ignores appId, so every app id reads and writes the same weather list.
        return SharedPrefJsonRepo(ChannelUtils.gson(), UserChannel.LIST_TYPE, context, WEATHER_REPO, WEATHER_JSON_REPO_KEY)
    }

    fun stateRepo(context: Context, appId: String = buildAppId): JsonRepo<PushManager.State> {
        Timber.v("building state repo for app:$appId")
        return SharedPrefJsonRepo(ChannelUtils.gson(), PushManager.State::class.java, context, REPO_NAME, MAIN_JSON_REPO_KEY + appId)
    }
}
