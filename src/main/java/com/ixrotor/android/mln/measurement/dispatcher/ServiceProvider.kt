package com.ixrotor.android.mln.measurement.dispatcher

import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory

object ServiceProvider {

    /**
     * The scalars converter sends String bodies as plain text. Built once, on first access.
     */
    val service: GoogleAnalyticsService = Retrofit.Builder()
            .addConverterFactory(ScalarsConverterFactory.create())
            .baseUrl("https://www.google-analytics.com")
            .build().create(GoogleAnalyticsService::class.java)

}
