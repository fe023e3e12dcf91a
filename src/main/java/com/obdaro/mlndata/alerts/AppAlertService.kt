package com.obdaro.mlndata.alerts

import com.google.common.base.Optional
import com.obdaro.mlndata.network.OkNetwork
import com.obdaro.mlndata.network.util.OkUtil
import rx.Single
import timber.log.Timber

/**
 * The app's live tile, read from [url] (the LIVE_TILE_URL setting): a JSON object
 * `{"title": ..., "text": ...}`. There is none without a url or a title, or when the read fails.
 */
class AppAlertService(private val network: OkNetwork, private val url: String?) {

    fun getAlert(): Single<Optional<Alert>> {
        val url = url ?: return Single.just(Optional.absent())
        return network.getUrl(url)
            .compose(OkUtil.responseAsType(OkUtil.gson(), Alert::class.java))
            .map { if (it.title != null) Optional.of(it) else Optional.absent() }
            .toSingle()
            .onErrorReturn { error ->
                Timber.w(error, "No live tile from %s", url)
                Optional.absent()
            }
    }
}
