/*
 * Tests app loading against the stub server. Starting the home screen loads the categories, the
 * settings and the feature page, and the featured list shows its first story. When the feature
 * page cannot be had, the homescreen module loader still yields a result, and applying it installs
 * the error configuration.
 */
package com.obdaro.android.mln.application.loading

import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.homescreen.HomescreenModule
import com.obdaro.android.mln.testing.AppLauncher
import com.obdaro.android.mln.testing.StubServerRule
import com.obdaro.mlndata.content.SettingRetriever
import com.obdaro.mlndata.content.homescreen.HomescreenConfiguration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppLoadingActivityTest {

    companion object {
        @get:ClassRule
        @JvmStatic
        val server = StubServerRule()
    }

    @Test
    fun launcherLoadsTheContentAndOpensTheHomeScreen() {
        val home = AppLauncher.startHome()

        // The categories keep the order the content gives them.
        assertEquals(listOf("News", "Sports", "Video", "Photos", "Weather"),
            MobileLocalNews.getContentRetriever().categories.map { it.name })
        // The setting comes back as an Optional, and orNull gives null when the key is missing.
        assertEquals("localhost", MobileLocalNews.getSettingRetriever().getSettingForKey("FEATURE_PAGE_DOMAIN").orNull())
        // The module loader fetched the feature page over HTTPS and its result was applied.
        val config = MobileLocalNews.getHomescreenModule()!!.config
        assertFalse(HomescreenConfiguration.isErrorConfig(config))
        // single() fails unless the configuration holds exactly one page.
        assertEquals(listOf("local-headlines", "sports-scores"), config.pages.single().widgets.map { it.id })
        // The featured list shows the first category's feed, its first story with an image as the hero.
        assertEquals("School year to start early", AppLauncher.firstStory(home))
    }

    @Test
    fun featurePageProblemsGiveTheErrorConfigurationAndLoadingGoesOn() {
        // Built with get() alone, with no lifecycle calls, only to serve as the target of the
        // applier.
        val loading = Robolectric.buildActivity(AppLoadingActivity::class.java).get()
        // One case has no FEATURE_PAGE_DOMAIN setting; the other names a host under the reserved
        // .invalid domain, which never resolves.
        for (settings in listOf(emptyMap(), mapOf("FEATURE_PAGE_DOMAIN" to "unknown.invalid"))) {
            // The blocking single() would throw on an error, so passing shows that the loader
            // emits a result even when the page fails.
            val result = HomescreenModule.Loader.load(SettingRetriever(settings)).toBlocking().single()
            // Applying the result replaces the app-wide homescreen module, which the next line
            // reads back.
            result.applier.apply(loading)
            assertTrue(HomescreenConfiguration.isErrorConfig(MobileLocalNews.getHomescreenModule()!!.config))
        }
    }
}
