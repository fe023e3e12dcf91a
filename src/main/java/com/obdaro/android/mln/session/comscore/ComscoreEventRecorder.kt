/*
 * Turns player state changes into Comscore streaming start and stop calls. A ComscoreEventListener
 * attached to a Player builds start or stop events through the session's event factory, drops
 * repeats of the last event it recorded, and hands the rest to the session. onEvent then maps
 * start events to content or advertisement playback on one shared
 * ReducedRequirementsStreamingAnalytics and stop events to stop. attach must succeed first: it
 * sets isConfigured, and every Comscore call here checks that flag.
 */
package com.obdaro.android.mln.session.comscore

import android.app.Activity
import android.content.Context
import com.comscore.Analytics
import com.comscore.PublisherConfiguration
import com.comscore.streaming.ReducedRequirementsStreamingAnalytics
import com.obdaro.android.mln.app.ui.stream.video.VideoData
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.kotlin.getSetting
import com.obdaro.android.mln.session.MLNSession
import com.obdaro.android.mln.session.ReadableSessionInfo
import com.obdaro.android.mln.session.events.BaseEventRecorder
import com.obdaro.android.mln.session.events.Event
import com.obdaro.mlndata.content.SettingRetriever
import com.obdaro.mlndata.content.impl.MediaEntry
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.common.base.Strings
import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import timber.log.Timber

