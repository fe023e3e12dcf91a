package com.obdaro.ads.config.constants

/**
 * The screen an ad is requested for; its name goes to the ad server as the AdContext targeting value.
 */
enum class ContextId {
    CATEGORY,
    FRONTPAGE
}
