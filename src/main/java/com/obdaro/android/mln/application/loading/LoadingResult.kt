package com.obdaro.android.mln.application.loading

/**
 * What one loader produced: its name, when it finished, and how to apply it to the loading screen.
 */
class LoadingResult(val name: String, val elapsedMs: Long, val applier: Applier) {

    fun interface Applier {
        fun apply(activity: AppLoadingActivity)
    }
}
