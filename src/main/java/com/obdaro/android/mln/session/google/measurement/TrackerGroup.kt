/*
 * Holds the tracker configurations read from JSON and turns them into live trackers that screen,
 * page and event hits are sent to. setupTrackers filters the configs by the user's sampling value
 * and replaces the tracker list. The track methods send one hit per current tracker, and all
 * access to that list goes through a single lock. EmptyTrackerGroup always reports empty and its
 * overrides do nothing.
 */
package com.obdaro.android.mln.session.google.measurement

import com.obdaro.android.mln.session.google.TrackerConfig
import com.google.common.collect.ImmutableList
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import com.ixrotor.android.mln.measurement.EventBuilder
import com.ixrotor.android.mln.measurement.GoogleAnalytics
import com.ixrotor.android.mln.measurement.PageViewBuilder
import com.ixrotor.android.mln.measurement.ScreenViewBuilder
import com.ixrotor.android.mln.measurement.Tracker

import timber.log.Timber

open class TrackerGroup {
    @Expose
    @SerializedName("trackers")
    var trackerConfigs: List<TrackerConfig> = emptyList()
        set(trackers) {
            // Stores an immutable copy, so later changes to the passed-in list do not reach the
            // group.
            field = ImmutableList.copyOf(trackers)
        }

    /**
     * Stays empty until setupTrackers runs, and this is what isEmpty reports to callers.
     */
    private var trackerList: List<Tracker> = emptyList()
    private val lock = Any()

    // weak reference to the current analytics instance
    private var analytics: GoogleAnalytics? by WeakRef<GoogleAnalytics>(null)

    open val isEmpty: Boolean
        get() = synchronized(lock) { trackerList.isEmpty() }


    /**
     * Each call discards the earlier trackers and builds a fresh list, so calling it twice creates
     * new trackers for the same ids.
     */
    open fun setupTrackers(instance: GoogleAnalytics, appName: String, appVersion: String, userSampleValue: Int, restart: Boolean) {
        Timber.d("Setup Trackers Called!")
        synchronized(lock) {
            if (instance != analytics) {
                analytics = instance
            }
            val builder = ImmutableList.builder<Tracker>()
            trackerConfigs.forEach {
                Timber.i("userRate < sampleRate : $userSampleValue < ${it.samplingRate}")
                // A config is used only when the user's value is below its rate. A value of 30
                // with rate 50 adds the tracker, while with rate 20 it is skipped.
                if (userSampleValue < it.samplingRate) {
                    val tracker = instance.newTracker(it.trackerId)
                    tracker.setAppName(appName)
                    tracker.setAppVersion(appVersion)
                    tracker.setUserAgent("android_user_agent")
                    tracker.setAnonymizeIp(true)
                    builder.add(tracker)
                    if (restart) {
                        // A screen view marked as a new session starts the session immediately.
                        // Without restart, the tracker is rebuilt without sending anything.
                        tracker.send(ScreenViewBuilder().setNewSession().build())
                        Timber.i("[Re]Starting new session on tracker %s for %s/%s", it.trackerId, appName, appVersion)
                    } else {
                        Timber.i("Restoring tracker %s for %s/%s", it.trackerId, appName, appVersion)
                    }
                } else {
                    Timber.i("not adding this tracker:{${it.trackerId}, ${it.samplingRate}}")
                }

            }
            trackerList = builder.build()
        }
    }

    open fun trackEvent(category: String, action: String, label: String, value: Long) {
        synchronized(lock) {
            trackerList.forEach {
                // A separate hit is built for each tracker, and the numeric value is sent as
                // decimal text, so 0 becomes "0".
                val builder = EventBuilder()
                builder.setCategory(category)
                builder.setAction(action)
                builder.setLabel(label)
                builder.setValue(value.toString())
                Timber.d("logging event($label)")
                it.send(builder.build())
            }
        }
    }

    open fun trackView(screenName: String) {
        synchronized(lock) {
            trackerList.forEach {
                Timber.d("logging screenview($screenName)")
                // The screen name is also set on the tracker itself, so later hits from that
                // tracker carry it too.
                it.setScreenName(screenName)
                it.send(ScreenViewBuilder().setScreenName(screenName).build())
            }
        }
    }

    open fun trackPage(pageName: String, pageTitle: String?) {
        synchronized(lock) {
            trackerList.forEach {
                Timber.d("logging pagename($pageName)($pageTitle)")
                // The page name and a possibly null title are stored on the tracker before the
                // page view hit is sent.
                it.setPage(pageName, pageTitle)
                it.send(PageViewBuilder().setPageName(pageName).setPageTitle(pageTitle).build())
            }
        }
    }

    /**
     * Used when the config has no valid tracker, so callers can skip work by checking isEmpty.
     */
    class EmptyTrackerGroup : TrackerGroup() {
        override val isEmpty: Boolean
            get() = true

        override fun setupTrackers(instance: GoogleAnalytics, appName: String, appVersion: String, userSampleValue: Int, restart: Boolean) {
        }

        override fun trackEvent(category: String, action: String, label: String, value: Long) {
        }

        override fun trackView(screenName: String) {
        }
    }
}
