/*
 * Checks that saved topic subscriptions and incoming pushes appear on the home screen. Topics are
 * saved under "mln" before the app starts, only the subscribed topic "Storms" is expected to be
 * shown, and a message passed to PushManager.onPushReceived must then show its text. The texts
 * helper here reads every TextView, including hidden ones, so a missing text means the view was
 * never created.
 */
package com.obdaro.android.mln.app.interactor

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.content.data.PushMessage
import com.obdaro.android.mln.push.ChannelRepos
import com.obdaro.android.mln.testing.AppLauncher
import com.obdaro.android.mln.testing.StubServerRule
import com.obdaro.mlndata.channels.topics.TopicChannel
import com.obdaro.mlndata.channels.users.UserChannel
import org.junit.Assert.assertFalse
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class PushNotificationInteractorTest {

    @Test
    fun subscribedTopicsAndNewPushesShowOnTheHomeScreen() {
        val app = RuntimeEnvironment.getApplication()
        // The repos are filled before startHome so the app reads them as it starts; "Storms"
        // appearing shows that "mln" is the string the app reads.
        ChannelRepos("mln").topicRepo(app).save(listOf(TopicChannel("t1", "Traffic"), TopicChannel("t2", "Storms")))
        ChannelRepos("mln").userTopicRepo(app).save(listOf(UserChannel("t2", "Storms", true, null, 0.0, 0.0)))
        val home = AppLauncher.startHome().window.decorView

        AppLauncher.idleUntil { "Storms".takeIf { it in texts(home) } }
        // "Traffic" is a known topic that the user has not subscribed to, so it stays off the
        // screen.
        assertFalse("Traffic" in texts(home))
        // The push goes to the app's own push manager, the one the home screen listens to.
        MobileLocalNews.getPushModule().getPushManager().onPushReceived(PushMessage("m1", "Ferries resume"))
        AppLauncher.idleUntil { "Ferries resume".takeIf { it in texts(home) } }
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    companion object {
        @ClassRule
        @JvmField
        val server = StubServerRule()
    }
}
