/*
 * Collects key/value parameters for an event hit, starting from "t" = "event", through setters
 * that each return the builder so calls can chain; build() returns an immutable snapshot that
 * Tracker.send merges last.
 */
package com.ixrotor.android.mln.measurement

import com.google.common.collect.ImmutableMap
import timber.log.Timber

class EventBuilder {

  private val map = mutableMapOf<String, String>()

  init {
    set("t", "event")
  }

  fun setCategory(value: String): EventBuilder {
    map["ec"] = value
    return this
  }

  fun setAction(value: String): EventBuilder {
    map["ea"] = value
    return this
  }

  fun setLabel(value: String): EventBuilder {
    map["el"] = value
    return this
  }

  fun setValue(value: String): EventBuilder {
    map["ev"] = value
    return this
  }

  fun setNewSession(): EventBuilder {
    map["sc"] = "start"
    return this
  }

  fun setCustomDimension(index: Int, value: String) {
    map["cd$index"] = value
  }

  /**
   * Every "&" is stripped from the key, so "&ec" and "ec" name the same entry; a null key is only
   * logged, and the builder is returned unchanged.
   */
  operator fun set(key: String?, value: String): EventBuilder {
    if (key != null) {
      val parameter = key.replace("&", "")
      map[parameter] = value
    } else {
      Timber.d("EventBuilder.set() called with a null paramName.")
    }
    return this
  }

  fun build(): Map<String, String> {
    return ImmutableMap.copyOf(map)
  }
}
