/*
 * Keeps the recorders and the activity lifecycle in step. init registers the single session for
 * the application's activity callbacks and stores it for getExistingInstance. start builds the
 * recorders from the settings, and from then on recordEvent and each callback reach every recorder
 * in list order. The activities map is kept up to date from init on, even before start, so start
 * can replay the created, started and resumed states to recorders that arrive late. EventFactory
 * stamps events with the current time for callers to pass to recordEvent.
 */
package com.obdaro.android.mln.session

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.ixrotor.android.mln.measurement.dispatcher.ServiceProvider
import com.ixrotor.android.mln.measurement.getAppName
import com.ixrotor.android.mln.measurement.getAppVersion
import com.obdaro.android.mln.kotlin.getSetting
import com.obdaro.android.mln.session.comscore.ComscoreEventRecorder
import com.obdaro.android.mln.session.comscore.ComscoreVideoStartEvent
import com.obdaro.android.mln.session.comscore.ComscoreVideoStopEvent
import com.obdaro.android.mln.session.events.BaseEventRecorder
import com.obdaro.android.mln.session.events.Event
import com.obdaro.android.mln.session.events.generic.CategoryOpenEvent
import com.obdaro.android.mln.session.events.generic.MediaViewEvent
import com.obdaro.android.mln.session.events.generic.PushOptEvent
import com.obdaro.android.mln.session.firebase.FirebaseAnalyticsRecorder
import com.obdaro.android.mln.session.google.analytics.GoogleAnalyticsRecorder
import com.obdaro.android.mln.session.google.measurement.GoogleMeasurementRecorder
import com.obdaro.android.mln.session.quantcast.analytics.QuantcastAnalyticsRecorder
import com.obdaro.mlndata.content.Category
import com.obdaro.mlndata.content.SettingRetriever
import com.obdaro.mlndata.content.impl.MediaItem
import org.threeten.bp.Instant

/**
 * The app's one analytics session. Events and the application's activity callbacks go to every
 * recorder; the recorders exist from start on, so events before it are not recorded, and the
 * activities already live then are replayed to them as far as each has come.
 */
