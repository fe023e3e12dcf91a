package com.ixrotor.android.mln.streams.util

import com.ixrotor.android.mln.streams.adapter.StreamData
import rx.functions.Func1

object StreamDataUtils {

    /**
     * Only a [StreamData.Spannable] item can be wide. A null item (HomeScreenPresenter builds a
     * first list before its alerts exist) is narrow.
     */
    @JvmStatic
    fun isWide(data: StreamData?): Boolean = (data as? StreamData.Spannable)?.isWide ?: false

    @JvmField
    val WIDE_FILTER: Func1<StreamData?, Boolean> = Func1 { isWide(it) }
}
