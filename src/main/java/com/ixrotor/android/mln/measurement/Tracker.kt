/*
 * Assembles and queues one hit per send call. App and device fields are read once at construction.
 * Each send then layers defaults, the owning GoogleAnalytics instance's shared globalValues and
 * the caller's attributes, encodes them as a sorted query string and passes it to addHit. The
 * global setters write into that shared map, so they change later hits from every tracker of that
 * instance.
 */
package com.ixrotor.android.mln.measurement

import android.content.Context
import android.net.Uri
import android.view.WindowManager
import com.ixrotor.android.mln.measurement.register.Hit
import timber.log.Timber
import java.util.UUID

class Tracker internal constructor(
  context: Context,
  private val trackingId: String,
  private val googleAnalytics: GoogleAnalytics
) {
  /**
   * When set, this replaces the stored default client id in every later hit; null falls back to
   * the default.
   */
  var clientId: String? = null
  private val defaultClientId: String
  private val windowManager: WindowManager
  private val appIdentifier: String
  private var appName: String
  private var appVersion: String
  private var dataSource: String
  val userLanguage: String

  init {
    windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    appIdentifier = context.packageName
    appVersion = getAppVersion(context)
    appName = getAppName(context)
    dataSource = "app_android"
    val preferences = context.getSharedPreferences("GA-Tracker-$trackingId", Context.MODE_PRIVATE)
    // The id is kept per tracking id in private preferences, so it survives restarts; on first run
    // a random UUID is generated and saved asynchronously with apply().
    defaultClientId = preferences.getString("defaultClientId", null) ?: UUID.randomUUID().toString().apply {
      preferences.edit().putString("defaultClientId", this).apply()
    }
    userLanguage = context.getCurrentLocale().language
  }

  fun setAppName(newName: String) {
    appName = newName
  }

  fun setAppVersion(version: String) {
    appVersion = version
  }

  fun setDataSource(sourceName: String) {
    dataSource = sourceName
  }

  fun setAnonymizeIp(shouldEnable: Boolean) {
    if (shouldEnable) {
      googleAnalytics.globalValues["aip"] = "1"
    } else {
      googleAnalytics.globalValues.remove("aip")
    }
  }

  fun setUserAgent(customUserAgent: String?) {
    if (customUserAgent != null) {
      googleAnalytics.globalValues["ua"] = customUserAgent
    } else {
      googleAnalytics.globalValues.remove("ua")
    }
  }

  fun setScreenName(screenName: String?) {
    val screen = screenName ?: ScreenViewBuilder.UNKNOWN_SCREEN
    googleAnalytics.globalValues["cd"] = screen
  }

  fun setPage(pageName: String?, pageTitle: String?) {
    val page = pageName ?: PageViewBuilder.UNKNOWN_PAGE
    val title = pageTitle ?: PageViewBuilder.UNKNOWN_PAGE
    googleAnalytics.globalValues["dl"] = page
    googleAnalytics.globalValues["dt"] = title
  }

  fun send(attributes: Map<String, String>) {
    val map = mutableMapOf<String, String>()
    map["aid"] = appIdentifier
    map["an"] = appName
    map["av"] = appVersion
    map["cid"] = clientId ?: defaultClientId
    map["ds"] = dataSource
    map["sr"] = getDpResolution(windowManager)
    map["t"] = "event"
    map["ul"] = userLanguage
    map["v"] = "1"
    map["tid"] = trackingId
    // Order decides precedence: global values override the defaults, and attributes override both,
    // so a builder's "t" = "screenview" replaces the "event" set above.
    map.putAll(googleAnalytics.globalValues)
    map.putAll(attributes)
    val encoded = map.toParams()
    Timber.d("Registering: $encoded")
    googleAnalytics.addHit(Hit(encoded))
  }

  private fun Map<String, String>.toParams(): String {
    val sortedKeys = keys.sorted()
    return StringBuilder().apply {
      for (key in sortedKeys) {
        append(Uri.encode(key))
        append("=")
        append(Uri.encode(this@toParams[key]))
        // Keys are distinct, so lastIndexOf gives the key's position, and the separator is skipped
        // only after the last key; for example, {v=1, aid=x} becomes "aid=x&v=1".
        if (sortedKeys.lastIndexOf(key) < sortedKeys.lastIndex) {
          append("&")
        }
      }
    }.toString()
  }
}
