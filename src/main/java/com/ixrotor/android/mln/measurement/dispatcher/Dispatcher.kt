package com.ixrotor.android.mln.measurement.dispatcher

import com.ixrotor.android.mln.measurement.register.HitDao
import timber.log.Timber
import java.io.IOException

/**
 * Sends the stored hits to the measurement server, at most twenty in one batch (one query string
 * a line), and deletes each batch once the server has taken it. A batch that fails stays stored
 * and goes with the next wake-up.
 */
class Dispatcher(private val service: GoogleAnalyticsService, private val hitDao: HitDao) {

  /**
   * Blocks until no hits are left or a batch fails; called off the main thread. One wake-up
   * sends at a time, so no hit goes out twice.
   */
  @Synchronized
  fun wakeUp() {
    while (hitDao.numberOfHits() > 0) {
      val hits = hitDao.nextTwenty()
      val sent = try {
        service.batch(hits.joinToString("\n") { it.queryParams }).execute().run {
          (body() ?: errorBody())?.close()
          isSuccessful
        }
      } catch (e: IOException) {
        Timber.w(e, "Sending %d hits failed", hits.size)
        false
      }
      if (!sent) return
      hits.forEach { hitDao.delete(it) }
    }
  }
}
