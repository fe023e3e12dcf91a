package com.obdaro.android.mln.ads.networks.dfp.stream

import com.ixrotor.android.mln.streams.adapter.ListPresenter
import com.ixrotor.android.mln.streams.adapter.StreamAdapter

/**
 * Shows a loaded display ad in a stream item. The ad is there already, so the view gets it on
 * attach and there is nothing to stop on detach.
 */
class DfpStreamDisplayAdPresenter(private val streamData: DfpAdStreamDisplayData) : ListPresenter<DfpStreamDisplayAdPresenter.View> {

    override fun getViewType(): Class<View> = View::class.java

    override fun attachView(view: View) {
        view.setData(streamData, streamData.isWide)
    }

    override fun detach() {
    }

    interface View {
        fun setData(data: DfpAdStreamDisplayData, isWide: Boolean)
    }

    class Factory : StreamAdapter.PresenterFactory<DfpAdStreamDisplayData, View, DfpStreamDisplayAdPresenter> {
        override fun canCreate(data: DfpAdStreamDisplayData): Boolean = true

        override fun createPresenter(data: DfpAdStreamDisplayData): DfpStreamDisplayAdPresenter = DfpStreamDisplayAdPresenter(data)
    }
}
