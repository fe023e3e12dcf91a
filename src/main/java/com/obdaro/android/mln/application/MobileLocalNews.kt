package com.obdaro.android.mln.application

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import androidx.core.content.ContextCompat
import com.google.common.base.Optional
import com.ixrotor.android.mln.views.utils.AppThemeTinter
import com.obdaro.android.mln.R
import com.obdaro.android.mln.ads.mediation.AdResponse
import com.obdaro.android.mln.app.injection.PushModule
import com.obdaro.android.mln.app.injection.WeatherModule
import com.obdaro.android.mln.homescreen.HomescreenModule
import com.obdaro.android.mln.session.MLNSession
import com.obdaro.mlndata.content.ContentRetriever
import com.obdaro.mlndata.content.SettingRetriever
import com.obdaro.mlndata.content.util.RxDataUtils
import com.obdaro.mlndata.network.OkNetwork
import com.squareup.picasso.Picasso
import okhttp3.OkHttpClient

/**
 * The application. It builds the app-wide services once and hands them out through static
 * getters; the content, the feature page and the front-page ad are set once the loading screen
 * has them.
 */
class MobileLocalNews : Application() {

    override fun onCreate() {
        super.onCreate()
        app = this
        appId = getString(R.string.app_id)
        contentServerUrl = getString(R.string.content_server_url)
        network = OkNetwork(OkHttpClient())
        pushModule = PushModule(this, appId)
        weatherModule = WeatherModule(network, contentServerUrl)
        // Inverted: the action bar, where the weather search sits, is dark (AppTheme).
        appThemeTinter = AppThemeTinter(ContextCompat.getColor(this, R.color.theme_tint), true)
        MLNSession.init(this)
        // Picasso.get() takes its context from a provider in Picasso's manifest, which this build
        // does not merge, so the shared instance is set here, once per process.
        if (!picassoSet) {
            Picasso.setSingletonInstance(Picasso.Builder(this).build())
            picassoSet = true
        }
    }

    companion object {
        private const val PREFS_NAME = "mln_preferences"
        private const val DEFAULT_LOCATION_PROVIDER = "default"

        private lateinit var app: MobileLocalNews
        private lateinit var appId: String
        private lateinit var contentServerUrl: String
        private lateinit var network: OkNetwork
        private lateinit var pushModule: PushModule
        private lateinit var weatherModule: WeatherModule
        private lateinit var appThemeTinter: AppThemeTinter
        private var contentRetriever: ContentRetriever? = null
        private var homescreenModule: HomescreenModule? = null
        private var frontPageAd: Optional<AdResponse.Stream> = Optional.absent()
        private var picassoSet = false

        @JvmStatic
        fun getAppId(): String = appId

        @JvmStatic
        fun getContentServerUrl(): String = contentServerUrl

        @JvmStatic
        fun getNetworkService(): OkNetwork = network

        @JvmStatic
        fun getPushModule(): PushModule = pushModule

        @JvmStatic
        fun getWeatherModule(): WeatherModule = weatherModule

        @JvmStatic
        fun getAppThemeTinter(): AppThemeTinter = appThemeTinter

        @JvmStatic
        fun getSharedPreferences(context: Context): SharedPreferences =
            context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

        @JvmStatic
        fun getContentRetriever(): ContentRetriever =
            contentRetriever ?: throw IllegalStateException("The content has not been loaded yet")

        @JvmStatic
        fun setContentRetriever(retriever: ContentRetriever) {
            contentRetriever = retriever
        }

        @JvmStatic
        fun getSettingRetriever(): SettingRetriever = getContentRetriever().settings

        /**
         * The feature page loaded at start; null until the loading screen has applied it.
         */
        @JvmStatic
        fun getHomescreenModule(): HomescreenModule? = homescreenModule

        @JvmStatic
        fun setHomescreenModule(module: HomescreenModule) {
            homescreenModule = module
        }

        /**
         * The front-page box ad requested while loading; absent when none came.
         */
        @JvmStatic
        fun getFrontPageAd(): Optional<AdResponse.Stream> = frontPageAd

        @JvmStatic
        fun setFrontPageAd(ad: Optional<AdResponse.Stream>) {
            frontPageAd = ad
        }

        /**
         * The device's last known location when the location permission is granted, else the
         * default position from the settings.
         */
        @JvmStatic
        fun getDetectedLocation(): Location {
            val granted = ContextCompat.checkSelfPermission(app, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED
            val lastKnown = if (granted) {
                app.getSystemService(LocationManager::class.java)
                    ?.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
            } else null
            return lastKnown ?: Location(DEFAULT_LOCATION_PROVIDER).apply {
                val settings = getSettingRetriever()
                latitude = settings.getSettingForKey("DEFAULT_LATITUDE", RxDataUtils.STRING_AS_DOUBLE).or(0.0)
                longitude = settings.getSettingForKey("DEFAULT_LONGITUDE", RxDataUtils.STRING_AS_DOUBLE).or(0.0)
            }
        }
    }
}
