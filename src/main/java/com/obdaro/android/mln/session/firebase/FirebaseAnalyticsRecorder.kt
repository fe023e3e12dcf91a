/*
 * Forwards app events to Firebase Analytics by checking which FirebaseEvents interfaces each event
 * implements and logging a matching Firebase event with the event's fields as parameters. attach
 * or startSession must run first, because until setup stores the Firebase instance and app name,
 * events are dropped without any error. Activity lifecycle callbacks keep track of the current
 * activity, which screen-name updates need. Screen events are handled separately from the other
 * event types.
 */
package com.obdaro.android.mln.session.firebase

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.obdaro.android.mln.session.ReadableSessionInfo
import com.obdaro.android.mln.session.events.BaseEventRecorder
import com.obdaro.android.mln.session.events.Event
import com.obdaro.android.mln.session.firebase.FirebaseEvents.AppOpen
import com.obdaro.android.mln.session.firebase.FirebaseEvents.ChangeGroup
import com.obdaro.android.mln.session.firebase.FirebaseEvents.Paywall
import com.obdaro.android.mln.session.firebase.FirebaseEvents.Screen
import com.obdaro.android.mln.session.firebase.FirebaseEvents.ScrollContent
import com.obdaro.android.mln.session.firebase.FirebaseEvents.SelectContent
import com.obdaro.android.mln.session.firebase.FirebaseEvents.Share
import com.obdaro.android.mln.session.firebase.FirebaseEvents.ViewContent
import com.google.firebase.analytics.FirebaseAnalytics
import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import timber.log.Timber

class FirebaseAnalyticsRecorder : BaseEventRecorder() {

    companion object {
        private const val APP_NAME = "app_name"
        private const val APP_ID = "app_id"
        private const val OPEN_TO = "open_to"
        private const val PAYWALL = "paywall"
        private const val PAYWALL_STATUS = "paywall_status"
        private const val LEAVE_GROUP = "leave_group"
        private const val SCROLL_CONTENT = "scroll_content"
        private const val SCROLL_DISTANCE = "scroll_distance"
    }

    private var firebase: FirebaseAnalytics? = null
    private var appName : String? = null
    private var currentActivity by WeakRef<Activity>()

    override fun attach(context: Context, appName: String, appVersion: String) {
        super.attach(context, appName, appVersion)
        setup(context, appName, appVersion)
    }

    override fun startSession(context: Context, appName: String, appVersion: String, info: ReadableSessionInfo?) {
        super.startSession(context, appName, appVersion, info)
        setup(context, appName, appVersion)
    }

    /**
     * Runs on both attach and startSession, so each call fetches the Firebase instance again and
     * rewrites the user properties and the stored app name.
     */
    private fun setup(context: Context, appName: String, appVersion: String) {
        Timber.d("Initialized firebase for $appName($appVersion)")
        val firebase = FirebaseAnalytics.getInstance(context)
            firebase.setUserProperty(APP_NAME, appName)
            firebase.setUserProperty(APP_ID, "YOUR_APP_ID")
            // 10 minutes, in milliseconds
            firebase.setSessionTimeoutDuration(10 * 60 * 1000L)
            this.firebase = firebase
        this.appName = appName
    }

    override fun onActivityCreated(activity: Activity) {
        super.onActivityCreated(activity)
        currentActivity = activity
    }
    /**
     * Clears the stored activity only when it is the one being destroyed, so destroying an older
     * activity after a newer one was created keeps the newer one.
     */
    override fun onActivityDestroyed(activity: Activity) {
        super.onActivityDestroyed(activity)
        if(currentActivity == activity){
            currentActivity = null
        }
    }
    override fun onEvent(event: Event) {
        super.onEvent(event)
        // Checked apart from the when below so that an event that is a Screen and also one of the
        // types below is logged both ways.
        if (event is Screen) {
            logScreen(event.screenName)
        }
        // Only the first matching branch runs, so an event implementing several of these
        // interfaces is logged only as the earliest one in this order.
        when (event) {
            is AppOpen -> {
                logEvent(FirebaseAnalytics.Event.APP_OPEN) {
                    string(OPEN_TO, event.openToName)
                }
            }
            is Paywall -> {
                logEvent(PAYWALL) {
                    string(PAYWALL_STATUS, event.paywallStatus)
                }
            }
            is ChangeGroup -> {
                // Joining uses Firebase's predefined join_group event, while leaving uses the
                // custom LEAVE_GROUP name.
                val name = if (event.isJoining) FirebaseAnalytics.Event.JOIN_GROUP else LEAVE_GROUP
                logEvent(name) {
                    string(FirebaseAnalytics.Param.GROUP_ID, event.group)
                }
            }
            is Share -> {
                logEvent(FirebaseAnalytics.Event.SHARE) {
                    string(FirebaseAnalytics.Param.ITEM_ID, event.shareId)
                    string(FirebaseAnalytics.Param.CONTENT_TYPE, "news")
                    string(FirebaseAnalytics.Param.METHOD, "android")
                }
            }
            is ViewContent -> {
                logEvent(FirebaseAnalytics.Event.VIEW_ITEM) {
                    string(FirebaseAnalytics.Param.ITEM_ID, event.contentId)
                    string(FirebaseAnalytics.Param.ITEM_NAME, event.contentName)
                    string(FirebaseAnalytics.Param.ITEM_CATEGORY, event.contentCategory)
                    // Enum names are lowercased for the parameter, e.g. ARTICLE becomes "article".
                    string(FirebaseAnalytics.Param.CONTENT_TYPE, event.contentType.name.toLowerCase())
                }
            }
            is SelectContent -> {
                logEvent(FirebaseAnalytics.Event.SELECT_CONTENT) {
                    string(FirebaseAnalytics.Param.ITEM_ID, event.contentId)
                    string(FirebaseAnalytics.Param.CONTENT_TYPE, event.contentType.name.toLowerCase())
                }
            }
            is ScrollContent -> {
                logEvent(SCROLL_CONTENT) {
                    string(FirebaseAnalytics.Param.ITEM_ID, event.contentId)
                    string(FirebaseAnalytics.Param.CONTENT_TYPE, event.contentType.name.toLowerCase())
                    // Distance goes in as a long rather than through string, so it is never
                    // truncated.
                    putLong(SCROLL_DISTANCE, event.distance)
                }
            }
            else -> Timber.v("Ignoring unknown event %s", event.javaClass.simpleName)
        }
    }

    /**
     * Does nothing when no activity is tracked or setup has not run, since setCurrentScreen needs
     * both.
     */
    private fun logScreen(name: String) {
        val activity = currentActivity ?: return
        val firebase = firebase ?: return
        Timber.v("Setting screen name to %s", name)
        firebase.setCurrentScreen(activity, name, null)
    }

    /**
     * Inline with crossinline params so each call site's lambda fills the bundle directly;
     * app_name is put first, so a params entry using the same key would overwrite it.
     */
    private inline fun logEvent(event: String, crossinline params: Bundle.() -> Unit) {
        val firebase = firebase ?: return
        val appName = appName ?: return
        Timber.v("Logging event $event")
        val bundle = Bundle()
            bundle.putString(APP_NAME, appName)
            bundle.params()
            firebase.logEvent(event, bundle)
    }

    private fun Bundle.string(key: String, value: String) {
        // Values of 100 characters or more are cut to their first 96 characters plus "...", e.g. a
        // 150-character title becomes 99 characters; a 99-character value passes unchanged.
        val stripped = if (value.length >= 100) {
            "${value.subSequence(0, 96)}..."
        } else {
            value
        }
        putString(key, stripped)
    }
}
