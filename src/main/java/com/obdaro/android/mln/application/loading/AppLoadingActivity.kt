/*
 * The launcher screen runs one Rx chain. It loads the content, stores the retriever and starts the
 * session. It then runs the homescreen loaders, applying each result on the main thread as it
 * arrives. After all of them finish it requests the front-page ad, stores it and opens
 * HomeActivity. An error anywhere shows the error view instead. Retry calls load again, which
 * cancels the previous chain first.
 */
package com.obdaro.android.mln.application.loading

import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.obdaro.android.mln.R
import com.obdaro.android.mln.ads.mediation.AdRequests
import com.obdaro.android.mln.ads.mediation.AdTargeting
import com.obdaro.android.mln.app.HomeActivity
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.homescreen.HomescreenModule
import com.obdaro.android.mln.session.MLNSession
import com.obdaro.android.mln.session.events.view.LoadingScreenViewEvent
import com.obdaro.mlndata.content.ContentRetriever
import org.threeten.bp.Instant
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import timber.log.Timber

/**
 * The launcher: loads the settings and categories, runs the module loaders and applies their
 * results, requests the front-page ad, then opens the home screen. A failed load shows an error
 * with a retry.
 */
class AppLoadingActivity : AppCompatActivity() {

    private var subscription: Subscription? = null
    private var loadingEventRecorded = false
    private lateinit var progress: View
    private lateinit var error: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reset on every creation, so getElapsedMs measures from the latest loading screen. The
        // companion's initial value only covers calls made before any.
        startMs = SystemClock.elapsedRealtime()
        setContentView(R.layout.activity_loading)
        progress = findViewById(R.id.loading_progress)
        error = findViewById(R.id.loading_error)
        findViewById<View>(R.id.loading_retry).setOnClickListener { load() }
        load()
    }

    override fun onDestroy() {
        subscription?.unsubscribe()
        super.onDestroy()
    }

    fun applyHomescreenModule(module: HomescreenModule) {
        MobileLocalNews.setHomescreenModule(module)
    }

    private fun load() {
        progress.visibility = View.VISIBLE
        error.visibility = View.GONE
        // Cancels an earlier load so that two chains cannot both open the home screen.
        subscription?.unsubscribe()
        subscription = ContentRetriever.load(
            MobileLocalNews.getNetworkService(),
            MobileLocalNews.getContentServerUrl(),
            MobileLocalNews.getAppId()
        )
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { retriever ->
                onContentLoaded(retriever)
                // Runs only after onContentLoaded has stored the retriever, which the loaders'
                // appliers and getDetectedLocation below depend on.
                HomescreenModule.Loader.load(retriever.settings)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext { result ->
                        Timber.i("%s loaded after %d ms", result.name, result.elapsedMs)
                        // Each applier acts on this activity; for example, applyHomescreenModule
                        // stores the feature page in MobileLocalNews.
                        result.applier.apply(this)
                    }
                    .toList()
                    .toSingle()
                    .flatMap {
                        // toList and toSingle wait for every loader to finish, so the ad is
                        // requested last. The location comes from the device or from the default
                        // settings, which needs the retriever stored above.
                        AdRequests.frontPageBoxAd(this, AdTargeting.frontpage(MobileLocalNews.getDetectedLocation()))
                    }
                    .observeOn(AndroidSchedulers.mainThread())
            }
            .subscribe({ ad ->
                MobileLocalNews.setFrontPageAd(ad)
                // finish takes the loading screen off the back stack, so back from home does not
                // return here.
                startActivity(Intent(this, HomeActivity::class.java))
                finish()
            }) { e ->
                Timber.w(e, "Loading failed")
                // On failure the spinner gives way to the error view, whose retry button calls
                // load again.
                progress.visibility = View.GONE
                error.visibility = View.VISIBLE
            }
    }

    private fun onContentLoaded(retriever: ContentRetriever) {
        MobileLocalNews.setContentRetriever(retriever)
        val session = MLNSession.getExistingInstance(this)
        session.start(retriever.settings)
        // Retries call onContentLoaded again and restart the session each time, but the view event
        // is recorded once per activity instance.
        if (!loadingEventRecorded) {
            loadingEventRecorded = true
            session.recordEvent(LoadingScreenViewEvent(Instant.now()))
        }
    }

    companion object {
        /**
         * Static, so it is shared by every instance and survives after the activity is gone.
         */
        private var startMs = SystemClock.elapsedRealtime()

        /**
         * Time since the loading screen was created.
         */
        @JvmStatic
        fun getElapsedMs(): Long = SystemClock.elapsedRealtime() - startMs
    }
}
