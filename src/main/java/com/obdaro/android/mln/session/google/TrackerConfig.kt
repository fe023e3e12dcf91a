package com.obdaro.android.mln.session.google

import com.google.gson.annotations.Expose

/**
 * One tracker of a group, as the settings' JSON gives it: {"trackerId": "UA-1-1", "samplingRate": 50}.
 * The sampling rate is the percentage of users that it tracks.
 */
class TrackerConfig(
    @Expose val trackerId: String = "",
    @Expose val samplingRate: Double = 100.0
)
