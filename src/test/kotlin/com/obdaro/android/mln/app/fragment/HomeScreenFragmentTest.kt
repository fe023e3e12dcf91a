/*
 * Runs the real home screen against the stub server and checks what it shows and how it reacts.
 * The tests cover the stream's item order and kinds, the span sizes after the fragment's view is
 * rebuilt, dismissing alerts and getting them back through pushes and an activity restart, the
 * style menu and its choice surviving recreation, and taps on the news list that open activities
 * and log analytics. The items helper reads the stream from the adapter, which holds items that
 * have no bound view, while texts reads only the text that is visible.
 */
package com.obdaro.android.mln.app.fragment

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.view.menu.MenuBuilder
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.analytics.FirebaseAnalytics
import com.ixrotor.android.mln.streams.adapter.StreamData
import com.ixrotor.android.mln.streams.adapter.preparable.PreparingStreamDataAdapter
import com.obdaro.android.mln.R
import com.obdaro.android.mln.app.HomeActivity
import com.obdaro.android.mln.app.ui.article.ArticleActivity
import com.obdaro.android.mln.app.ui.stream.data.AlertStreamData
import com.obdaro.android.mln.app.ui.stream.data.CategoryTileData
import com.obdaro.android.mln.app.ui.stream.data.ContentAlertStreamData
import com.obdaro.android.mln.app.ui.stream.data.LiveTileStreamData
import com.obdaro.android.mln.app.ui.stream.newslist.NewsListData
import com.obdaro.android.mln.categoryviewer.SubcategoryActivity
import com.obdaro.android.mln.testing.AppLauncher
import com.obdaro.android.mln.testing.StubServerRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class HomeScreenFragmentTest {

    companion object {
        @get:ClassRule
        @JvmStatic
        val server = StubServerRule()
    }

    /**
     * Every adapter position is read through getData, including positions scrolled out of view.
     */
    private fun items(home: Activity): List<StreamData> {
        val adapter = home.findViewById<RecyclerView>(R.id.recycler).adapter as PreparingStreamDataAdapter
        return (0 until adapter.itemCount).map { adapter.getData(it) }
    }

    /**
     * The walk is depth-first and stops at any view that is not shown; isShown is also false when
     * an ancestor is hidden, so text inside hidden groups is skipped.
     */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun dismiss(home: Activity, type: Class<out AlertStreamData>) {
        val recycler = home.findViewById<RecyclerView>(R.id.recycler)
        // The first item of the given type is the one dismissed; callers wait for it to be
        // present, since indexOfFirst gives -1 otherwise.
        val position = items(home).indexOfFirst { type.isInstance(it) }
        // A re-inserted live tile scrolls the list to itself, which can leave the content alert above.
        recycler.scrollToPosition(position)
        // A view holder exists only after the list has laid out the scrolled position, so the
        // click waits for it.
        AppLauncher.idleUntil { recycler.findViewHolderForAdapterPosition(position) }.itemView.findViewById<View>(R.id.alert_dismiss)
            .performClick()
    }

    @Test
    fun homeStreamShowsAlertsListsWidgetsAdWeatherAndTiles() {
        val home = AppLauncher.startHome()
        // Waiting for both texts ensures that both the weather and the live tile data have loaded
        // and are on screen before the stream is read.
        val shown = AppLauncher.idleUntil {
            texts(home.window.decorView).takeIf { it.contains("Weather for Seattle") && it.contains("Live: City council vote") }
        }
        assertTrue(shown.contains("Follow the vote on the new transit plan as it happens."))
        // News lists and category tiles are labelled with their ids so that items of the same
        // class can be told apart; other items are labelled by class only.
        val labels = items(home).map {
            when (it) {
                is NewsListData, is CategoryTileData -> "${it.javaClass.simpleName}:${it.id}"
                else -> it.javaClass.simpleName
            }
        }
        // Expected order: the two alerts first, then two news lists, the ad, weather, one more
        // news list and the four category tiles.
        assertEquals(listOf("ContentAlertStreamData", "LiveTileStreamData", "NewsListData:news-top",
            "NewsListData:news-local/local-headlines", "DfpAdStreamDisplayData", "WeatherStreamData",
            "NewsListData:sports-scores/sports-scores", "CategoryTileData:sports", "CategoryTileData:video",
            "CategoryTileData:photos", "CategoryTileData:weather"), labels)

        // A view made again for the kept fragment gets its adapter and the wide items' spans.
        val fragments = home.supportFragmentManager
        // The fragment is found by the tag the activity gives it.
        val fragment = fragments.findFragmentByTag(HomeScreenFragment.TAG)!!
        // Detach and then attach destroy and rebuild the fragment's view while keeping the
        // fragment; commitNow runs each step at once, so the checks below see the new view.
        fragments.beginTransaction().detach(fragment).commitNow()
        fragments.beginTransaction().attach(fragment).commitNow()
        // The same item count shows that the rebuilt view was given the same data.
        assertEquals(labels.size, items(home).size)
        val layout = home.findViewById<RecyclerView>(R.id.recycler).layoutManager as GridLayoutManager
        // Positions 0, 2, 3 and 7 are the content alert, the news-top list, the local list and the
        // sports tile, as listed above: the first three take both columns and the tile takes one.
        assertEquals(listOf(2, 2, 2, 1), listOf(0, 2, 3, 7).map { layout.spanSizeLookup.getSpanSize(it) })
    }

    @Test
    fun alertsAreDismissedAndComeBackOnPushAndReattach() {
        AppLauncher.startHome()
        // After startHome, a second HomeActivity is built through a controller so the test can
        // pause, stop and resume it at the end.
        val controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        val home = controller.get()
        // Waiting for the live tile's alert means the alerts have loaded before the first
        // dismissal.
        AppLauncher.idleUntil { items(home).filterIsInstance<LiveTileStreamData>().firstOrNull()?.alert }

        dismiss(home, LiveTileStreamData::class.java)
        // Dismissing removes the item from the stream itself, not just its view.
        assertTrue(items(home).none { it is LiveTileStreamData })

        AppLauncher.deliverPush("Storm warning")
        // A push adds a content alert with the pushed text, and the dismissed live tile comes back
        // as well.
        val pushed = AppLauncher.idleUntil { items(home).filterIsInstance<ContentAlertStreamData>().single().alert }
        assertEquals("Storm warning", pushed.text)
        AppLauncher.idleUntil { items(home).filterIsInstance<LiveTileStreamData>().firstOrNull()?.alert }

        dismiss(home, ContentAlertStreamData::class.java)
        dismiss(home, LiveTileStreamData::class.java)
        // With both alerts dismissed, no AlertStreamData of any kind is left.
        assertTrue(items(home).none { it is AlertStreamData })
        AppLauncher.deliverPush("Flood watch")
        // singleOrNull allows at most one content alert after the second push.
        assertEquals("Flood watch", AppLauncher.idleUntil { items(home).filterIsInstance<ContentAlertStreamData>().singleOrNull()?.alert }.text)
        controller.pause().stop().start().resume()
        // A stop and restart brings the dismissed live tile back, so both alerts again lead the
        // stream, the content alert first.
        assertEquals(listOf(ContentAlertStreamData::class.java, LiveTileStreamData::class.java), items(home).take(2).map { it.javaClass })
    }

    @Test
    fun testMenuListsTheStylesChecksTheActiveOneAndKeepsItAcrossRecreation() {
        AppLauncher.startHome()
        val controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        // The fragment is looked up on each call because recreate replaces both the activity and
        // its fragment.
        fun fragment() = controller.get().supportFragmentManager.findFragmentByTag(HomeScreenFragment.TAG) as HomeScreenFragment
        // A fresh MenuBuilder is filled by the fragment on each call, so its check marks reflect
        // the current style.
        fun styleMenu() = MenuBuilder(controller.get()).also { fragment().onCreateOptionsMenu(it, controller.get().menuInflater) }
        // Only the titles of the style items marked as checked are returned, so a list with one
        // entry means exactly one style is active.
        fun checked() = styleMenu().findItem(R.id.style_group).subMenu!!.let { styles ->
            (0 until styles.size()).filter { styles.getItem(it).isChecked }.map { styles.getItem(it).title.toString() }
        }
        val styles = styleMenu().findItem(R.id.style_group).subMenu!!
        assertEquals(listOf("Featured Stories", "The Highlighter", "Power Strip", "Tiles"),
            (0 until styles.size()).map { styles.getItem(it).title.toString() })
        // With no choice made, the first style is the active one.
        assertEquals(listOf("Featured Stories"), checked())

        // Item 2 in the style list is "Power Strip".
        fragment().onOptionsItemSelected(styles.getItem(2))
        assertEquals(listOf("Power Strip"), checked())
        controller.recreate()
        assertEquals(listOf("Power Strip"), checked())

        // The use-default item resets the choice to the first style.
        fragment().onOptionsItemSelected(styleMenu().findItem(R.id.layout_menu_use_default))
        assertEquals(listOf("Featured Stories"), checked())
    }

    @Test
    fun tappingTheNewsListOpensItsSectionOrArticleAndRecordsTheCategoryOpen() {
        val home = AppLauncher.startHome()
        AppLauncher.firstStory(home)
        // Position 2 is the news-top list, according to the stream order in the first test.
        val list = home.findViewById<RecyclerView>(R.id.recycler).findViewHolderForAdapterPosition(2)!!.itemView
        // Each call takes started activities off the shadow's queue until none are left, so a
        // second call returns only what was started after the first.
        fun opened() = generateSequence { shadowOf(home).nextStartedActivity }.map { it.component!!.className }.toList()

        list.findViewById<View>(R.id.footer_title).performClick()
        // The footer tap logs SELECT_CONTENT as the last analytics event.
        assertEquals(FirebaseAnalytics.Event.SELECT_CONTENT, FirebaseAnalytics.getInstance(home).events.last().first)
        assertEquals(listOf(SubcategoryActivity::class.java.name), opened())

        list.findViewById<ViewGroup>(R.id.article_list).getChildAt(0).performClick()
        // Tapping an article starts both a SubcategoryActivity and an ArticleActivity; they are
        // compared as a set, so their order does not matter.
        assertEquals(setOf(SubcategoryActivity::class.java.name, ArticleActivity::class.java.name), opened().toSet())
    }
}
