/*
 * Builds the parameter map for a page-view hit, starting from "t" = "pageview", through chained
 * setters; build() returns an immutable copy that Tracker.send applies over its defaults and
 * global values.
 */
package com.ixrotor.android.mln.measurement

import com.google.common.collect.ImmutableMap
import timber.log.Timber

class PageViewBuilder {
  companion object {
    const val UNKNOWN_PAGE = "Unknown_Page"
  }

  private val map = mutableMapOf<String, String>()

  init {
    set("t", "pageview")
  }

  /**
   * A null name removes any earlier "dl" entry rather than storing a placeholder, unlike
   * Tracker.setPage, which falls back to UNKNOWN_PAGE.
   */
  fun setPageName(pageName: String?): PageViewBuilder {
    if (pageName != null) {
      map["dl"] = pageName
    } else {
      map.remove("dl")
    }
    return this
  }

  fun setPageTitle(pageTitle: String?): PageViewBuilder {
    if (pageTitle != null) {
      map["dt"] = pageTitle
    } else {
      map.remove("dt")
    }
    return this
  }

  operator fun set(key: String?, value: String): PageViewBuilder {
    if (key != null) {
      val parameter = key.replace("&", "")
      map[parameter] = value
    } else {
      Timber.d("PageViewBuilder.set() called with a null paramName.")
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
