/*
 * Checks what a new PushModule reads back from storage. The push-enabled flag and the topic lists
 * are stored under the string given to PushModule, so a module built with "42" sees them and one
 * built with "7" does not. The weather channel list is stored without that string, so the module
 * built with "7" still sees the last user channel set. The test writes through one module and
 * through ChannelRepos, then reads through new modules.
 */
package com.obdaro.android.mln.app.injection

import com.obdaro.android.mln.push.ChannelRepos
import com.obdaro.mlndata.channels.topics.TopicChannel
import com.obdaro.mlndata.channels.users.UserChannel
import com.obdaro.mlndata.channels.weather.WeatherContentChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PushModuleTest {

    @Test
    fun theNextModuleReadsBackItsAppsStateAndTopicsAndTheSharedWeatherList() {
        val context = RuntimeEnvironment.getApplication()
        PushModule(context, "42").getPushManager().run {
            isPushEnabled = true
            weatherManager.setUserChannel(WeatherContentChannel("wx-a", "A", true, "feeds/a.json", 1.0, 2.0))
            // The second call makes wx-b the user channel, yet wx-a's subscription stays stored
            // with all of its fields, as read back below.
            weatherManager.setUserChannel(WeatherContentChannel("wx-b", "B", false, null, 3.0, 4.0))
        }
        ChannelRepos("42").topicRepo(context).save(listOf(TopicChannel("t1", "Traffic"), TopicChannel("t2", "Storms")))
        ChannelRepos("42").userTopicRepo(context).save(listOf(UserChannel("t2", "Storms", true, null, 0.0, 0.0)))

        val next = PushModule(context, "42")
        assertTrue(next.getPushManager().isPushEnabled)
        // getTopicList(true) returns only the topics in the user topic repo; false returns every
        // saved topic in the order they were saved.
        assertEquals(listOf("t2"), next.getTopicList(true).map { it.id })
        assertEquals(listOf("Traffic", "Storms"), next.getTopicList(false).map { it.name })
        val a = next.getPushManager().weatherManager.getSubscription("wx-a")!!.channel
        assertEquals(listOf("A", true, "feeds/a.json", 1.0, 2.0), listOf(a.name, a.isPushEnabled, a.feed, a.latitude, a.longitude))

        val other = PushModule(context, "7")
        // A module built with a different string starts with push off and no topics, yet shares
        // the weather user channel.
        assertFalse(other.getPushManager().isPushEnabled)
        assertTrue(other.getTopicList(false).isEmpty())
        assertEquals("wx-b", other.getPushManager().weatherManager.userChannel?.id)
        // The three store keys end in "42" and none in "7", so creating and reading the second
        // module wrote nothing to this file.
        assertEquals(setOf("MAIN_STORE42", "TOPIC_STORE42", "USER_TOPIC_STORE42"),
            context.getSharedPreferences("com.obdaro.android.mln.ChannelRepos.DEFAULT_REPOS", 0).all.keys)
        // The weather list lives in a separate preferences file whose key does not include the
        // string given to PushModule.
        assertTrue(context.getSharedPreferences("ApplicationUserChannelStore.SHARED_PREFS_KEY", 0)
            .contains("ApplicationUserChannelStore.PREFS_CHANNEL_LIST"))
    }
}
