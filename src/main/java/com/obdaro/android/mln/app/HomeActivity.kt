/*
 * Hosts the home stream and weather search fragments and hands them a presenter that lives across
 * configuration changes. It records a front page view on each resume. It routes the location
 * permission result and back presses to the weather search fragment, and a found weather channel
 * to the push module.
 */
package com.obdaro.android.mln.app

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import com.obdaro.android.mln.R
import com.obdaro.android.mln.app.fragment.HomeScreenFragment
import com.obdaro.android.mln.app.fragment.WeatherSearchFragment
import com.obdaro.android.mln.app.interactor.PushNotificationInteractor
import com.obdaro.android.mln.app.presenter.HomeScreenPresenter
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.session.MLNSession
import com.obdaro.android.mln.session.events.view.FrontPageViewEvent
import com.obdaro.mlndata.channels.weather.WeatherContentChannel
import org.threeten.bp.Instant

/**
 * The home screen: the home stream and, in the action bar, the weather search. The presenter is
 * kept across recreation, so the chosen style stays.
 */
class HomeActivity : AppCompatActivity(), HomeScreenFragment.HomeScreenHost,
    WeatherSearchFragment.OnChannelFoundListener {

    private lateinit var presenter: HomeScreenPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A presenter returned by onRetainCustomNonConfigurationInstance before a configuration
        // change is reused; only a fresh start creates one.
        @Suppress("DEPRECATION")
        presenter = lastCustomNonConfigurationInstance as? HomeScreenPresenter ?: createPresenter()
        setContentView(R.layout.activity_home)
        // After recreation the fragment manager restores both fragments itself, so adding them
        // again would duplicate them.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.home_content, HomeScreenFragment(), HomeScreenFragment.TAG)
                .add(R.id.weather_search, WeatherSearchFragment.newInstance(false), WeatherSearchFragment.TAG)
                .commit()
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning from another screen records a further view.
        MLNSession.getExistingInstance(this).recordEvent(FrontPageViewEvent(Instant.now()))
    }

    @Deprecated("Deprecated in Java")
    override fun onRetainCustomNonConfigurationInstance(): Any = presenter

    override fun getPresenter(): HomeScreenPresenter = presenter

    override fun onChannelFound(channel: WeatherContentChannel) {
        // The channel picked in the search becomes the user's channel in the push module's weather
        // manager.
        MobileLocalNews.getPushModule().getPushManager().weatherManager.setUserChannel(channel)
    }

    override fun onChannelSearchComplete() {
        // Posted: a collapse reports completion too, and collapsing inside it would recurse.
        window.decorView.post { supportActionBar?.collapseActionView() }
    }

    override fun onGetUserLocation() {
        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION), LOCATION_REQUEST)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty result, as from a cancelled request, gives null here, so only a granted first
        // permission refreshes the search.
        if (requestCode == LOCATION_REQUEST && grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
            weatherSearch()?.refreshSearch(MobileLocalNews.getDetectedLocation())
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // The search fragment gets the back press first; only when it does not report it as
        // handled does the activity go back.
        if (weatherSearch()?.onBackPressed() == true) {
            return
        }
        super.onBackPressed()
    }

    /**
     * Null when no fragment with that tag is added or it is of another type, so callers skip the
     * search.
     */
    private fun weatherSearch(): WeatherSearchFragment? =
        supportFragmentManager.findFragmentByTag(WeatherSearchFragment.TAG) as? WeatherSearchFragment

    /**
     * The sixth argument is true when the smallest screen width reaches 600 dp: a 360 dp phone
     * gives false, a 600 dp screen gives true.
     */
    private fun createPresenter(): HomeScreenPresenter = HomeScreenPresenter(
        MobileLocalNews.getContentRetriever().categories,
        PushNotificationInteractor.Impl(MobileLocalNews.getPushModule().getPushManager()),
        MobileLocalNews.getFrontPageAd(),
        true,
        null,
        resources.configuration.smallestScreenWidthDp >= WIDE_LAYOUT_MIN_DP,
        this
    )

    companion object {
        // Request code matched in onRequestPermissionsResult to recognise the location request.
        private const val LOCATION_REQUEST = 1
        private const val WIDE_LAYOUT_MIN_DP = 600
    }
}
