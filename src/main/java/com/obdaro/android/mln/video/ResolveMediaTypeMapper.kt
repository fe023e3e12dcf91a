package com.obdaro.android.mln.video

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.util.Util
import okhttp3.Response
import rx.functions.Func1
import java.util.Locale

/**
 * Gives the C.TYPE_* of the media that answered: from the response's content type, else from the
 * path of the URL that answered. The response body is not read.
 */
class ResolveMediaTypeMapper : Func1<Response, Int> {

    override fun call(response: Response): Int = response.use {
        val contentType = it.body()?.contentType()
        when ("${contentType?.type()}/${contentType?.subtype()}".lowercase(Locale.US)) {
            "application/dash+xml" -> C.TYPE_DASH
            "application/vnd.ms-sstr+xml" -> C.TYPE_SS
            "application/vnd.apple.mpegurl", "application/x-mpegurl", "audio/mpegurl", "audio/x-mpegurl" -> C.TYPE_HLS
            else -> if (contentType?.type() == "video" || contentType?.type() == "audio") {
                C.TYPE_OTHER
            } else {
                Util.inferContentType(it.request().url().encodedPath())
            }
        }
    }
}
