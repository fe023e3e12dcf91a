package com.obdaro.mlndata.network

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import rx.Observable
import rx.schedulers.Schedulers

class OkNetwork(private val client: OkHttpClient) {

    /**
     * One response of any status on the io scheduler, then completion; a failed call is an error.
     * Whoever takes the response closes it.
     */
    fun getUrl(url: String): Observable<Response> =
        Observable.fromCallable { client.newCall(Request.Builder().url(url).build()).execute() }
            .subscribeOn(Schedulers.io())
}
