/*
 * Builds the homescreen module during app loading. Loader.load picks a HomescreenConfiguration
 * source from the FEATURE_PAGE_DOMAIN setting and pairs it with the loading time read at call
 * time. It then emits one LoadingResult whose applier hands a new HomescreenModule to the
 * activity. When the setting is absent the stream still succeeds, carrying an error configuration
 * instead of failing.
 */
package com.obdaro.android.mln.homescreen

import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.application.loading.AppLoadingActivity
import com.obdaro.android.mln.application.loading.LoadingResult
import com.obdaro.android.mln.kotlin.getSetting
import com.obdaro.mlndata.content.SettingRetriever
import com.obdaro.mlndata.content.homescreen.HomescreenConfiguration
import rx.Observable
import rx.Single
import rx.functions.Func2

class HomescreenModule(
    val config: HomescreenConfiguration
) {

    object Loader {

        @JvmStatic
        fun load(settings: SettingRetriever): Observable<LoadingResult> {
            val network = MobileLocalNews.getNetworkService()
            val appId = MobileLocalNews.getAppId()

            // Single.just evaluates its argument immediately, so the elapsed time is taken when
            // load is called, not when the configuration arrives.
            val setupLoadingTime = Single.just(AppLoadingActivity.getElapsedMs())

            val makeModule = Func2<Long, HomescreenConfiguration, LoadingResult> { elapsed, config ->
                val module = HomescreenModule(config)
                LoadingResult(
                    HomescreenModule::class.java.simpleName,
                    elapsed,
                    LoadingResult.Applier { activity ->
                        activity.applyHomescreenModule(module)
                    }
                )
            }

            // zip waits for the configuration Single before makeModule builds the result, so a
            // failed configuration Single fails the whole zipped stream.
            return (settings
                .getSetting("FEATURE_PAGE_DOMAIN") // string
                ?.let { HomescreenConfiguration.create(network, it, appId) } // single<homescreen>
                // fallback to failure config
                ?: Single.just(
                    HomescreenConfiguration.createErrorConfiguration(
                        Throwable("Empty config. No host found")
                    )
                ))
                .let { config -> Single.zip(setupLoadingTime, config, makeModule).toObservable() }
        }
    }

}
