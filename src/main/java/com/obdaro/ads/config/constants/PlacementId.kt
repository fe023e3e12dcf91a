package com.obdaro.ads.config.constants

/**
 * Where on the screen an ad goes; its name goes to the ad server as the AdType targeting value.
 */
enum class PlacementId {
    /** Anchored along the bottom of a screen. */
    BANNER,

    /** A box among the items of a stream. */
    BOX
}
