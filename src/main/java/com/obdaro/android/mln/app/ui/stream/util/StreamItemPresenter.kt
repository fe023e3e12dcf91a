package com.obdaro.android.mln.app.ui.stream.util

import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import com.ixrotor.android.mln.streams.adapter.ListPresenter
import com.ixrotor.android.mln.streams.adapter.preparable.Preparable
import rx.Observable
import rx.Single
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import timber.log.Timber

/**
 * Presents one home stream item whose view shows the item's data itself. With a loader, the
 * data is filled in from [load] when prepared, and again on every value of [refreshes] (one that
 * comes while no view is attached, on the next attach); the view is shown the data afresh each time.
 */
open class StreamItemPresenter<D, V : StreamItemPresenter.View<D>>(
    private val data: D,
    private val viewType: Class<V>
) : ListPresenter<V> {

    protected var view: V? by WeakRef(null)

    override fun getViewType(): Class<V> = viewType

    override fun attachView(view: V) {
        this.view = view
        view.show(data)
    }

    override fun detach() {
        view = null
    }

    interface View<D> {
        fun show(data: D)
    }

    class Loading<D, V : View<D>, T>(
        private val data: D,
        viewType: Class<V>,
        private val load: () -> Single<T>,
        private val apply: (D, T) -> Unit,
        private val refreshes: Observable<*> = Observable.never<Any>()
    ) : StreamItemPresenter<D, V>(data, viewType), Preparable {
        private var loading: Subscription? = null
        private var refreshing: Subscription? = null
        private var missedRefresh = false

        init {
            awaitRefresh()
        }

        override fun attachView(view: V) {
            super.attachView(view)
            refreshing?.unsubscribe()
            refreshing = refreshes.subscribe { reload(null) }
            if (missedRefresh) reload(null)
            missedRefresh = false
        }

        // Detaching cancels the load in flight; the adapter prepares again on the next bind.
        override fun detach() {
            super.detach()
            refreshing?.unsubscribe()
            awaitRefresh()
            cancelPrepare()
        }

        // While no view is attached, a refresh is noted and loaded on the next attach.
        private fun awaitRefresh() {
            refreshing = refreshes.first().subscribe { missedRefresh = true }
        }

        override fun prepare(listener: Preparable.PrepListener) = reload(listener)

        override fun cancelPrepare() {
            loading?.unsubscribe()
        }

        private fun reload(listener: Preparable.PrepListener?) {
            loading?.unsubscribe()
            loading = load().observeOn(AndroidSchedulers.mainThread()).subscribe({
                apply(data, it)
                view?.show(data)
                listener?.onPrepComplete()
            }, {
                Timber.w(it, "Stream item load failed")
                listener?.onPrepComplete()
            })
        }
    }
}
