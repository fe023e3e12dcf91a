/*
 * Builds the push topic row. The data holds a fixed list of topics, and the holder rebuilds one
 * text cell per topic each time it is shown.
 */
package com.obdaro.android.mln.app.ui.stream.pushtopic

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ixrotor.android.mln.streams.adapter.PresentableViewHolder
import com.ixrotor.android.mln.streams.adapter.StreamData
import com.obdaro.android.mln.R
import com.obdaro.android.mln.app.ui.stream.util.StreamItemPresenter

/**
 * The push topics, in a row that scrolls sideways.
 */
class ScrollableData(val dataList: List<PushTopicData>) : StreamData, StreamData.Spannable {
    /**
     * Every push topic row has this same id.
     */
    override val id = "push_topics"
    override val isWide = true
}

class ScrollableViewHolder(itemView: View) :
    PresentableViewHolder<ScrollableViewHolder, StreamItemPresenter<ScrollableData, ScrollableViewHolder>>(itemView),
    StreamItemPresenter.View<ScrollableData> {

    private val topicList: ViewGroup = itemView.findViewById(R.id.topic_list)

    override fun show(data: ScrollableData) {
        // Clearing first keeps a recycled holder from stacking cells left from an earlier show.
        topicList.removeAllViews()
        val inflater = LayoutInflater.from(itemView.context)
        // Cells are inflated against topicList for their layout params but added with addView. An
        // empty list leaves the row empty.
        data.dataList.forEach { topic ->
            val cell = inflater.inflate(R.layout.stream_push_topic_cell, topicList, false) as TextView
            cell.text = topic.name
            topicList.addView(cell)
        }
    }
}
