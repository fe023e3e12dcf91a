package com.obdaro.android.tools.rx

import rx.Observable
import rx.subjects.PublishSubject

/**
 * A named hot bus: every value sent goes to each current subscriber.
 */
class RxBus<T> private constructor(private val name: String) {
    private val subject = PublishSubject.create<T>().toSerialized()

    fun send(value: T) = subject.onNext(value)

    fun asObservable(): Observable<T> = subject.asObservable()

    override fun toString() = "RxBus($name)"

    companion object {
        @JvmStatic
        fun <T> publishBus(name: String): RxBus<T> = RxBus(name)
    }
}