class ComscoreEventRecorder(
    private val mClientId: String,
    private val mPublisherSecret: String
) : BaseEventRecorder() {

    /**
     * Set to true only by attach, and only when both client id and publisher secret are non-empty;
     * it stays false otherwise.
     */
    private var isConfigured: Boolean = false
    /**
     * A single streaming tracker shared by every start and stop this recorder receives, so a start
     * replaces whatever part was playing before.
     */
    private val videoRecorder = ReducedRequirementsStreamingAnalytics()

    enum class ComscoreContentType {
        CONTENT, AD
    }

    class ComscoreEventListener(context: Context, private val player: Player, private val comscoreVideoData: ComscoreVideoData) : Player.EventListener {

        /**
         * Held through the WeakRef delegate; once it reads null, recordEvent records nothing and
         * only logs a warning.
         */
        private var contextRef: Context? by WeakRef(context)

        // hold onto previous event to determine if the current event actually represents a change
        private var previousEvent: Event? = null

        /**
         * Builds a stop event, an ad start carrying only the duration, or a content start carrying
         * the full video map, then drops it if it repeats the last recorded event. Example: a
         * content start with title A is recorded; a later start with title B has different data,
         * so a stop is recorded first and then the B start. A second start with title B is
         * dropped.
         */
        private fun recordEvent(isAd: Boolean, isStart: Boolean) {
            contextRef?.let {
                val session = MLNSession.getExistingInstance(it)
                val eventFactory = session.eventFactory
                val event: Event? = when {
                    // if the video has no known duration, nothing is recorded
                    player.duration == C.TIME_UNSET -> {
                        null
                    }
                    !isStart -> eventFactory.createComscoreVideoStopEvent()
                    isAd -> eventFactory.createComscoreVideoStartEvent(ComscoreContentType.AD, getAdDataMap(player.duration))
                    else -> eventFactory.createComscoreVideoStartEvent(ComscoreContentType.CONTENT, getVideoDataMap(comscoreVideoData,player.duration, MobileLocalNews.getSettingRetriever()))
                }

                // compare event to previous event to determine if it represents a change
                // if they are both start events but the comscorevideodata is different, record an end and proceed with record
                var alreadyProcessed = false
                // Compares the concrete classes, so a stop following a start, or a start following
                // a stop, always counts as a change.
                if (previousEvent != null && event != null && previousEvent!!.javaClass == event.javaClass) {
                    // Map inequality is by content, so rebuilt maps holding the same entries count
                    // as the same start.
                    when (previousEvent) {
                        is ComscoreVideoStartEvent -> if ((previousEvent as ComscoreVideoStartEvent).data != (event as ComscoreVideoStartEvent).data || (previousEvent as ComscoreVideoStartEvent).type != event.type) {
                            // record a stop event for this set of videodata
                            recordEvent(false, false)
                        } else {
                            alreadyProcessed = true
                        }
                        is ComscoreVideoStopEvent -> alreadyProcessed = true
                    }
                }

                // previousEvent changes only when an event is actually recorded, so dropped or
                // null events never affect later comparisons.
                if (!alreadyProcessed && event != null) {
                    previousEvent = event
                    session.recordEvent(event)
                }
            } ?: Timber.w("Comscore: Unable to metric Comscore VOD event because context is null.")
        }

        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            // start event (play)
            if (playWhenReady && playbackState == Player.STATE_READY) {
                // Playback that is ready and set to play counts as a start, whether it follows a
                // pause or a buffering state.
                recordEvent(player.isPlayingAd,true)
            }
            // stop event (pause or end)
            else if ((!playWhenReady && playbackState == Player.STATE_READY) || playbackState == Player.STATE_ENDED) {
                // A pause while ready and the end of playback both count as stops. Buffering and
                // idle states record nothing.
                recordEvent(player.isPlayingAd,false)
            }
        }

        override fun onTracksChanged(trackGroups: TrackGroupArray, trackSelections: TrackSelectionArray) {
            // A track change is treated as a possible new start. The duplicate check drops it
            // unless the video data or the ad/content type has changed.
            recordEvent(player.isPlayingAd, true)
        }
    }

    /**
     * Reads the default uncaught exception handler before Comscore is configured and puts it back
     * afterwards. Any default handler set in the meantime is therefore replaced, unless no handler
     * existed beforehand.
     */
    override fun attach(context: Context, appName: String, appVersion: String) {

        val previousHandler = Thread.getDefaultUncaughtExceptionHandler()
        val applicationContext = context.applicationContext
        if (!Strings.isNullOrEmpty(mClientId) && !Strings.isNullOrEmpty(mPublisherSecret)) {
            val comscoreConfiguration = PublisherConfiguration.Builder()
                    .publisherId(mClientId)
                    .publisherSecret(mPublisherSecret)
                    .applicationName(appName)
                    .applicationVersion(appVersion)
                    .build()
            // The client must be added to the configuration before Analytics.start is called.
            Analytics.getConfiguration().addClient(comscoreConfiguration)
            Analytics.start(applicationContext)
            Timber.d("Comscore: configured and attached")
            isConfigured = true
        } else {
            Timber.d("Could not start comscore because part of config is invalid. ClientId:%s PubSecret:%s", mClientId,
                    if (Strings.isNullOrEmpty(mPublisherSecret)) "empty" else "set")
        }

        if (previousHandler != null) {
            Thread.setDefaultUncaughtExceptionHandler(previousHandler)
        }
    }

    /**
     * Configuration happens on every session start, through attach.
     */
    override fun startSession(context: Context, appName: String, appVersion: String, info: ReadableSessionInfo) {
        attach(context, appName, appVersion)
        Timber.d("Comscore: notified of app start")
    }

    /**
     * Foreground notifications are skipped while unconfigured, so lifecycle calls made before a
     * successful attach have no effect on Comscore.
     */
    override fun onActivityPaused(activity: Activity) {
        super.onActivityPaused(activity)
        if (isConfigured) {
            Analytics.notifyExitForeground()
        }
    }

    override fun onActivityResumed(activity: Activity) {
        super.onActivityResumed(activity)
        if (isConfigured) {
            Analytics.notifyEnterForeground()
        }
    }

    /**
     * Only start and stop events reach the tracker. Any other event, and every event while
     * unconfigured, is ignored.
     */
    override fun onEvent(event: Event) {
        if (isConfigured) {
            // Comscore content (112) and advertisement (211) type codes
            when (event) {
                is ComscoreVideoStartEvent -> when (event.type) {
                    ComscoreContentType.CONTENT -> videoRecorder.playVideoContentPart(event.data, 112)
                    else -> videoRecorder.playVideoAdvertisement(event.data, 211)
                }
                is ComscoreVideoStopEvent -> videoRecorder.stop()
            }
        }
    }

    /**
     * Helper class that acts as an abstraction between exoplayer and comscore-specific vars.
     */
    data class ComscoreVideoData(val videoId: String?, val videoTitle: String?) {
        /**
         * Factories that copy only the video id and the title, from either source type, so equal
         * ids and titles give equal data.
         */
        companion object {
            @JvmStatic
            fun fromMediaEntry(mediaEntry: MediaEntry): ComscoreVideoData {
                return ComscoreVideoData(mediaEntry.videoId, mediaEntry.title)
            }

            @JvmStatic
            fun fromVideoData(data: VideoData): ComscoreVideoData {
                return ComscoreVideoData(data.videoId, data.videoTitle)
            }
        }
    }

    companion object {
        // values reported for fields that have no data
        private const val COMSCORE_EMPTY_STRING = "*null"
        /**
         * Kept as a string because every map value is a string; it stands in for a missing video
         * id and for the ns_st_ia field.
         */
        private const val COMSCORE_EMPTY_INT = "0"
        private const val COMSCORE_DEFAULT_GENRE = "News"

        // get data about the ad that will play
        @JvmStatic
        fun getAdDataMap(duration: Long): Map<String, String> = LinkedHashMap<String, String>().apply {
            put("ns_st_cl", duration.toString())
        }

        //get data about the video that will play
        @JvmStatic
        fun getVideoDataMap(videoData: ComscoreVideoData, duration: Long, settingsRetriever: SettingRetriever): Map<String, String> = LinkedHashMap<String, String>().apply {
            // attempt to enforce comscore spec-valid fields
            val publisherValue = settingsRetriever.getSetting( //$NON-NLS-1$
                    "COMSCORE_VOD_PUBLISHER_NAME")?.takeIf { !it.isBlank()  }
            // Settings that are absent or blank become null here, so the map gets the "*null"
            // placeholder instead of an empty value.
            val stationValue   = settingsRetriever.getSetting( //$NON-NLS-1$
                    "COMSCORE_VOD_STATION_NAME")?.takeIf { !it.isBlank()  }
            val stationURLValue = settingsRetriever.getSetting( //$NON-NLS-1$
                    "COMSCORE_VOD_STATION_URL")?.takeIf { !it.isBlank()  }

            // LinkedHashMap keeps the keys in insertion order. Example: id null, title null, no
            // settings and duration 60000 give ns_st_ci "0", ns_st_cl "60000", ns_st_pu, ns_st_pr
            // and ns_st_ep "*null", and ns_st_ge "News".
            put("ns_st_ci", videoData.videoId ?: COMSCORE_EMPTY_INT) //$NON-NLS-1$
            put("ns_st_cl", duration.toString()) //$NON-NLS-1$
            put("ns_st_pu", publisherValue ?: COMSCORE_EMPTY_STRING) //$NON-NLS-1$
            put("ns_st_pr", videoData.videoTitle ?: COMSCORE_EMPTY_STRING) //$NON-NLS-1$
            put("ns_st_tpr", COMSCORE_EMPTY_STRING) //$NON-NLS-1$
            put("ns_st_ep", videoData.videoTitle ?: COMSCORE_EMPTY_STRING) //$NON-NLS-1$
            put("ns_st_tep", COMSCORE_EMPTY_STRING) //$NON-NLS-1$
            put("ns_st_sn", COMSCORE_EMPTY_STRING) //$NON-NLS-1$
            put("ns_st_en", COMSCORE_EMPTY_STRING) //$NON-NLS-1$
            put("ns_st_ge",COMSCORE_DEFAULT_GENRE) //$NON-NLS-1$
            put("ns_st_ia", COMSCORE_EMPTY_INT) //$NON-NLS-1$
            put("ns_st_ddt", COMSCORE_EMPTY_STRING) //$NON-NLS-1$
            put("ns_st_tdt", COMSCORE_EMPTY_STRING) //$NON-NLS-1$
            put("ns_st_st", stationValue ?: COMSCORE_EMPTY_STRING) //$NON-NLS-1$
            put("ns_st_c3", stationURLValue ?: COMSCORE_EMPTY_STRING) //$NON-NLS-1$
            put("ns_st_c4", COMSCORE_EMPTY_STRING) //$NON-NLS-1$
            put("ns_st_c6", COMSCORE_EMPTY_STRING) //$NON-NLS-1$
            put("ns_st_ce", COMSCORE_EMPTY_STRING) //$NON-NLS-1$
        }

    }
}
