package com.obdaro.android.mln.session.google

import com.google.common.base.Optional

/**
 * A screen view (and page view) for the Google trackers. Admin users get the admin names when they
 * are present. A missing page title is sent as the tracker's unknown page.
 */
interface GoogleAnalyticsScreen {
    val screenName: String
    val screenNameForAdmin: Optional<String>
    val pageName: String
    val pageNameForAdmin: Optional<String>
    val pageTitle: String?
}
