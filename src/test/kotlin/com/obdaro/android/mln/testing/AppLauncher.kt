package com.obdaro.android.mln.testing

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import com.google.firebase.messaging.RemoteMessage
import com.obdaro.android.mln.R
import com.obdaro.android.mln.app.HomeActivity
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.push.MlnMessagingService
import com.obdaro.android.mln.session.MLNSession
import com.obdaro.mlndata.content.ContentRetriever
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Starts the app as a launcher does, under Robolectric's paused main looper: network results
 * arrive on other threads, so the looper is idled in small steps until they are in.
 */
object AppLauncher {
    private const val TIMEOUT_MS = 30_000L

    /** Starts the launcher activity by the launcher intent and follows it to the home screen. */
    fun startHome(): HomeActivity {
        val app = RuntimeEnvironment.getApplication()
        val loading = start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        return start(idleUntil { shadowOf(loading).nextStartedActivity }) as HomeActivity
    }

    /**
     * Loads the stub server's content as the loading screen does, for a test that starts a screen
     * directly.
     */
    fun loadContent(): ContentRetriever {
        val app = RuntimeEnvironment.getApplication()
        val retriever = ContentRetriever.load(MobileLocalNews.getNetworkService(), MobileLocalNews.getContentServerUrl(),
            MobileLocalNews.getAppId()).toBlocking().value()
        MobileLocalNews.setContentRetriever(retriever)
        MLNSession.getExistingInstance(app).start(retriever.settings)
        return retriever
    }

    /** Creates, starts and resumes the activity that the intent names. */
    fun start(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** Delivers a push message with [text] as the push provider does, through the app's messaging service. */
    fun deliverPush(text: String) = Robolectric.buildService(MlnMessagingService::class.java).create().get()
        .onMessageReceived(RemoteMessage.Builder("mln").addData(MlnMessagingService.DATA_TEXT, text).build())

    /** The title of the first story cell on the screen, once its feed has come in. */
    fun firstStory(activity: Activity): String = idleUntil {
        activity.findViewById<TextView>(R.id.article_title)?.text?.toString()?.takeIf { it.isNotEmpty() }
    }

    /** Idles the main looper until [result] gives a value; fails after [TIMEOUT_MS]. */
    fun <T : Any> idleUntil(result: () -> T?): T {
        val end = System.currentTimeMillis() + TIMEOUT_MS
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            result()?.let { return it }
            check(System.currentTimeMillis() < end) { "Nothing came within $TIMEOUT_MS ms" }
            Thread.sleep(10)
        }
    }
}
