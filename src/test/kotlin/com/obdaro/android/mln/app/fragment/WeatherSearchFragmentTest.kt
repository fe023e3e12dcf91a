package com.obdaro.android.mln.app.fragment

import android.Manifest
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.appcompat.view.menu.ActionMenuItemView
import com.obdaro.android.mln.app.HomeActivity
import com.obdaro.android.mln.app.ui.weather.search.WeatherSearchCompleteView
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.testing.AppLauncher
import com.obdaro.android.mln.testing.StubServerRule
import com.obdaro.android.mln.weather.WeatherUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WeatherSearchFragmentTest {
    private val home = AppLauncher.startHome()
    private val weatherManager = MobileLocalNews.getPushModule().getPushManager().weatherManager

    @Test
    fun searchHandsTheChosenChannelToTheHost() {
        val search = expand()
        assertEquals(View.VISIBLE, overlay().visibility)
        // The detected location is the default one, so "Find Nearby" leads the suggestions.
        AppLauncher.idleUntil { search.adapter.takeIf { it.count > 1 } }
        assertEquals(WeatherSearchFragment.UserLocationChannel.instanceName, search.adapter.getItem(0).toString())
        assertEquals("Seattle", search.adapter.getItem(1).toString())
        pick(search)
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION,
            shadowOf(home).lastRequestedPermission.requestedPermissions.single())

        search.setText("sea")
        AppLauncher.idleUntil { search.adapter.takeIf { it.count == 1 } }
        pick(search)
        assertFalse(search.isShown)
        assertEquals(View.GONE, overlay().visibility)
        assertEquals("wx-seattle", weatherManager.userChannel?.id)

        expand().setText("PORT")
        AppLauncher.idleUntil { search.adapter.takeIf { it.getItem(0).toString() == "Portland" } }
        search.onEditorAction(EditorInfo.IME_ACTION_DONE)
        val state = MobileLocalNews.getWeatherModule()
            .getCurrentState(weatherManager, MobileLocalNews.getDetectedLocation()).toBlocking().value()
        assertEquals("wx-portland", WeatherUtils.resolveWeatherContentChannel(state, weatherManager).id)

        expand().onEditorAction(EditorInfo.IME_ACTION_DONE)
        AppLauncher.idleUntil { 0 }
        assertFalse(search.isShown)
        assertEquals("wx-portland", weatherManager.userChannel?.id)
    }

    @Test
    fun backCollapsesTheSearchBeforeLeaving() {
        val search = expand()
        search.dispatchKeyEventPreIme(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertFalse(search.isShown)

        @Suppress("DEPRECATION")
        home.onBackPressed()
        assertTrue(home.isFinishing)
    }

    private fun expand(): WeatherSearchCompleteView {
        AppLauncher.idleUntil { find<ActionMenuItemView>(home.window.decorView) }.performClick()
        AppLauncher.idleUntil { 0 }
        return find<WeatherSearchCompleteView>(home.window.decorView)!!.also { assertTrue(it.isShown) }
    }

    private fun pick(search: WeatherSearchCompleteView) {
        search.showDropDown()
        AppLauncher.idleUntil { 0 }
        search.listSelection = 0
        AppLauncher.idleUntil { 0 }
        search.performCompletion()
        AppLauncher.idleUntil { 0 }
    }

    private fun overlay() = (home as HomeActivity).supportFragmentManager
        .findFragmentByTag(WeatherSearchFragment.TAG)!!.requireView()

    private inline fun <reified T : View> find(root: View): T? = views(root).filterIsInstance<T>().firstOrNull()

    private fun views(view: View): Sequence<View> = sequenceOf(view) +
        ((view as? ViewGroup)?.let { group -> (0 until group.childCount).asSequence().flatMap { views(group.getChildAt(it)) } }
            ?: emptySequence())

    companion object {
        @ClassRule
        @JvmField
        val server = StubServerRule()
    }
}
