/*
 * Turns OkHttp responses into objects parsed by Gson, and shares one Gson instance.
 */
package com.obdaro.mlndata.network.util

import com.google.gson.Gson
import java.io.IOException
import okhttp3.Response
import rx.Observable

object OkUtil {
    private val GSON = Gson()

    @JvmStatic
    fun gson(): Gson = GSON

    /** Parses each successful response's body as JSON; an unsuccessful one becomes an IOException. */
    @JvmStatic
    fun <T : Any> responseAsType(gson: Gson, type: Class<T>): Observable.Transformer<Response, T> =
        Observable.Transformer { responses ->
            responses.map { response ->
                response.use {
                    // use closes the response after parsing, both on success and on this throw.
                    if (!it.isSuccessful) throw IOException("HTTP ${it.code()} for ${it.request().url()}")
                    // Reads the body as a stream, before use closes the response.
                    gson.fromJson(it.body()!!.charStream(), type)
                }
            }
        }
}
