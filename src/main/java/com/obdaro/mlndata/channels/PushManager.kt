package com.obdaro.mlndata.channels

import com.obdaro.android.mln.content.data.PushMessage
import com.obdaro.mlndata.channels.topics.TopicChannel
import com.obdaro.mlndata.channels.users.UserChannel
import com.obdaro.mlndata.channels.utils.JsonRepo
import com.obdaro.mlndata.channels.weather.WeatherContentChannel
import rx.Observable
import rx.subjects.PublishSubject

/**
 * The push state and the topic, user and weather channels, kept in their repos; incoming push
 * messages pass through here to [messages].
 */
class PushManager(
    private val stateRepo: JsonRepo<State>,
    private val topicRepo: JsonRepo<List<TopicChannel>>,
    private val userTopicRepo: JsonRepo<List<UserChannel>>,
    weatherRepo: JsonRepo<List<UserChannel>>
) {
    class State(val pushEnabled: Boolean)

    private val messageSubject = PublishSubject.create<PushMessage>()
    private var lastMessage: PushMessage? = null

    var isPushEnabled: Boolean
        get() = stateRepo.load()?.pushEnabled ?: false
        set(value) = stateRepo.save(State(value))

    /** The push topics offered to the user. */
    val topics: List<TopicChannel>
        get() = topicRepo.load() ?: emptyList()

    /** The topics the user has subscribed to. */
    val userChannels: List<UserChannel>
        get() = userTopicRepo.load() ?: emptyList()

    val weatherManager = ChannelManager(
        weatherRepo, WeatherContentChannel::fromUserChannel, WeatherContentChannel::toUserChannel
    )

    val messages: Observable<PushMessage> = messageSubject.asObservable()

    fun onPushReceived(message: PushMessage) {
        lastMessage = message
        messageSubject.onNext(message)
    }

    fun getLastMessage(): PushMessage? = lastMessage
}
