/*
 * Builds the parameter map for a screen-view hit, starting from "t" = "screenview"; the setters
 * chain, and build() returns an immutable copy.
 */
package com.ixrotor.android.mln.measurement

import com.google.common.collect.ImmutableMap
import timber.log.Timber

class ScreenViewBuilder {
  companion object {
    const val UNKNOWN_SCREEN = "Unknown_Screen"
  }

  private val map = mutableMapOf<String, String>()

  init {
    set("t", "screenview")
  }

  fun setNewSession(): ScreenViewBuilder {
    map["sc"] = "start"
    return this
  }

  /**
   * The name goes under plain "cd", while setCustomDimension(2, ...) writes "cd2", so the two
   * never collide; a null name removes the entry and logs that the hit will be invalid.
   */
  fun setScreenName(screenName: String?): ScreenViewBuilder {
    if (screenName != null) {
      map["cd"] = screenName
    } else {
      Timber.d("ScreenViewBuilder.setScreenName() called with null. this hit will be invalid")
      map.remove("cd")
    }
    return this
  }

  operator fun set(key: String?, value: String): ScreenViewBuilder {
    if (key != null) {
      val parameter = key.replace("&", "")
      map[parameter] = value
    } else {
      Timber.d("ScreenViewBuilder.set() called with a null paramName.")
    }
    return this
  }

  fun build(): Map<String, String> {
    return ImmutableMap.copyOf(map)
  }

  fun setCustomDimension(index: Int, value: String) {
    map["cd$index"] = value
  }
}
