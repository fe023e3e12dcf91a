/*
 * Declares a Retrofit POST to the batch path that sends a raw string body.
 */
package com.ixrotor.android.mln.measurement.dispatcher

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface GoogleAnalyticsService {

    @POST("/batch")
    fun batch(@Body payload: String): Call<ResponseBody>

}
