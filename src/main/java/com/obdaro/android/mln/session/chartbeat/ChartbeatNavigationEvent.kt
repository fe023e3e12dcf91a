package com.obdaro.android.mln.session.chartbeat

/**
 * An event that places a screen in the app's sections for Chartbeat; the front page has neither
 * name.
 */
interface ChartbeatNavigationEvent {
    val categoryName: String?
    val subcategoryName: String?
}
