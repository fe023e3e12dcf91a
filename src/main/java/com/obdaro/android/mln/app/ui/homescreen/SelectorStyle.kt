/*
 * Declares how a home stream style turns the categories and its options into the ordered list of
 * stream items. The options are an optional push topic row, an optional box ad, the weather flag
 * and the weather uri, and remover is passed through to the built items.
 */
package com.obdaro.android.mln.app.ui.homescreen

import android.content.SharedPreferences
import com.google.common.base.Optional
import com.ixrotor.android.mln.streams.adapter.StreamData
import com.obdaro.android.mln.ads.mediation.AdResponse
import com.obdaro.android.mln.app.ui.stream.pushtopic.ScrollableData
import com.obdaro.mlndata.content.Category
import com.obdaro.mlndata.content.uri.MlnUri

/**
 * Lays out the home stream from the categories and the optional extras.
 */
interface SelectorStyle {
    fun getStreamList(
        sharedPreferences: SharedPreferences,
        categoryList: List<Category>,
        scrollData: ScrollableData?,
        nativeBoxAd: Optional<AdResponse.Stream>,
        showWeather: Boolean,
        wxUri: MlnUri?,
        remover: StreamData.Remover
    ): List<StreamData>
}
