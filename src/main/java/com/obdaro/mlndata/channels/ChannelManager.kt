package com.obdaro.mlndata.channels

import com.obdaro.mlndata.channels.users.UserChannel
import com.obdaro.mlndata.channels.utils.JsonRepo
import rx.Observable
import rx.subjects.PublishSubject

/** The channels the user has chosen, the latest first, kept in [repo] as [UserChannel]s. */
class ChannelManager<T>(
    private val repo: JsonRepo<List<UserChannel>>,
    private val fromUserChannel: (UserChannel) -> T,
    private val toUserChannel: (T) -> UserChannel
) {
    class UserSubscription<T>(val id: String, val channel: T)

    private val changes = PublishSubject.create<T>()

    /** Each channel that [setUserChannel] makes the user's. */
    val userChannelChanges: Observable<T> = changes.asObservable()

    /** The channel the user chose last, if any. */
    val userChannel: UserSubscription<T>?
        get() = stored().firstOrNull()?.let(::subscription)

    fun getSubscription(id: String): UserSubscription<T>? = stored().firstOrNull { it.id == id }?.let(::subscription)

    /** Makes [channel] the user's channel, subscribing to it if needed. */
    fun setUserChannel(channel: T) {
        val chosen = toUserChannel(channel)
        repo.save(listOf(chosen) + stored().filter { it.id != chosen.id })
        changes.onNext(channel)
    }

    private fun stored() = repo.load() ?: emptyList()

    private fun subscription(channel: UserChannel) = UserSubscription(channel.id, fromUserChannel(channel))
}
