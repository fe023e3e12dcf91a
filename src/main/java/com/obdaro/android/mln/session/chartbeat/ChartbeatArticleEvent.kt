package com.obdaro.android.mln.session.chartbeat

/**
 * An event that describes an article for Chartbeat.
 */
interface ChartbeatArticleEvent {
    val link: String?
    val title: String?
    val author: String?
    val section: String?
}
