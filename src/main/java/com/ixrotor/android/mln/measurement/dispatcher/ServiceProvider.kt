package com.ixrotor.android.mln.measurement.dispatcher

import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory

object ServiceProvider {

    /**
     * Where the hits go; MLNSession sets it from the MEASUREMENT_BASE_URL setting before the
     * service is first used.
     */
    var baseUrl = "https://www.google-analytics.com"

    /**
     * The scalars converter sends String bodies as plain text. Built once, on first access.
     */
    val service: GoogleAnalyticsService by lazy { Retrofit.Builder()
            .addConverterFactory(ScalarsConverterFactory.create())
            .baseUrl(baseUrl)
            .build().create(GoogleAnalyticsService::class.java) }

}
