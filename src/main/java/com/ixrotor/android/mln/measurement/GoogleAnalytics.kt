/*
 * Keeps one process-wide instance that queues hits: addHit pushes each Hit into a relay, and the
 * relay's subscriber, on a new thread, inserts the hit through the register's hit DAO and then
 * wakes the dispatcher. Trackers made by newTracker share this instance and its globalValues.
 */
package com.ixrotor.android.mln.measurement

import android.content.Context
import com.jakewharton.rxrelay2.PublishRelay
import com.ixrotor.android.mln.measurement.dispatcher.Dispatcher
import com.ixrotor.android.mln.measurement.dispatcher.ServiceProvider
import com.ixrotor.android.mln.measurement.register.GAHitsRegister
import com.ixrotor.android.mln.measurement.register.Hit
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class GoogleAnalytics private constructor(private val context: Context) {
  companion object {
    private var googleAnalytics: GoogleAnalytics? = null
    private var dispatcher: Dispatcher? = null

    /**
     * If an instance is already cached it is returned, and any context passed in later is ignored;
     * otherwise a new one is built, the shared dispatcher is set and the instance is cached.
     */
    fun getInstance(context: Context): GoogleAnalytics {
      googleAnalytics?.let { return it }
      return GoogleAnalytics(context).apply {
        dispatcher = Dispatcher(
          ServiceProvider.service,
          GAHitsRegister.getInstance(context).hitDao()
        )
        googleAnalytics = this
      }
    }

    /**
     * Throws a NullPointerException unless getInstance has run first.
     */
    fun getInitializedInstance(): GoogleAnalytics = googleAnalytics!!
  }

  val globalValues = mutableMapOf<String, String>()

  private val relay: PublishRelay<Hit> = PublishRelay.create()
  private val register: GAHitsRegister = GAHitsRegister.getInstance(context)
  private val disposable: Disposable = relay
    .observeOn(Schedulers.newThread())
    .subscribe {
      register.hitDao().insert(it)
      dispatcher?.wakeUp()
    }

  fun newTracker(trackingId: String): Tracker = Tracker(context, trackingId, this)

  internal fun addHit(hit: Hit) = relay.accept(hit)
}
