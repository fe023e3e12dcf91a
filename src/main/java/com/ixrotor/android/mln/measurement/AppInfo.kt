package com.ixrotor.android.mln.measurement

import android.content.Context
import android.util.DisplayMetrics
import android.view.WindowManager
import java.util.Locale

/**
 * The version name from the package's manifest ("av"), empty when it has none.
 */
fun getAppVersion(context: Context): String =
  context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""

/**
 * The application's label ("an").
 */
fun getAppName(context: Context): String =
  context.applicationInfo.loadLabel(context.packageManager).toString()

/**
 * The first locale of the current configuration ("ul").
 */
fun Context.getCurrentLocale(): Locale = resources.configuration.locales[0]

/**
 * The screen's size in dp, width by height, e.g. "360x640" ("sr").
 */
fun getDpResolution(windowManager: WindowManager): String {
  val metrics = DisplayMetrics()
  @Suppress("DEPRECATION")
  windowManager.defaultDisplay.getMetrics(metrics)
  return "${(metrics.widthPixels / metrics.density).toInt()}x${(metrics.heightPixels / metrics.density).toInt()}"
}
