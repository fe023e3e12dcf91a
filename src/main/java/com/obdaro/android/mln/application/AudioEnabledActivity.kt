package com.obdaro.android.mln.application

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.gms.ads.doubleclick.PublisherAdView
import com.obdaro.ads.config.constants.ContextId
import com.obdaro.ads.config.constants.PlacementId
import com.obdaro.android.mln.ads.mediation.AdRequests
import com.obdaro.android.mln.ads.mediation.AdTargeting
import rx.Subscription
import timber.log.Timber

/**
 * A screen that can hold an audio player and shows an ad along its bottom.
 */
abstract class AudioEnabledActivity : AppCompatActivity() {

    /**
     * Set when the app's content is gone because the process was restarted into this screen: the
     * app starts over from its launcher and this screen closes.
     */
    var isExpiring = false
        private set

    private var adSubscription: Subscription? = null
    private var adView: PublisherAdView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (runCatching { MobileLocalNews.getContentRetriever() }.isFailure) {
            isExpiring = true
            packageManager.getLaunchIntentForPackage(packageName)?.let { startActivity(it) }
            finish()
        }
    }

    /**
     * The frame that an audio player goes in; null when the screen has none.
     */
    open fun getAudioFrameId(): Int? = null

    /**
     * The view that the screen's ad goes in.
     */
    abstract fun findAdContainerView(): CoordinatorLayout

    fun setDarkMode(dark: Boolean) {
        window.decorView.setBackgroundColor(if (dark) Color.BLACK else Color.WHITE)
    }

    /**
     * Requests a banner for this screen and puts it along the bottom of the ad container once it
     * has loaded. No ad comes when the targeting disables ads or the request fails.
     */
    fun configureAdRequest(contextId: ContextId, targeting: AdTargeting) {
        adSubscription = AdRequests.displayAd(this, targeting.withAdvice(contextId, PlacementId.BANNER, emptyMap()))
            .subscribe({ ad ->
                adView = ad.orNull()?.also {
                    val params = CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    params.gravity = Gravity.BOTTOM
                    findAdContainerView().addView(it, params)
                }
            }, { e -> Timber.w(e, "No ad for %s", targeting.toLoggable()) })
    }

    override fun onDestroy() {
        adSubscription?.unsubscribe()
        adView?.destroy()
        super.onDestroy()
    }
}
