/*
 * Attaches a Firebase recorder and hands it a created activity. It then sends a front page view,
 * followed by one event of each generic kind. The view event sets only the current screen name and
 * adds nothing to the logged list. Every other event is logged under a Firebase event name with
 * app_name added. Long values are shortened: the 99-character share URL stays whole, while the
 * 150-character web page URL is cut to 96 characters plus "...".
 */
package com.obdaro.android.mln.session.firebase

import android.app.Activity
import com.google.firebase.analytics.FirebaseAnalytics
import com.obdaro.android.mln.push.PushUtils
import com.obdaro.android.mln.session.events.generic.AppOpenEvent
import com.obdaro.android.mln.session.events.generic.CategoryOpenEvent
import com.obdaro.android.mln.session.events.generic.PaywallEvent
import com.obdaro.android.mln.session.events.generic.PushOptEvent
import com.obdaro.android.mln.session.events.generic.ShareEvent
import com.obdaro.android.mln.session.events.generic.WebPageViewedEvent
import com.obdaro.android.mln.session.events.view.FrontPageViewEvent
import com.obdaro.android.mln.session.events.view.StreamScrollEvent
import com.obdaro.mlndata.content.SubcategoryType
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.threeten.bp.Instant

@RunWith(RobolectricTestRunner::class)
class FirebaseAnalyticsRecorderTest {

    @Test
    fun screenNamesAndEachEventKindAreLoggedWithLongValuesTrimmed() {
        val app = RuntimeEnvironment.getApplication()
        val now = Instant.now()
        val recorder = FirebaseAnalyticsRecorder()
        val activity = Robolectric.buildActivity(Activity::class.java).create().get()
        recorder.attach(app, "MLN", "1.0")
        // The activity is created and given to the recorder before any view event is sent.
        recorder.onActivityCreated(activity)
        val firebase = FirebaseAnalytics.getInstance(app)

        recorder.onEvent(FrontPageViewEvent(now))
        assertEquals("Front Page Screen", firebase.currentScreen)

        // A value of 99 characters is expected back unchanged in the share event's item_id.
        val u99 = "u".repeat(99)
        // 150 characters come out as 96 kept plus three dots, 99 in all, in each of the three web
        // fields.
        val trimmed = "w".repeat(96) + "..."
        listOf(
            AppOpenEvent.fromPush(now, "http://localhost/a"),
            PaywallEvent(now, PaywallEvent.Status.LIMIT),
            PushOptEvent(now, PushUtils.OPTED_IN, PushUtils.OPTED_OUT),
            ShareEvent(u99, now),
            WebPageViewedEvent("w".repeat(150), now),
            CategoryOpenEvent(now, "News"),
            StreamScrollEvent(now, SubcategoryType.VIDEO, "Top", 7)
        ).forEach(recorder::onEvent)

        // Each logged event becomes its name followed by its parameters sorted by key, so the
        // bundle's own order does not matter. The list order is the order the events were sent.
        assertEquals(listOf(
            "app_open app_name=MLN, open_to=http://localhost/a",
            "paywall app_name=MLN, paywall_status=Limit Reached",
            "leave_group app_name=MLN, group_id=main-topic",
            "share app_name=MLN, content_type=news, item_id=$u99, method=android",
            "view_item app_name=MLN, content_type=web, item_category=$trimmed, item_id=$trimmed, item_name=$trimmed",
            "select_content app_name=MLN, content_type=category, item_id=News",
            "scroll_content app_name=MLN, content_type=stream, item_id=Video/Top, scroll_distance=7"
        ), firebase.events.map { event ->
            "${event.first} " + event.second.keySet().sorted().joinToString { "$it=${event.second.get(it)}" }
        })
    }
}
