/*
 * Opens SubcategoryActivity from subcategory URIs after loading content and checks which fragment
 * fills the subcategory_content container. news-local gives an article stream with its feed.
 * video-clips gives a video fragment backed by the fullscreen service. A URI naming no subcategory
 * gives no arguments and closes the screen. The fragment is looked up by container id once it has
 * been added.
 */
package com.obdaro.android.mln.categoryviewer

import com.obdaro.android.mln.R
import com.obdaro.android.mln.content.navigation.MlnUriIntents
import com.obdaro.android.mln.testing.AppLauncher
import com.obdaro.android.mln.testing.StubServerRule
import com.obdaro.mlndata.content.SubcategoryType
import com.obdaro.mlndata.content.uri.MlnNavUri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SubcategoryActivityTest {

    companion object {
        @get:ClassRule
        @JvmStatic
        val server = StubServerRule()
    }

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Content is loaded before the intent is built, so the URI can be matched against the loaded
     * categories.
     */
    private fun open(uri: MlnNavUri): SubcategoryActivity {
        AppLauncher.loadContent()
        return AppLauncher.start(MlnUriIntents.forSubcategory(app, uri)) as SubcategoryActivity
    }

    /**
     * The fragment may not be attached yet, so idleUntil repeats the lookup until the safe cast
     * gives a non-null fragment.
     */
    private fun fragmentOf(activity: SubcategoryActivity) = AppLauncher.idleUntil {
        activity.supportFragmentManager.findFragmentById(R.id.subcategory_content) as? SubcategoryBaseFragment
    }

    @Test
    fun anArticleStreamShowsTheSubcategorysNewsList() {
        val activity = open(MlnNavUri("news", "news-local"))
        val fragment = fragmentOf(activity)

        assertTrue(fragment is ArticleStreamFragment)
        assertEquals(SubcategoryType.ARTICLE_STREAM, fragment.getSubcatType())
        // Both ids are compared at once as a pair.
        assertEquals("news" to "news-local", fragment.categoryId to fragment.subcategoryId)
        assertEquals("Local", activity.title)
        assertEquals("New bus line on Main Street", AppLauncher.firstStory(activity))
    }

    @Test
    fun aVideoSubcategoryPlaysInAVideoFragmentWithTheFullscreenService() {
        val activity = open(MlnNavUri("video", "video-clips"))
        val fragment = fragmentOf(activity)

        assertTrue(fragment is VideoFragment)
        // The fragment's context and the activity hand out one and the same
        // FullscreenManagerServiceImpl instance.
        val service = FullscreenManagerService.Util.getService(fragment.requireContext())
        assertTrue(service is FullscreenManagerServiceImpl)
        assertSame(service, activity.getSystemService(FullscreenManagerService.SERVICE_NAME))
        // Not in fullscreen, back leaves the screen.
        @Suppress("DEPRECATION")
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aUriThatNamesNoSubcategoryClosesTheScreen() {
        AppLauncher.loadContent()
        val unknown = MlnNavUri("news", "nothing")
        // The arguments come back null for the unknown subcategory.
        assertNull(SubcategoryBaseFragment.createArguments(unknown))
        // Only create is run, and that is enough for the activity to be finishing.
        val activity = Robolectric.buildActivity(SubcategoryActivity::class.java,
            SubcategoryActivity.newIntent(app, unknown)).create().get()
        assertTrue(activity.isFinishing)
    }
}
