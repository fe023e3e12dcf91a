/*
 * Tests the weather search on the home screen. Tapping the action item opens a search box together
 * with an overlay; choosing a suggestion, or pressing done, sets the user's channel in the weather
 * manager and closes the search; the back key closes the search before it closes the screen. The
 * helpers open the search, walk through the drop-down one step at a time with an idle between
 * steps, and find views by type. The home activity is started each time a test instance is
 * created, while the stub server is shared by the class.
 */
package com.obdaro.android.mln.app.fragment

import android.Manifest
import android.os.Looper.getMainLooper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.appcompat.view.menu.ActionMenuItemView
import androidx.recyclerview.widget.RecyclerView
import com.ixrotor.android.mln.streams.adapter.preparable.PreparingStreamDataAdapter
import com.obdaro.android.mln.R
import com.obdaro.android.mln.app.ui.stream.data.WeatherStreamData
import com.obdaro.android.mln.app.ui.weather.search.WeatherSearchCompleteView
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.testing.AppLauncher
import com.obdaro.android.mln.testing.StubServerRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class WeatherSearchFragmentTest {
    /**
     * JUnit creates a new instance for each test, so every test starts its own home activity.
     */
    private val home = AppLauncher.startHome()
    /**
     * This is the weather manager the app itself uses, so its user channel shows what the search
     * chose.
     */
    private val weatherManager = MobileLocalNews.getPushModule().getPushManager().weatherManager

    @Test
    fun searchHandsTheChosenChannelToTheHost() {
        val search = expand()
        // The overlay is the root view of the search fragment, found by its tag.
        val overlay = home.supportFragmentManager.findFragmentByTag(WeatherSearchFragment.TAG)!!.requireView()
        assertEquals(View.VISIBLE, overlay.visibility)
        // The detected location is the default one, so "Find Nearby" leads the nearby channels.
        AppLauncher.idleUntil { search.adapter.takeIf { it.count > 1 } }
        assertEquals(listOf("Find Nearby", "Seattle"), (0..1).map { search.adapter.getItem(it).toString() })
        // Choosing "Find Nearby" requests coarse location permission instead of setting a channel.
        pick(search)
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION,
            shadowOf(home).lastRequestedPermission.requestedPermissions.single())

        // "sea" leaves one suggestion; choosing it sets the channel to wx-seattle and closes both
        // the search box and the overlay.
        search.setText("sea")
        AppLauncher.idleUntil { search.adapter.takeIf { it.count == 1 } }
        pick(search)
        assertFalse(search.isShown)
        assertEquals(View.GONE, overlay.visibility)
        assertEquals("wx-seattle", weatherManager.userChannel?.id)

        // Upper-case input still finds "Portland" as the first suggestion.
        expand().setText("PORT")
        AppLauncher.idleUntil { search.adapter.takeIf { it.getItem(0).toString() == "Portland" } }
        // Done with "Portland" at the top of the list chooses it, as the wx-portland check at the
        // end shows.
        search.onEditorAction(EditorInfo.IME_ACTION_DONE)
        // The home weather tile, off screen when the channel was picked, shows it once scrolled to.
        val recycler = home.findViewById<RecyclerView>(R.id.recycler)
        val stream = recycler.adapter as PreparingStreamDataAdapter
        // Scrolls to the first adapter position that holds weather data.
        recycler.scrollToPosition((0 until stream.itemCount).first { stream.getData(it) is WeatherStreamData })
        AppLauncher.idleUntil {
            ArrayList<View>().also { home.window.decorView.findViewsWithText(it, "Weather for Portland", View.FIND_VIEWS_WITH_TEXT) }
                .firstOrNull()
        }

        // Done on a newly opened box with no text closes the search and leaves the Portland
        // channel in place.
        expand().onEditorAction(EditorInfo.IME_ACTION_DONE)
        shadowOf(getMainLooper()).idle()
        assertFalse(search.isShown)
        assertEquals("wx-portland", weatherManager.userChannel?.id)
    }

    @Test
    fun backCollapsesTheSearchBeforeLeaving() {
        val search = expand()
        // The back key is sent pre-IME, as the search box receives it while typing; it closes the
        // search without leaving the screen.
        search.dispatchKeyEventPreIme(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertFalse(search.isShown)

        @Suppress("DEPRECATION")
        home.onBackPressed()
        assertTrue(home.isFinishing)
    }

    /**
     * Waits for the action item, taps it, idles the looper so the search view is added, and checks
     * that it is shown.
     */
    private fun expand(): WeatherSearchCompleteView {
        AppLauncher.idleUntil { find(ActionMenuItemView::class.java) }.performClick()
        shadowOf(getMainLooper()).idle()
        return find(WeatherSearchCompleteView::class.java)!!.also { assertTrue(it.isShown) }
    }

    /**
     * Each step, showing the drop-down, selecting row 0 and completing, is followed by an idle so
     * it takes effect before the next step runs.
     */
    private fun pick(search: WeatherSearchCompleteView) =
        listOf({ search.showDropDown() }, { search.listSelection = 0 }, { search.performCompletion() }).forEach {
            it()
            shadowOf(getMainLooper()).idle()
        }

    /**
     * Searches depth-first from the window's root, including the root itself, and returns the
     * first view of the given type or null.
     */
    private fun <T : View> find(type: Class<T>, view: View = home.window.decorView): T? =
        if (type.isInstance(view)) type.cast(view)
        else (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(type, group.getChildAt(it)) } }

    companion object {
        @ClassRule
        @JvmField
        val server = StubServerRule()
    }
}
