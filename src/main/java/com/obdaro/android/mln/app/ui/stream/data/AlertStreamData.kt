package com.obdaro.android.mln.app.ui.stream.data

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ixrotor.android.mln.kotlin.extensions.bindOrHide
import com.ixrotor.android.mln.streams.adapter.PresentableViewHolder
import com.ixrotor.android.mln.streams.adapter.StreamData
import com.obdaro.android.mln.R
import com.obdaro.android.mln.app.ui.stream.util.StreamItemPresenter
import com.obdaro.android.mln.content.navigation.MlnUriIntents
import com.obdaro.mlndata.alerts.Alert

/**
 * An alert at the top of the home stream. It shows nothing until its [alert] is loaded, and is
 * dismissed through [remover].
 */
abstract class AlertStreamData(val remover: StreamData.Remover, override val id: String) :
    StreamData, StreamData.Spannable {

    override val isWide = true

    var alert: Alert? = null
}

/**
 * Shows the alert's title and text, and takes no room while there is none. Dismiss removes the
 * item; a tap on a content alert opens its content.
 */
class AlertViewHolder(itemView: View) :
    PresentableViewHolder<AlertViewHolder, StreamItemPresenter<AlertStreamData, AlertViewHolder>>(itemView),
    StreamItemPresenter.View<AlertStreamData> {

    private val title: TextView = itemView.findViewById(R.id.alert_title)
    private val text: TextView = itemView.findViewById(R.id.alert_text)
    private var data: AlertStreamData? = null

    init {
        itemView.findViewById<View>(R.id.alert_dismiss).setOnClickListener {
            data?.let { it.remover.remove(it) }
        }
        itemView.setOnClickListener {
            val uri = (data as? ContentAlertStreamData)?.uri ?: return@setOnClickListener
            MlnUriIntents.launchIntents(itemView.context, MlnUriIntents.forSubcategory(itemView.context, uri))
        }
    }

    override fun show(data: AlertStreamData) {
        this.data = data
        val alert = data.alert
        itemView.visibility = if (alert == null) View.GONE else View.VISIBLE
        itemView.layoutParams?.height = if (alert == null) 0 else ViewGroup.LayoutParams.WRAP_CONTENT
        title.text = alert?.title
        text.bindOrHide(alert?.text) { view, value -> view.text = value }
    }
}
