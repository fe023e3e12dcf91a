/*
 * Feeds app events into a group of Google Analytics trackers built from a JSON config. The
 * constructor parses the config into a TrackerGroup. It falls back to an EmptyTrackerGroup when no
 * tracker has a non-blank id. attach and startSession both call setup, which builds the trackers,
 * and onEvent forwards screen and analytics events to the group. Until setup has run, the group
 * reports itself empty and events are dropped.
 */
package com.obdaro.android.mln.session.google.measurement

import android.content.Context

import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.application.Persistence
import com.obdaro.android.mln.session.ReadableSessionInfo
import com.obdaro.android.mln.session.events.BaseEventRecorder
import com.obdaro.android.mln.session.events.Event
import com.obdaro.android.mln.session.google.GoogleAnalyticsEvent
import com.obdaro.android.mln.session.google.GoogleAnalyticsScreen
import com.obdaro.android.tools.data.DataUtils
import com.ixrotor.android.mln.measurement.GoogleAnalytics

import timber.log.Timber

class GoogleMeasurementRecorder(configJson: String, private val mIsAdmin: Boolean) : BaseEventRecorder() {

    private var infomakerGA: GoogleAnalytics? = null
    private var trackerGroup: TrackerGroup? = null

    init {
        // A malformed config is rethrown as a RuntimeException, so construction fails rather than
        // producing a recorder.
        trackerGroup = try {
            DataUtils.gson().fromJson(configJson, TrackerGroup::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            throw RuntimeException(e)
        }
        trackerGroup?.apply {
            // Validity depends only on the ids. With two configs where one id is blank, size is 1
            // and the whole group is kept, blank entry included.
            val size = trackerConfigs.filter {
                it.trackerId?.isNotBlank() ?: false
            }.count()
            // if this is empty it means the config is bad so we should disable measurement
            if (size < 1) {
                Timber.d(" Found no valid trackers, preventing group start")
                trackerGroup = null
            }
        }

        // This runs both when parsing gives null and when the check above cleared the group, so
        // trackerGroup is never null afterwards.
        trackerGroup ?: run {
            Timber.d("Did not find any Google Analytics trackers.")
            trackerGroup = TrackerGroup.EmptyTrackerGroup()
        }
    }

    override fun attach(context: Context, appName: String, appVersion: String) {
        setup(context, appName, appVersion, false)
    }

    override fun startSession(context: Context, appName: String, appVersion: String, info: ReadableSessionInfo) {
        setup(context, appName, appVersion, true)
    }

    override fun onEvent(event: Event) {
        val group = trackerGroup ?: return
        if (group.isEmpty) return
        if (event is GoogleAnalyticsScreen) {
            var name = event.screenName
            var pageName = event.pageName
            // Admin users get the admin screen and page names, combined through or with the
            // regular ones.
            if (mIsAdmin) {
                name = event.screenNameForAdmin.or(name)
                pageName = event.pageNameForAdmin.or(pageName)
            }
            group.trackView(name)
            group.trackPage(pageName, event.pageTitle)
        }
        if (event is GoogleAnalyticsEvent) {
            group.trackEvent(event.eventCategory, event.eventAction, event.eventLabel, event.eventValue.or(0L))
        }
    }

    /**
     * restart is true only when called from startSession, which makes each tracker open a new
     * session. The analytics instance is fetched once from the application context and then
     * reused.
     */
    private fun setup(context: Context, appName: String, appVersion: String, restart: Boolean) {
        val applicationContext = context.applicationContext
        if (null == infomakerGA) {
            infomakerGA = GoogleAnalytics.getInstance(applicationContext)
        }
        val ga = infomakerGA
        val group: TrackerGroup? = trackerGroup
        if (null != ga && null != group) {
            group.setupTrackers(ga, appName, appVersion,
                    Persistence.getUserSamplingValue(MobileLocalNews.getSharedPreferences(context)), restart)
        }
    }
}
