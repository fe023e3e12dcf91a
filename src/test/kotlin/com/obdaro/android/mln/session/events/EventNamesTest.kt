package com.obdaro.android.mln.session.events

import com.obdaro.android.mln.push.PushUtils
import com.obdaro.android.mln.session.events.generic.AppOpenEvent
import com.obdaro.android.mln.session.events.generic.MediaViewEvent
import com.obdaro.android.mln.session.events.generic.PaywallEvent
import com.obdaro.android.mln.session.events.generic.PushOptEvent
import com.obdaro.android.mln.session.events.generic.WebPageViewedEvent
import com.obdaro.android.mln.session.events.view.ArticleViewEvent
import com.obdaro.android.mln.session.events.view.SubcategoryViewEvent
import com.obdaro.mlndata.content.SubcategoryType
import com.obdaro.mlndata.content.impl.MediaItem
import org.junit.Assert.assertEquals
import org.junit.Test
import org.threeten.bp.Instant

class EventNamesTest {
    private val now = Instant.now()

    @Test
    fun screenNamesLabelsAndNavigationStringsFallBackForMissingNames() {
        val subcategory = SubcategoryViewEvent(now, SubcategoryType.PHOTO_GALLERY, "News", null)
        assertEquals(listOf("News - Unknown", "News - Unknown", "Photo Gallery Subcategory Screen", "News"),
            listOf(subcategory.screenName, subcategory.eventLabel, subcategory.screenTitle, subcategory.navigationContextString))
        val article = ArticleViewEvent(now, "News", null, "Ann", null, "http://localhost/a")
        assertEquals(listOf("News - null - Article Screen", "http://localhost/a", "Unknown", "News - Unknown - Unknown"),
            listOf(article.screenName, article.pageTitle, article.eventLabel, article.navigationContextString))
        assertEquals("Unknown", WebPageViewedEvent(null, now).contentId)
    }

    @Test
    fun actionsAndLabelsFollowTheEventsKind() {
        assertEquals(listOf("Image Viewed", "Video Played", "Audio Played"),
            MediaItem.MediaType.values().map { MediaViewEvent(now, "C", "S", "M", "u", it).eventAction })
        assertEquals(listOf("Limit Reached", "Login Prompted", "Login Successful", "Login Failure"),
            PaywallEvent.Status.values().map { PaywallEvent(now, it).eventLabel })
        val optIn = PushOptEvent(now, PushUtils.OPTED_OUT, PushUtils.OPTED_IN)
        assertEquals(listOf("Application", "Push Open", "Opted out > Opted in", true),
            listOf(optIn.eventCategory, optIn.eventAction, optIn.eventLabel, optIn.isJoining))
        assertEquals(listOf("Launcher", "Root Category: Sports"),
            AppOpenEvent.fromLauncherToCategory(now, "Sports").let { listOf(it.eventAction, it.eventLabel) })
    }
}