class MLNSession private constructor(private val application: Application) :
    Application.ActivityLifecycleCallbacks, ReadableSessionInfo {

    /**
     * EventFactory has no fields, so this one instance serves every caller.
     */
    val eventFactory = EventFactory()

    /**
     * Empty until start, so before then recordEvent and the forwarded callbacks reach no recorder;
     * each run of start assigns a whole new list.
     */
    private var recorders: List<BaseEventRecorder> = emptyList()

    /** Each live activity, in creation order, with its last callback: CREATED, STARTED or RESUMED. */
    private val activities = LinkedHashMap<Activity, Int>()

    /**
     * Builds the recorders from the loaded settings, then attaches each and starts its session. A
     * recorder whose settings are missing records nothing; Quantcast is left out without its key.
     */
    fun start(settings: SettingRetriever) {
        // Set before any recorder is built or attached; without the setting, ServiceProvider keeps
        // the base URL it already had.
        settings.getSetting(MEASUREMENT_BASE_URL)?.let { ServiceProvider.baseUrl = it }
        // Only the exact string "true" turns admin mode on; a missing setting, "TRUE" or "1"
        // leaves it off.
        val isAdmin = settings.getSetting(ANALYTICS_ADMIN) == "true"
        // listOfNotNull drops only the Quantcast entry when its key is missing, so the list holds
        // four or five recorders. This order is the order in which every later event and callback
        // reaches them.
        recorders = listOfNotNull(
            FirebaseAnalyticsRecorder(),
            GoogleAnalyticsRecorder(settings.getSetting(GOOGLE_ANALYTICS_TRACKERS) ?: "", isAdmin),
            GoogleMeasurementRecorder(settings.getSetting(GOOGLE_MEASUREMENT_TRACKERS) ?: "", isAdmin),
            ComscoreEventRecorder(settings.getSetting(COMSCORE_CLIENT_ID) ?: "",
                settings.getSetting(COMSCORE_PUBLISHER_SECRET) ?: ""),
            settings.getSetting(QUANTCAST_API_KEY)?.let { QuantcastAnalyticsRecorder(it) }
        )
        // Read once and passed to every recorder, so all of them report the same app name and
        // version.
        val appName = getAppName(application)
        val appVersion = getAppVersion(application)
        // Each recorder is attached, started and brought up to date before the next begins. With A
        // resumed and B only created, a recorder sees created A, started A, resumed A, then
        // created B.
        recorders.forEach {
            it.attach(application, appName, appVersion)
            it.startSession(application, appName, appVersion, this)
            activities.forEach { (activity, state) ->
                it.onActivityCreated(activity)
                // The states are ordered CREATED < STARTED < RESUMED, so a resumed activity
                // replays all three callbacks and a started one the first two.
                if (state >= STARTED) it.onActivityStarted(activity)
                if (state >= RESUMED) it.onActivityResumed(activity)
            }
        }
    }

    /**
     * Delivered synchronously on the calling thread, in recorder order; before start the list is
     * empty and the event is dropped.
     */
    fun recordEvent(event: Event) = recorders.forEach { it.onEvent(event) }

    /**
     * Every callback updates the activities map before it is forwarded, so an activity's state is
     * known even while no recorder exists yet.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) =
        forward(activity, CREATED) { it.onActivityCreated(activity) }

    override fun onActivityStarted(activity: Activity) = forward(activity, STARTED) { it.onActivityStarted(activity) }

    override fun onActivityResumed(activity: Activity) = forward(activity, RESUMED) { it.onActivityResumed(activity) }

    /**
     * A pause steps the state back to STARTED and a stop steps it back to CREATED, so a later
     * start replays only the callbacks still in effect.
     */
    override fun onActivityPaused(activity: Activity) = forward(activity, STARTED) { it.onActivityPaused(activity) }

    override fun onActivityStopped(activity: Activity) = forward(activity, CREATED) { it.onActivityStopped(activity) }

    /**
     * Saving state changes nothing the recorders follow, so it is neither stored nor forwarded.
     */
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    /**
     * Removing the activity here keeps destroyed activities out of the map, so a later start never
     * replays them.
     */
    override fun onActivityDestroyed(activity: Activity) = forward(activity, null) { it.onActivityDestroyed(activity) }

    /** Notes how far the activity has come (null once destroyed) and hands the callback to every recorder. */
    private fun forward(activity: Activity, state: Int?, callback: (BaseEventRecorder) -> Unit) {
        if (state == null) activities.remove(activity) else activities[activity] = state
        recorders.forEach(callback)
    }

    /**
     * Builds the events that other parts record, stamped with the current time.
     */
    class EventFactory {
        /**
         * Each create call reads Instant.now() itself, so an event is stamped when it is built,
         * not when it is recorded.
         */
        fun createMediaViewEvent(categoryName: String, subcategoryName: String, title: String,
                                 mediaUrl: String, type: MediaItem.MediaType) =
            MediaViewEvent(Instant.now(), categoryName, subcategoryName, title, mediaUrl, type)

        fun createCategoryOpenEvent(category: Category) = CategoryOpenEvent(Instant.now(), category.name)

        fun createPushOptEvent(fromOption: Int, toOption: Int) = PushOptEvent(Instant.now(), fromOption, toOption)

        fun createComscoreVideoStopEvent() = ComscoreVideoStopEvent.Impl(Instant.now())

        fun createComscoreVideoStartEvent(type: ComscoreEventRecorder.ComscoreContentType, data: Map<String, String>) =
            ComscoreVideoStartEvent.Impl(Instant.now(), type, data)
    }

    companion object {
        // Settings keys (AppSettings.Key)
        const val MEASUREMENT_BASE_URL = "MEASUREMENT_BASE_URL"
        const val ANALYTICS_ADMIN = "ANALYTICS_ADMIN"
        const val GOOGLE_ANALYTICS_TRACKERS = "GOOGLE_ANALYTICS_TRACKERS"
        const val GOOGLE_MEASUREMENT_TRACKERS = "GOOGLE_MEASUREMENT_TRACKERS"
        const val COMSCORE_CLIENT_ID = "COMSCORE_CLIENT_ID"
        const val COMSCORE_PUBLISHER_SECRET = "COMSCORE_PUBLISHER_SECRET"
        const val QUANTCAST_API_KEY = "QUANTCAST_API_KEY"

        /**
         * Only their order matters: start compares them with >= to decide how many callbacks to
         * replay.
         */
        private const val CREATED = 1
        private const val STARTED = 2
        private const val RESUMED = 3

        /**
         * Set by init; a second init replaces it, while the first session stays registered for the
         * callbacks.
         */
        private var instance: MLNSession? = null

        /**
         * Called once, by the application's onCreate.
         */
        @JvmStatic
        fun init(application: Application): MLNSession = MLNSession(application).also {
            application.registerActivityLifecycleCallbacks(it)
            instance = it
        }

        /**
         * Throws IllegalStateException when init has not run or ran for a different application.
         * Comparing with applicationContext lets any context of the same application find the
         * session.
         */
        @JvmStatic
        fun getExistingInstance(context: Context): MLNSession =
            checkNotNull(instance?.takeIf { it.application == context.applicationContext }) {
                "MLNSession.init has not run for this application"
            }
    }
}
